// Stand-in for ProperRatingBar (a view library not served by any registry): a row of tick views,
// filled up to the rating; tapping tick n sets rating n and tells the listener. Layouts may give
// app:totalTicks (default 5) and app:defaultRating (default 0).
package io.techery.properratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProperRatingBar extends LinearLayout {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    private static final int COLOR_ON = 0xFFFF9800;
    private static final int COLOR_OFF = 0xFF9E9E9E;

    private int mRating;
    private RatingListener mListener;

    public ProperRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int totalTicks = attrs == null ? 5 : attrs.getAttributeIntValue(APP_NS, "totalTicks", 5);
        mRating = attrs == null ? 0 : attrs.getAttributeIntValue(APP_NS, "defaultRating", 0);
        for (int i = 1; i <= totalTicks; i++) {
            final int rating = i;
            TextView tick = new TextView(context);
            tick.setTextSize(24);
            tick.setPadding(4, 0, 4, 0);
            tick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRating = rating;
                    showTicks();
                    if (mListener != null) {
                        mListener.onRatePicked(ProperRatingBar.this);
                    }
                }
            });
            addView(tick);
        }
        showTicks();
    }

    public int getRating() {
        return mRating;
    }

    public void setListener(RatingListener listener) {
        mListener = listener;
    }

    private void showTicks() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tick = (TextView) getChildAt(i);
            boolean on = i < mRating;
            tick.setText(on ? "★" : "☆");
            tick.setTextColor(on ? COLOR_ON : COLOR_OFF);
        }
    }
}
