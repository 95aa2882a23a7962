// Stand-in for the ads SDK's banner view, which is not served here: an empty view that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reaches no network: the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
