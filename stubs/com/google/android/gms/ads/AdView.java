// Stand-in for the Google Mobile Ads SDK, which no registry here serves; ads are not rebuilt.
// A banner that draws nothing and, having no children, takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored; the SDK would fetch a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
