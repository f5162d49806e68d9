package com.velrevan.jdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.velrevan.jdlite.justpay.WalletandOtherPaymentActivity;

import app.core.common.PdfViewerDialog;
import app.core.common.payment.PaymentWebFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalletScreenTest {

    /**
     * Starts the screen with a "json" extra whose "url" field is the page it must load; the first
     * test checks for exactly this URL.
     */
    private static WalletandOtherPaymentActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletandOtherPaymentActivity.class)
                .putExtra("json", "{\"url\":\"https://pay.example/wallet?o=9\"}");
        // setup() runs create, start and resume, so the web view has already been asked to load
        // the URL when a test looks at it.
        return Robolectric.buildActivity(WalletandOtherPaymentActivity.class, intent).setup().get();
    }

    private static WebView page(WalletandOtherPaymentActivity screen) {
        return screen.findViewById(R.id.payment_webview);
    }

    @Test
    public void theScreenOpensItsPageAndItsPopups() {
        WalletandOtherPaymentActivity screen = open();
        WebView page = page(screen);
        assertEquals("https://pay.example/wallet?o=9", shadowOf(page).getLastLoadedUrl());
        PaymentWebFragment fragment = (PaymentWebFragment) screen.getFragmentManager().findFragmentByTag("WalletandOtherPaymentfragment");
        // onCreateWindow receives this transport inside the message, and the new popup web view is
        // expected to be put into it.
        WebView.WebViewTransport transport = page.new WebViewTransport();
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true,
                Message.obtain(new android.os.Handler(Looper.getMainLooper()), 0, transport));
        // Two children: the main page at index 0 and the popup at index 1.
        assertEquals(2, fragment.webContainer.getChildCount());
        assertEquals(transport.getWebView(), fragment.webContainer.getChildAt(1));
    }

    @Test
    public void backGoesBackInThePageThenCloses() {
        WalletandOtherPaymentActivity screen = open();
        // While the page can go back, back must step back in the page and leave the screen open.
        // Only after that does it finish the screen.
        shadowOf(page(screen)).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(page(screen)).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        shadowOf(page(screen)).setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDownloadAsksForStorageThenIsEnqueuedAndAPdfOpensInTheViewer() throws Exception {
        WalletandOtherPaymentActivity screen = open();
        shadowOf(page(screen)).getDownloadListener().onDownloadStart("https://pay.example/receipt.pdf", "ua",
                "attachment; filename=receipt.pdf", "application/pdf", 1000);
        // The download waits for storage permission under request code 407. The same code is
        // passed back to onRequestPermissionsResult below.
        assertEquals(407, shadowOf(screen).getLastRequestedPermission().requestCode);
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing may be enqueued before the permission is granted.
        assertEquals(0, shadowOf(downloads).getRequestCount());

        MainScreen.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(407, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(screen.downloadId);
        assertEquals("https://pay.example/receipt.pdf", shadowOf(request).getUri().toString());

        // Robolectric's DownloadManager never writes a file, so the test writes a minimal PDF at
        // the request's destination. It then marks the request successful so the completion
        // broadcast finds a finished download.
        File saved = new File(shadowOf(request).getDestination().getPath());
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, screen.downloadId));
        // Runs the pending broadcast and the dialog's fragment commit before the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        PdfViewerDialog viewer = (PdfViewerDialog) screen.getFragmentManager().findFragmentByTag("fragment_edit_name");
        assertNotNull(viewer);
        // Only the paths are compared, so the check holds whether the viewer was given a plain
        // path or a file URI.
        assertEquals(Uri.fromFile(saved).getPath(), Uri.parse(viewer.getArguments().getString("path")).getPath());
    }
}
