// Stand-in for Agora's VideoCanvas (video calls, not served by any registry): the view a user's
// video is drawn in, its render mode and the user it belongs to.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {

    public final View view;
    public final int renderMode;
    public final int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
