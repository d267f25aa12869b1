/*
 * Shows a web page in an AdvancedWebView and turns the page's download requests into downloads
 * through Utils.downloadFile, with a loader overlay shown while one runs. The public fields url,
 * body, headers and downloadLabel must be set before the view is created: onCreateView inflates
 * the layout and calls loadWeb, which reads url at once, and each download reads the other three.
 * The fragment is its own WebView listener, so page starts and downloads come back to it. The
 * loader is hidden when any page starts and again when a download ends.
 */
package io.ionic.starter.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.getcapacitor.JSObject;

import im.delight.android.webview.AdvancedWebView;

import io.ionic.starter.Helpers.Callback;
import io.ionic.starter.Helpers.Utils;
import io.ionic.starter.R;

public class BrowserFragment extends Fragment implements AdvancedWebView.Listener{
	public String url;
    public String downloadLabel;
    public JSObject body;
    public JSObject headers;
	AdvancedWebView webView;
	RelativeLayout loader;
	View view;

	@Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_browser, container, false);
		loader = view.findViewById(R.id.loader);
		// loadWeb must run after view is assigned, because it looks the WebView up inside it.
		loadWeb();
		return view;
	}

  private void loadWeb() {
    webView = view.findViewById(R.id.webview);
    webView.setListener(this.getActivity(), this);
    webView.setMixedContentAllowed(true);
    WebSettings webSettings = webView.getSettings();
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDisplayZoomControls(false);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);
    this.webView.loadUrl(url);
  }

  public boolean onBackPressed() {
    // Returns exactly what the WebView's own onBackPressed returns.
    if(!this.webView.onBackPressed()) { return false; }
    return true;
  }

  @Override
  public void onPageStarted(final String url, final Bitmap favicon) {
    loader.setVisibility(View.GONE);
  }

	@Override
	public void onPageFinished(final String url) {
	}

	@Override
	public void onPageError(final int errorCode, final String description, final String failingUrl) {
	}

	@Override
	public void onDownloadRequested(final String url, final String suggestedFilename, final String mimeType, final long contentLength, final String contentDisposition, final String userAgent) {
        loader.setVisibility(View.VISIBLE);
        // Both callback paths hide the loader, so it goes away on success and on failure alike.
        Utils.downloadFile(getContext(), url, suggestedFilename, mimeType, body, headers, true, downloadLabel, new Callback() {
			@Override
			public void runJSObject(JSObject returndata, String error) {
                loader.setVisibility(View.GONE);
			}
            @Override
            public void run(String file, String error) {
                loader.setVisibility(View.GONE);
            }
        });
	}

	@Override
	public void onExternalPageRequest(final String url) {
	}
}
