package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's FullScreenContentCallback (not in the served ads-lite 19.0.1).
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
