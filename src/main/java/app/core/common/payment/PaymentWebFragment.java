package app.core.common.payment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.velrevan.jdlite.R;
import com.velrevan.jdlite.justpay.WalletandOtherPaymentActivity;

import app.core.common.AppWebChromeClient;

import org.json.JSONObject;

/**
 * Shows the payment page named by the launch JSON's "url". Popups go to the activity's
 * onCreateWindow, downloads to its startDownload; back goes back in the page, then closes.
 */
public final class PaymentWebFragment extends Fragment {
    public Context hostContext;
    public WebViewClient webViewClient = new WebViewClient();
    public AppWebChromeClient.Callback chromeCallback;
    public FrameLayout webContainer;
    private WebView webView;

    public static PaymentWebFragment newInstance(JSONObject json) {
        PaymentWebFragment fragment = new PaymentWebFragment();
        Bundle args = new Bundle();
        args.putString("json", json.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.paymentwebfragment, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hostContext = getActivity();
        chromeCallback = (AppWebChromeClient.Callback) getActivity();
        webContainer = view.findViewById(R.id.payment_web_container);
        webView = view.findViewById(R.id.payment_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new AppWebChromeClient(getActivity(), getActivity(), chromeCallback, false, 0, webView));
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                ((WalletandOtherPaymentActivity) getActivity()).startDownload(url, contentDisposition, mimeType);
            }
        });
        try {
            webView.loadUrl(new JSONObject(getArguments().getString("json")).getString("url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }
}
