package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdError (not in the served ads-lite 19.0.1): an ad error's code and
 * message.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
