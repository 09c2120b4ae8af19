// Stand-in for the ad service's request (com.google.android.gms.ads is not served here): it carries
// nothing, since there is no ad server to ask.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
