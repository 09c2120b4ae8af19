// Stand-in for the ad service's listener (com.google.android.gms.ads is not served here): only the
// callbacks that SearchActivity and Favourites override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
