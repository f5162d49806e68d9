/*
 * Hosts a payment web page in a PaymentWebFragment and handles what that page needs from its
 * activity: popup windows, back navigation and file downloads. The fragment is built from a JSON
 * string in the launching intent and looked up again by its tag for popups and back presses.
 * Downloads go through DownloadManager after a storage permission check. The request arguments are
 * kept in pending fields so the download can restart once permission arrives, either through the
 * permission result or the return code 408. A receiver registered while the activity is resumed
 * watches for completion and opens finished PDFs.
 */
package com.velrevan.jdlite.justpay;

import android.Manifest;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.core.common.AppWebChromeClient;
import app.core.common.PdfViewerDialog;
import app.core.common.payment.PaymentWebFragment;

import com.velrevan.jdlite.JdliteApplication;
import com.velrevan.jdlite.R;
import com.velrevan.jdlite.androidsupport.AndroidMPermissionSupport;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletandOtherPaymentActivity extends AppCompatActivity implements AppWebChromeClient.Callback {


    /**
     * Id of the most recently enqueued download, which the completion receiver queries.
     */
    public long downloadId;
    /**
     * Arguments of the last startDownload call, kept so that a permission grant can retry it.
     */
    public String pendingUrl = "";
    public String pendingContentDisposition = "";
    public String pendingMimeType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletandotherpaymentactivitylay);
        try {
            // Adding the fragment only when its tag is absent avoids a second copy after the
            // activity is recreated and the fragment manager restores the first.
            if (getFragmentManager().findFragmentByTag("WalletandOtherPaymentfragment") == null) {
                // Invalid JSON in the json extra is caught below, which leaves the container
                // empty.
                PaymentWebFragment fragment = PaymentWebFragment.newInstance(new JSONObject(getIntent().getStringExtra("json")));
                getFragmentManager().beginTransaction()
                        .add(R.id.walletandotherpaymentcontainer, fragment, "WalletandOtherPaymentfragment").commit();
            }
        } catch (JSONException e) {
        }

    }

    /**
     * These chrome callbacks are empty, so custom views, file choosers and progress updates get no
     * handling here.
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, String selectAllString) {
    }

    @Override
    public void onOpenFileChooser(ValueCallback<Uri> uploadMsg, Uri filecapture) {
    }

    @Override
    public void onProgressChanged(int newProgress) {
    }

    /**
     * Serves a page's request to open a new window. It builds a WebView with the fragment's
     * clients and JavaScript enabled, adds it at full size to the fragment's container, hands it
     * to the WebViewTransport in the message, and sends the message so the new window loads into
     * it. If the fragment is gone, the message is never sent.
     */
    @Override
    public void onCreateWindow(String id, Message woloadedResultMsg, int counter) {
        PaymentWebFragment fragment = (PaymentWebFragment)getFragmentManager().findFragmentByTag("WalletandOtherPaymentfragment");

        if (fragment != null) {
            WebView webView = new WebView(fragment.hostContext);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setWebViewClient(fragment.webViewClient);
            webView.setWebChromeClient(new AppWebChromeClient(fragment.getActivity(), fragment.getActivity(), fragment.chromeCallback,false,5, webView));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSaveFormData(false);
            webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            fragment.webContainer.addView(webView);
            ((WebView.WebViewTransport) woloadedResultMsg.obj).setWebView(webView);
            webView.setVisibility(View.VISIBLE);
            woloadedResultMsg.sendToTarget();
        }
    }
    @Override
    public void onBackPressed() {
        // Back presses go only to the fragment; super is not called, so this method never finishes
        // the activity itself.
        PaymentWebFragment fragment = (PaymentWebFragment)getFragmentManager().findFragmentByTag("WalletandOtherPaymentfragment");
        if (fragment != null) {
            fragment.handleBackPressed();
        }

    }

    /**
     * Saves the arguments first, then enqueues only if the storage permission check with request
     * code 407 passes. Otherwise, onRequestPermissionsResult calls this again with the saved
     * values.
     */
    public void startDownload(String url, String contentDisposition, String mimeType){
        this.pendingUrl = url;
        this.pendingContentDisposition = contentDisposition;
        this.pendingMimeType = mimeType;
        if (AndroidMPermissionSupport.checkStoragePermission(this, 407)) {

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimeType);

//Adding a description of the file to be downloaded.
            request.setDescription("Downloading file...");

            // The file name is guessed from the URL, content disposition and MIME type, and the
            // same guess serves as the title and as the file name in the public Downloads
            // directory.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
//Enabling scanning of the file for media. This will ensure that the file is available in the gallery.
            request.allowScanningByMediaScanner();

//Enabling notification after download completed
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

//Setting the destination directory and filename for the downloaded file
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    URLUtil.guessFileName(url, contentDisposition, mimeType)
            );

// get download service and enqueue request
            DownloadManager manager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
            // Only the latest id is kept, so an earlier download that is still running is no
            // longer tracked.
            downloadId = manager.enqueue(request);
        }
    }

    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                // The query filters by the stored downloadId field, so the status read is that of
                // the most recent download started here.
                query.setFilterById(WalletandOtherPaymentActivity.this.downloadId);
                Cursor c = ((DownloadManager) WalletandOtherPaymentActivity.this.getSystemService(DOWNLOAD_SERVICE)).query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String SelectedFilePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // The extension is taken from the last dot of the local URI; for example,
                        // receipt.pdf gives .pdf, which passes the pdf check.
                        String fileExtension = SelectedFilePath.substring(SelectedFilePath.lastIndexOf("."));
                        if (fileExtension.contains("pdf")){
                            // Opening the viewer runs on the UI thread; if no file exists at the
                            // parsed local path, the viewer is not opened.
                            WalletandOtherPaymentActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        File file = new File(Uri.parse(SelectedFilePath).getPath());
                                        if (!file.exists()) {
                                            return;
                                        }
                                        // From API 21 on, the PDF opens in a fullscreen
                                        // PdfViewerDialog inside this activity.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            showPdfFragment(WalletandOtherPaymentActivity.this, SelectedFilePath);
                                            return;
                                        }
                                        // Older devices open the PDF in an external viewer
                                        try {
                                            Intent viewIntent = new Intent();
                                            viewIntent.setAction(Intent.ACTION_VIEW);
                                            viewIntent.setDataAndType(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                                    ? FileProvider.getUriForFile(JdliteApplication.getInstance(), "com.velrevan.jdlite.provider", file)
                                                    : Uri.fromFile(file), "application/pdf");
                                            // The read grant lets the external viewer open the
                                            // file; any failure to start a viewer, such as no app
                                            // handling PDFs, is swallowed.
                                            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            WalletandOtherPaymentActivity.this.startActivity(viewIntent);
                                        } catch (Exception e) {
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered in onResume and removed here, so completions that arrive
        // while the activity is paused are not seen.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 408 is the request code given to the permission-denied dialog; returning from it with
        // the permission now granted restarts the saved download.
        if (requestCode == 408
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload(this.pendingUrl, this.pendingContentDisposition, this.pendingMimeType);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Map< String,Integer> perms = new HashMap<String,Integer>();

        switch (requestCode) {
            // The map starts with the storage permission marked granted and is then overwritten
            // with the actual results. For example, permissions [WRITE_EXTERNAL_STORAGE] with
            // grantResults [PERMISSION_DENIED] leave it denied and fall through to the dialog. An
            // empty grantResults also goes straight to the dialog.
            case 407:

// Initialize the map with the storage permission
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

// Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        perms.put(permissions[i], grantResults[i]);}

                    // Check the storage permission
                    if ((perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                        // Retries with the saved arguments; the return skips the denied dialog
                        // below.
                        startDownload(this.pendingUrl, this.pendingContentDisposition, this.pendingMimeType);
                        return;
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        }
                    }
                }

                // Reached when the permission is still denied or no results came back; code 408
                // ties this dialog to onActivityResult.
                AndroidMPermissionSupport.showPermissionDeniedDialog(this, "Your Storage permission is disable for Cityguide, please enable Storage permission , Go to Settings ---> Permission ---> Storage", 408, null);
                break;
        }
    }

    /**
     * Shows the file in a fullscreen PdfViewerDialog under the tag fragment_edit_name; each call
     * shows a new dialog.
     */
    public static void showPdfFragment(WalletandOtherPaymentActivity activity, String SelectedFilePath) throws IOException {
        FragmentManager fm = activity.getFragmentManager();
        DialogFragment editNameDialogFragment = PdfViewerDialog.newInstance(SelectedFilePath);
        editNameDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen);
        editNameDialogFragment.show(fm, "fragment_edit_name");
    }
}
