package com.aravind.onetimepurchase;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the maker's one-time purchase library (not served): shows the one-time discount
 * offer, which nothing can buy here (no billing). Closing it calls the stored send-notification
 * listener, then the close listener.
 */
public class PremiumOneTime extends Activity {
    public interface SendNotificationListener {
        void onSendNotification();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView offer = new TextView(this);
        offer.setText("One-time offer: premium at a discount");
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        layout.addView(offer);
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    void close() {
        if (OneTimeOfferManager.sendNotificationListener != null) {
            OneTimeOfferManager.sendNotificationListener.onSendNotification();
        }
        if (OneTimeOfferManager.onCloseListener != null) {
            OneTimeOfferManager.onCloseListener.onClose(this);
        }
        finish();
    }
}
