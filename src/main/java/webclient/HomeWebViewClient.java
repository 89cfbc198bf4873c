package webclient;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;

/**
 * The home page's WebViewClient: a tapped deep link goes to MainActivity.handleDeepLink instead of
 * loading; every other link loads in the page.
 */
public class HomeWebViewClient extends WebViewClient {
    private final Activity activity;

    public HomeWebViewClient(Activity activity, Context context, SharedPreferences prefs) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("deeplink.example") || url.contains("deeplink://app")) {
            ((MainActivity) activity).handleDeepLink(url, "", activity);
            return true;
        }
        return false;
    }
}
