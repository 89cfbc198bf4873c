/*
 * Creates a WebView with JavaScript on, loads the URL from its arguments inside the app, and sets
 * the activity title from the title argument.
 */
package com.ixnonor.crafts.fragment.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import helpers.AnalyticsLogger;

/**
 * The web page a deep link opens (MainActivity's "webview" fragment): args url, title, and params
 * (append the device parameters).
 */
public class WebPageFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = args.getString("url", "");
        if (args.getBoolean("params", false)) {
            url += new AnalyticsLogger(requireContext(), null, null).getDeviceParams(requireContext());
        }
        webView.loadUrl(url);
        requireActivity().setTitle(args.getString("title", ""));
        return webView;
    }
}
