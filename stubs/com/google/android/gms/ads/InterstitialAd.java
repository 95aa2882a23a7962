// Stand-in for the ads SDK's full-screen ad, which is not served here: it reaches no network and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdRequest answered;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Marks the request as answered at once. */
    public void loadAd(AdRequest request) {
        answered = request;
    }

    public boolean isLoaded() {
        return answered != null;
    }

    /** Uses up the answered request; nothing is shown. */
    public void show() {
        answered = null;
    }
}
