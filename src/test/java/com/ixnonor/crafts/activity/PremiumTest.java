/*
 * Robolectric checks of premium handling: purchase updates, restore, stored prices, the premium
 * look, the offer screens, when the upsell and one-time offer open, and the reminder workers.
 * Before each test a MainActivity is built and its private billingClient field is replaced by
 * reflection with a TestBilling. That class answers purchase and product queries synchronously
 * from lists the test fills and records acknowledged tokens. AnalyticsLogger.isPremium is static,
 * so it is reset to false before each test to keep results from leaking between tests.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;

import com.android.billingclient.api.*;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.ixnonor.crafts.Starts;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import animedrawing.tutorial.stepbystep.R;
import helpers.AnalyticsLogger;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Response code 0, used for every answer TestBilling gives.
     */
    static final BillingResult OK = BillingResult.newBuilder().setResponseCode(0).build();

    /** The test's own billing answers: the purchases and product details it is given. */
    static class TestBilling extends BillingClient {
        /**
         * Filled by each test before the code under test runs a query; acknowledged collects
         * tokens in call order.
         */
        List<Purchase> purchases = new ArrayList<>();
        List<ProductDetails> details = new ArrayList<>();
        List<String> acknowledged = new ArrayList<>();

        /**
         * Fixed answers that keep the activity on its connected path; connection and purchase
         * flows do nothing.
         */
        public int getConnectionState() { return 2; }
        public BillingResult isFeatureSupported(String f) { return OK; }
        public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return OK; }
        public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return OK; }
        /**
         * Records the token but never calls the listener, so nothing that waits for the
         * acknowledge result runs.
         */
        public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { acknowledged.add(p.getPurchaseToken()); }
        public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        public void endConnection() { }
        public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        /**
         * Both query methods call the listener at once on the calling thread, so their effects can
         * be checked right after the call without idling.
         */
        public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { l.onProductDetailsResponse(OK, details); }
        public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { }
        public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { }
        public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { l.onQueryPurchasesResponse(OK, purchases); }
        public void queryPurchasesAsync(String t, PurchasesResponseListener l) { }
        public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
        public void startConnection(BillingClientStateListener l) { }
        public boolean isReady() { return true; }
    }

    MainActivity main;
    /**
     * JUnit makes a new test instance per test, so each test starts with empty lists.
     */
    TestBilling billing = new TestBilling();

    @Before
    public void start() throws Exception {
        MainActivity.splashShown = true;
        AnalyticsLogger.isPremium = false;
        main = Starts.main(null);
        // The field name must match MainActivity's private field. The swap happens after setup, so
        // anything onCreate did with the original client has already run.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        field.set(main, billing);
    }

    /**
     * The purchase is built from JSON with a token derived from the product: purchase("p", 0,
     * false) has token "token-p". The signature is not checked by anything in these tests.
     */
    static Purchase purchase(String product, int state, boolean acknowledged) throws Exception {
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"token-"
                + product + "\",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    @Test
    public void aPurchasedPremiumIsAcknowledgedUnlockedAndWelcomedOnce() throws Exception {
        // An unacknowledged purchase is acknowledged once, sets the premiumapp pref and isPremium,
        // and opens the welcome dialog.
        main.onPurchasesUpdated(OK, Arrays.asList(purchase("rstream_premium__iap_ios3", 0, false)));
        assertEquals(Arrays.asList("token-rstream_premium__iap_ios3"), billing.acknowledged);
        assertTrue(Starts.prefs().getBoolean("premiumapp", false));
        assertTrue(AnalyticsLogger.isPremium);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.welcome_premium), shadowOf(welcome).getTitle().toString());

        // A second, already acknowledged update adds no acknowledgement and opens no new dialog:
        // the latest dialog is still the same object.
        main.onPurchasesUpdated(OK, Arrays.asList(purchase("rstream_premium__iap_ios3", 0, true)));
        assertEquals(1, billing.acknowledged.size());
        assertSame(welcome, ShadowAlertDialog.getLatestAlertDialog());

        // The welcome dialog's positive button restarts MainActivity and finishes this one.
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent restart = Starts.next();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPendingPurchaseOnlyShowsThePendingDialog() throws Exception {
        // A purchase with state 4 only produces the pending dialog: no premium pref and no
        // acknowledgement.
        main.onPurchasesUpdated(OK, Arrays.asList(purchase("rstream_premium__iap_ios3", 4, false)));
        assertEquals("Sorry, Your purchase is still pending", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(Starts.prefs().getBoolean("premiumapp", false));
        assertTrue(billing.acknowledged.isEmpty());
    }

    @Test
    public void aRestoredPurchaseIsWelcomedBackOnlyOnce() throws Exception {
        // The restore path is private, so it is called by reflection; it reads the purchases list
        // through queryPurchasesAsync.
        billing.purchases.add(purchase("rstream_premium__iap_ios3", 0, true));
        java.lang.reflect.Method restore = MainActivity.class.getDeclaredMethod("restorePurchases");
        restore.setAccessible(true);
        restore.invoke(main);
        assertTrue(Starts.prefs().getBoolean("premiumapp", false));
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.welcome_premium_back), shadowOf(back).getTitle().toString());
        back.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SplashScreen.class.getName(), Starts.next().getComponent().getClassName());

        // Clearing the static flag makes the second restore look like a later app start; the
        // latest dialog stays the same object, so no second welcome back appears.
        AnalyticsLogger.isPremium = false;  // a later start of the app
        restore.invoke(main);
        assertSame(back, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pricesOfThePremiumProductAreStored() throws Exception {
        // ProductDetails is built from JSON through its private constructor.
        java.lang.reflect.Constructor<ProductDetails> make = ProductDetails.class.getDeclaredConstructor(String.class);
        make.setAccessible(true);
        // Prices follow the id length: "lifetime_premium" has 16 characters, giving "16 EUR" and
        // 16000000 micros, and "other_product" gives 13. Only the product named by
        // lifeTime_premiumId is stored, with the micros saved as a string.
        for (String id : new String[]{"lifetime_premium", "other_product"}) {
            billing.details.add(make.newInstance("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"t\",\"name\":\"n\","
                    + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"" + id.length() + " EUR\",\"priceAmountMicros\":"
                    + id.length() * 1000000 + ",\"priceCurrencyCode\":\"EUR\"}}"));
        }
        Starts.prefs().edit().putString("lifeTime_premiumId", "lifetime_premium").apply();
        main.loadProductPrices();
        assertEquals("16 EUR", Starts.prefs().getString("monthlyPrice", ""));
        assertEquals("16000000", Starts.prefs().getString("price_macro", ""));
        assertEquals("lifetime_premium", AnalyticsLogger.premiumProductId);
    }

    @Test
    public void premiumUsersGetThePremiumLook() {
        // With premiumapp set, the splash shows the PREMIUM label and its background colour, and a
        // new MainActivity resolves colorPrimary to premiumPrimary. main is used only to read that
        // colour resource.
        Starts.prefs().edit().putBoolean("premiumapp", true).apply();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("PREMIUM", ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
        assertEquals(0xFFD6B47D, ((ColorDrawable) splash.findViewById(R.id.main_layout).getBackground()).getColor());
        TypedValue primary = new TypedValue();
        Starts.main(null).getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(main.getColor(R.color.premiumPrimary), primary.data);
    }

    @Test
    public void theOfferShowsThePriceAndItsBuyButtonEndsUnpaidHere() {
        // The offer screen shows the saved price text as it is. After a buy click and 500 ms of
        // idling, no premium is granted and the screen stays open.
        Starts.prefs().edit().putString("monthlyPrice", "4,99 €").apply();
        OnBoardingMainActivity offer = Robolectric.buildActivity(OnBoardingMainActivity.class).setup().get();
        assertEquals("4,99 €", ((TextView) offer.findViewById(R.id.premiumPrice)).getText().toString());
        offer.findViewById(R.id.buyButton).performClick();
        Starts.idleFor(500);
        assertFalse(Starts.prefs().getBoolean("premiumapp", false));
        assertFalse(offer.isFinishing());
    }

    /**
     * Sets the opening count before MainActivity is built, then returns what it starts within 100
     * ms, or null.
     */
    Intent upsellOf(int opened, String fromCardView) {
        Starts.prefs().edit().putInt("appOpenedtime", opened).apply();
        Intent extras = new Intent();
        extras.putExtra("fromCardView", fromCardView);
        Starts.main(extras);
        return Starts.nextWithin(100);
    }

    @Test
    public void theUpsellOpensOnEvenOpeningsAboveTwoOrFromTheReminder() {
        // Drains a start left by the MainActivity built in start(), so it is not taken for the
        // first upsell.
        Starts.nextWithin(50);
        Intent offer = upsellOf(4, "");
        assertEquals(OnBoardingMainActivity.class.getName(), offer.getComponent().getClassName());
        // The offer carries one of three source names, and the saved buy source begins with
        // "PremiumBuyFrom".
        assertTrue(Arrays.asList("fromCardRibson", "fromCardNotifyPremium", "fromCardView").contains(offer.getStringExtra("fromCardView")));
        assertTrue(Starts.prefs().getString("PremiumBuyFrom", "").startsWith("PremiumBuyFrom"));
        assertNull(upsellOf(3, ""));
        assertNull(upsellOf(2, ""));
        // A count of 0 still opens the offer when the app comes from the reminder. With
        // monthlySubscribed set, nothing opens even at count 4 from the reminder.
        assertNotNull(upsellOf(0, "fromCardNotifyPremium"));
        Starts.prefs().edit().putBoolean("monthlySubscribed", true).apply();
        assertNull(upsellOf(4, "fromCardNotifyPremium"));
    }

    @Test
    public void theOneTimeOfferOpensBelowThreeOpeningsAndClosesIntoReminders() {
        Starts.nextWithin(50);
        // Both the pref and the static flag are set; the flag is expected to be cleared after the
        // offer has opened.
        Starts.prefs().edit().putBoolean("introductoryshow", true).apply();
        MainActivity.showOneTimeOffer = true;
        MainActivity first = Starts.main(null);
        Intent offer = Starts.next();
        assertEquals(PremiumOneTime.class.getName(), offer.getComponent().getClassName());
        assertEquals(1, Starts.prefs().getInt("appOpenedtime", 0));
        assertFalse(MainActivity.showOneTimeOffer);

        // Granted so that closing the offer can schedule its alarm and the receiver can post its
        // notification.
        shadowOf(Starts.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Back on the one-time offer schedules an alarm, restarts MainActivity and finishes the
        // activity that opened the offer.
        Robolectric.buildActivity(PremiumOneTime.class, offer).setup().get().onBackPressed();
        assertNotNull(shadowOf((AlarmManager) first.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(MainActivity.class.getName(), Starts.next().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The receiver posts notification 106, whose tap intent carries the
        // fromOneTimeNotifiacation flag, spelled as the code reads it; starting with that intent
        // opens the one-time offer again.
        new sendNotification().onReceive(main, new Intent());
        Notification posted = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(106);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("fromOneTimeNotifiacation", false));
        Starts.main(tap);
        assertEquals(PremiumOneTime.class.getName(), Starts.next().getComponent().getClassName());

        // With the stored count now 3, no offer starts within 100 ms.
        Starts.main(tap);  // the third opening: no offer
        assertEquals(3, Starts.prefs().getInt("appOpenedtime", 0));
        assertNull(Starts.nextWithin(100));
    }

    @Test
    public void remindersAreScheduledOnceAndSkippedForPremiumOrNotificationsOff() throws Exception {
        // Two MainActivity builds have happened (in start() and here), yet each tag holds one
        // work, so scheduling is not duplicated.
        Starts.main(null);
        WorkManager work = WorkManager.getInstance(main);
        assertEquals(1, work.getWorkInfosByTag("newPremiumNotify").get().size());
        assertEquals(1, work.getWorkInfosByTag("premiumNotifyEvening").get().size());

        shadowOf(Starts.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // doWork runs the worker directly on the calling thread and skips WorkManager scheduling;
        // its notification 170 opens the premium intro from the reminder.
        TestWorkerBuilder.from(main, WmPremiumlNotify.class, Executors.newSingleThreadExecutor()).build().doWork();
        Intent tap = shadowOf(shadowOf(notifications).getNotification(170).contentIntent).getSavedIntent();
        assertEquals("fromCardNotifyPremium", tap.getStringExtra("fromCardView"));
        assertTrue(tap.getBooleanExtra("fromEnterPremiumIntro", false));

        // One run has notifications off and one has premium on; since the manager is emptied
        // first, a size of 0 shows that neither run posted.
        notifications.cancelAll();
        Starts.prefs().edit().putBoolean("notification", false).apply();
        TestWorkerBuilder.from(main, WmPremiumNewNotify.class, Executors.newSingleThreadExecutor()).build().doWork();
        Starts.prefs().edit().putBoolean("notification", true).putBoolean("premiumapp", true).apply();
        TestWorkerBuilder.from(main, WmPremiumNewNotify.class, Executors.newSingleThreadExecutor()).build().doWork();
        assertEquals(0, shadowOf(notifications).size());
    }
}
