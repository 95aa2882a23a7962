// Stand-in for the ads SDK's AdRequest, which is not served here: it carries nothing and reaches no network.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
