package com.ixnonor.crafts.work_manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

/**
 * The premium reminder MainActivity repeats every three days; the same rules as WmPremiumNewNotify.
 */
public class WmPremiumlNotify extends WmPremiumNewNotify {
    public WmPremiumlNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    String entryExtra() {
        return "fromEnterPremiumIntro";
    }
}
