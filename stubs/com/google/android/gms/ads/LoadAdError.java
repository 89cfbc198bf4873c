package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's LoadAdError (not in the served ads-lite 19.0.1).
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
