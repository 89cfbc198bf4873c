package com.ixnonor.crafts.onboarding_activity.oneTime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;

import animedrawing.tutorial.stepbystep.R;

/**
 * The daily alarm of the one-time offer: posts the offer notification, whose tap opens
 * MainActivity with fromOneTimeNotifiacation.
 */
public class sendNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent tap = new Intent(context, MainActivity.class);
        tap.putExtra("fromOneTimeNotifiacation", true);
        WmPremiumNewNotify.post(context, 106, R.string.one_time_notify_title, R.string.premium_discount, tap);
    }
}
