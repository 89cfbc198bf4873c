package com.ixnonor.crafts;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.Arrays;
import java.util.Comparator;

import org.robolectric.Robolectric;

/**
 * The host's part of the app's start under Robolectric (used automatically for AnalyticsApplication):
 * Robolectric 4.18 does not create the manifest's content providers, but Picasso, Firebase and
 * Facebook start from theirs, so they are created here, in initOrder, before the app's onCreate, as
 * on a device. WorkManager (androidx.startup's provider on a device) gets its test instance.
 *
 * <p>Not FileProvider: it caches its roots per authority in a static map and every test has a new
 * data dir; getUriForFile needs no creation.
 */
public class TestAnalyticsApplication extends AnalyticsApplication {
    @Override
    public void onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(this);
        installManifestProviders();
        super.onCreate();
    }

    private void installManifestProviders() {
        ProviderInfo[] providers;
        try {
            providers = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers.clone();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
        for (ProviderInfo p : providers) {
            if (p.name.equals("androidx.core.content.FileProvider") || p.name.equals("androidx.startup.InitializationProvider")) {
                continue;
            }
            try {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
