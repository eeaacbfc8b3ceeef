// Stand-in for the support library's MultiDex (not served by Maven Central): under the host every
// class is already on one class path, so there are no secondary dex files to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    /**
     * Does nothing, unlike the library, which loads secondary dex files on devices before API 21.
     */
    public static void install(Context context) {
    }
}
