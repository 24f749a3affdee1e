/*
 * Shows web search results for a query in a WebView, building the request URL from the query and
 * the installation id. A query arrives through the "ifind_query" argument or through loadSearch
 * and is stored as searchUrl until a view exists; onCreateView then loads it, and later loadSearch
 * calls load it straight away. SearchWebViewClient keeps the progress and loading views in step
 * with page loads and replaces failed pages with a blank one. It also hands bookmark: links to the
 * host through OnBookmarkLinkListener.
 */
package ac.robinson.bookmark;

import app.resources.ItemIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import ac.robinson.bookmark.util.BookmarkApi;

import app.bookmark.support.AppUtils;
import app.bookmark.support.FontLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class WebSearchFragment extends Fragment {

    /**
     * The placeholder is replaced once at class load, so the constant ends with the query
     * parameter name, ready for the encoded query.
     */
    private static final String SEARCH_URL = "https://bookmark.example/projects/bookmark2/{request}".replace("{request}", "search.php?q=");

    private WebView webView;
    private SearchWebViewClient webViewClient;
    private ProgressBar progressBar;
    private View loadingView;
    private View noResultsView;

    /**
     * Null until a non-empty query is given, and set back to null if encoding fails; reloadPage
     * does nothing while it is null.
     */
    private String searchUrl;
    /**
     * True between onCreateView and onDestroyView, keeping reloadPage from touching views that do
     * not exist.
     */
    private boolean isViewCreated;
    /**
     * Shared by onPageStarted, onPageFinished and the delayed hide, so a page that starts within
     * the delay keeps the indicators shown.
     */
    private boolean isPageLoading;

    public void loadSearch(String query) {
        buildSearchUrl(query);
        reloadPage();
    }

    private void reloadPage() {
        // Both conditions are needed: before the view exists the URL is kept for onCreateView to
        // load.
        if (isViewCreated && searchUrl != null) {
            Log.d("BLAH", searchUrl);
            webView.stopLoading();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Blanks the previous results before the new search; releases before
                // JELLY_BEAN_MR2 use clearView instead.
                webView.loadUrl("about:blank");
            } else {
                webView.clearView();
            }
            progressBar.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            if (webViewClient != null) {
                // Reset for each search, so the cache clearing in shouldOverrideUrlLoading counts
                // only this search's loads.
                webViewClient.resetRedirectCount();
            }
            webView.loadUrl(searchUrl);
        }
    }

    private void buildSearchUrl(String query) {
        // An empty or null query leaves any earlier searchUrl in place.
        if (!TextUtils.isEmpty(query)) {
            try {
                // The query is encoded with the platform default charset, spaces becoming "+", so
                // "red fox" appends "red+fox", then "&id=" and the installation id.
                searchUrl = SEARCH_URL + URLEncoder.encode(query, Charset.defaultCharset().name()) + "&id=" + AppUtils.getOrCreateInstallationId(getActivity());
            } catch (UnsupportedEncodingException ignored) {
                searchUrl = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        // The WebView is resumed before the superclass and paused after it.
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails attachment at once if the host cannot receive bookmark links.
            listener = (OnBookmarkLinkListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + OnBookmarkLinkListener.class.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check for a search query on first load
        Bundle intentExtras = getArguments();
        // Missing arguments give an empty query, so no URL is built.
        String enteredQuery = intentExtras != null ? intentExtras.getString("ifind_query") : "";
        buildSearchUrl(enteredQuery);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the view is recreated on the same instance, the previous WebView is destroyed
        // before a new one is inflated.
        if (webView != null) {
            webView.destroy();
        }
        View rootView = inflater.inflate(ItemIds.fragmentSearch, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(ViewIds.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The fragment's toolbar becomes the activity's action bar, with up navigation.
        activity.setSupportActionBar(toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) rootView.findViewById(ViewIds.webView);
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progressBar);
        loadingView = rootView.findViewById(ViewIds.loadingView);
        noResultsView = rootView.findViewById(ViewIds.noResultsView);
        webView.getSettings().setJavaScriptEnabled(true);

        webViewClient = new SearchWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress never shows below 10, the same value the bar is reset to when hidden.
                progressBar.setProgress(Math.max(progress, 10));
            }
        });

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        Typeface typeface = FontLoader.load(getActivity(), getString(StringIds.primaryFont));
        ((TextView) rootView.findViewById(ViewIds.messageText)).setTypeface(typeface);

        // Must be set before reloadPage, which checks it.
        isViewCreated = true;
        reloadPage(); // try to automatically load on start

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Later loadSearch calls only store the URL until a new view is created.
        isViewCreated = false;
        super.onDestroyView();
    }

    OnBookmarkLinkListener listener;

    public interface OnBookmarkLinkListener {
        void onBookmarkLinkClicked(String remoteId);
    }

    /**
     * Local subclass to handle loading and redirect messages
     */
    private class SearchWebViewClient extends WebViewClient {

        /**
         * Number of matching URLs loaded since the last resetRedirectCount.
         */
        private int redirectCount;

        public void resetRedirectCount() {
            this.redirectCount = 0;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            isPageLoading = false;
            // The hide waits 250 ms and is skipped if another page has started in the meantime, so
            // the indicators stay up across back-to-back loads.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isPageLoading) {
                        progressBar.setProgress(10);
                        progressBar.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }, 250); // hide the progress indicators after a short delay
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            isPageLoading = true;
            noResultsView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Every error code stops the load; the blank page and toast then follow.
            switch (errorCode) {
                case WebViewClient.ERROR_TIMEOUT:
                    view.stopLoading();
                    break;
                case WebViewClient.ERROR_CONNECT:
                    view.stopLoading();
                    break;
                default:
                    view.stopLoading();
                    break;
            }
            // show a blank page instead of the failed load
            view.loadData("", "text/html", "utf-8");
            Toast.makeText(getActivity(), StringIds.pageLoadError, Toast.LENGTH_SHORT).show();
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the certificate, so the page does not load, and a blank page and
            // toast replace it.
            handler.cancel();
            view.loadData("", "text/html", "utf-8");
            Toast.makeText(getActivity(), StringIds.sslError, Toast.LENGTH_SHORT).show();
        }

        // load matching URLs in the web view and pass bookmark: links on to the listener
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            // Matching URLs are loaded in this same view.
            if (BookmarkApi.bookmarkUrlPattern.matcher(urlString).matches()) {
                // clear the cache once the same client has loaded more than one URL
                redirectCount++;
                if (redirectCount >= 2) {
                    webView.clearCache(true);
                }
                view.loadUrl(urlString);
                return false;
            } else {
                Uri uri = Uri.parse(urlString);
                if ("bookmark".equals(uri.getScheme())) {
                    String remoteId = uri.getHost();
                    listener.onBookmarkLinkClicked(remoteId);
                }
                return true;
            }
        }
    }
}
