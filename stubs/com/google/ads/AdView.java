/*
 * Stand-in for the ad library's AdView (an ad service, not served and not rebuilt here): a plain
 * text view that shows the keywords of the last request instead of an ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Shows the keywords as text; the library's AdView fetches an ad.
        setText(String.valueOf(request.keywords));
    }
}
