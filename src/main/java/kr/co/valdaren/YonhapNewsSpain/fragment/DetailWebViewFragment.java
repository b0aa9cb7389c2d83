package kr.co.valdaren.YonhapNewsSpain.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.activity.MainActivity;

/**
 * Article page in a WebView: loads the "url" argument ("tag" names the screen that opened it),
 * shows its loading in the host activity's progress bar and keeps its own back history.
 */
public class DetailWebViewFragment extends BaseFragment {

    /** The activities that host a web page and show its loading progress. */
    public interface ProgressHost {
        void setProgressBarVisible(int visibility);

        void setProgressBar(int position);
    }

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_detail_webview, container, false);
        webView = view.findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The suffix is appended to the WebView's own agent, so pages can tell they run inside the
        // app.
        settings.setUserAgentString(settings.getUserAgentString() + " YonhapnewsApp");
        // The page gets the same bridge as the main page, so it can bookmark too.
        if (MainActivity._context instanceof MainActivity) {
            // The bridge belongs to whichever MainActivity _context holds, not to this fragment's
            // host. When _context is null, no bridge is added.
            webView.addJavascriptInterface(((MainActivity) MainActivity._context).new AppInterface(), "YonhapnewsApp");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every new page restarts the bar at 0 and makes it visible.
                showProgress(View.VISIBLE, 0);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrl(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides as soon as progress passes 70, before loading ends: 71 hides it,
                // 70 keeps it.
                showProgress(newProgress > 70 ? View.INVISIBLE : View.VISIBLE, newProgress);
            }
        });

        // The fragment must be created with arguments, or this throws. A missing URL only leaves
        // the page blank.
        String url = getArguments().getString(urlArgument());
        if (url != null) {
            loadWebView(url);
        }
        return view;
    }

    /**
     * Subclasses change only the argument key; the loading itself stays the same.
     */
    protected String urlArgument() {
        return "url";
    }

    /** Returns true when the link was handled here instead of being loaded. */
    protected boolean overrideUrl(String url) {
        return false;
    }

    public void loadWebView(String url) {
        webView.loadUrl(url);
    }

    /**
     * This is false before the view exists, so the host's own back handling runs instead.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * Unlike canGoBack, this throws if the view was never created, so call it only after canGoBack
     * returned true.
     */
    public void goBack() {
        webView.goBack();
    }

    private void showProgress(int visibility, int progress) {
        // If the host is not a ProgressHost, or there is no host (null activity), loading just
        // shows no progress.
        if (getActivity() instanceof ProgressHost) {
            ((ProgressHost) getActivity()).setProgressBarVisible(visibility);
            ((ProgressHost) getActivity()).setProgressBar(progress);
        }
    }
}
