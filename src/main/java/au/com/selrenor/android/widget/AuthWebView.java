/*
 * Hosts a web sign-in flow in a WebView and returns to the calling Activity once the page
 * navigates to a redirect URI. startAuth installs AuthRedirectClient and then adjusts the
 * settings, so the caller should call it before loading the sign-in page. The client checks each
 * navigation against the redirect URI's scheme and host. On a match it hands the full URL back as
 * the Activity result and finishes the Activity. Any other URL is left to the WebView to load.
 */
package au.com.selrenor.android.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AuthWebView extends WebView {

    public AuthWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowContentAccess(false);
    }

    public void startAuth(Activity activity, String redirectUri) {
        setWebViewClient(new AuthRedirectClient(activity, redirectUri));
        configureSettings();
    }

    /**
     * Holds the Activity so that a matching navigation can end it with a result.
     */
    static class AuthRedirectClient extends WebViewClient {

        private final Activity activity;
        /**
         * Parsed once here so that each navigation only has to parse the incoming URL.
         */
        private final Uri redirectUri;

        AuthRedirectClient(Activity activity, String redirectUri) {
            this.activity = activity;
            this.redirectUri = Uri.parse(redirectUri);
        }

        /**
         * Matches only on scheme and host, so any path or query under the redirect host counts as
         * a match. The comparison is case-sensitive, and a redirect URI without a scheme or host
         * never matches anything.
         */
        private boolean isRedirectUrl(String url) {
            Uri uri = Uri.parse(url);

            return redirectUri.getScheme() != null && redirectUri.getScheme().equals(uri.getScheme())
                   && redirectUri.getHost() != null && redirectUri.getHost().equals(uri.getHost());

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            if (isRedirectUrl(url)) {
                // Passes the whole URL as the Intent data, so the caller can read the query
                // parameters it carries.
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                // Returning true stops the WebView from loading the redirect itself.
                return true;
            }

            // For any other URL the parent returns false, and the WebView loads the page as usual.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Turns the request into a string so that both API levels share a single redirect
            // check.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    }
}
