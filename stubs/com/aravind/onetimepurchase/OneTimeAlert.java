package com.aravind.onetimepurchase;

import android.content.Context;

/**
 * Stand-in for the maker's one-time purchase library (not served): the listener called when the
 * one-time offer closes.
 */
public class OneTimeAlert {
    public interface OnCloseListener {
        void onClose(Context context);
    }
}
