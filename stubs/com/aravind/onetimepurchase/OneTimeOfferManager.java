package com.aravind.onetimepurchase;

import android.content.Context;

/**
 * Stand-in for the maker's one-time purchase library (not served): keeps the listeners that
 * PremiumOneTime calls when the offer closes.
 */
public class OneTimeOfferManager {
    static PremiumOneTime.SendNotificationListener sendNotificationListener;
    static OneTimeAlert.OnCloseListener onCloseListener;

    public void setListeners(String packageName, PremiumOneTime.SendNotificationListener sendListener, Context context,
                             OneTimeAlert.OnCloseListener closeListener) {
        sendNotificationListener = sendListener;
        onCloseListener = closeListener;
    }
}
