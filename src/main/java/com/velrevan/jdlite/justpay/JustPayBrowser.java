/*
 * Relays the outcomes of the Juspay safe browser back to the host app. Each terminal callback
 * records a status with GodelTracker, closes the browser with JuspaySafeBrowser.exit, shows a
 * toast, and sends an installreceoverintent broadcast limited to the host package with the order
 * id and outcome flags. Callers set the order id, URLs and messages on the public fields before
 * the callbacks fire.
 */
package com.velrevan.jdlite.justpay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import app.core.common.AppConstants;

import com.velrevan.jdlite.JdliteApplication;

import in.juspay.godel.analytics.GodelTracker;
import in.juspay.juspaysafe.BrowserCallback;
import in.juspay.juspaysafe.JuspaySafeBrowser;

import org.json.JSONObject;

public class JustPayBrowser extends Activity {

	/**
	 * This supplied activity, not this object, is the context for every toast and broadcast.
	 */
	public Activity activity;
	public String paymentId;
	public String orderId = "";
	public String failureUrl = "";
	public String successUrl = "";
	public String failureMessage = "";
	public String successMessage = "";
	public String abortMessage = "";
	public String statusFlag = "false";

	public JustPayBrowser(Activity activity) {
		this.activity = activity;
	}

	public BrowserCallback callback = new BrowserCallback() {

		@Override
		public void onWebViewReady(WebView webView) {
			Log.d(JdliteApplication.TAG, "onWebViewReady: url "+webView.getUrl());
		}

		@Override
		public void onTransactionAborted(JSONObject summary) {
			GodelTracker.getInstance().trackPaymentStatus(paymentId,
					GodelTracker.FAILURE);
			JuspaySafeBrowser.exit();
			Toast.makeText(activity, abortMessage, Toast.LENGTH_LONG).show();
			Intent i = new Intent("installreceoverintent");
			i.putExtra(AppConstants.KEY_ORDER_ID, orderId);
			// An abort is sent with failed set to false and aborted set to true, so receivers must
			// check the aborted flag to tell it apart from success.
			i.putExtra(AppConstants.KEY_PAYMENT_FAILED, false);
			i.putExtra(AppConstants.KEY_PAYMENT_ABORTED, true);
			i.putExtra(AppConstants.KEY_PAYMENT_RESULT, true);
			i.setPackage(activity.getPackageName());
			activity.sendBroadcast(i);

		}

		@Override
		public void endUrlReached(WebView webView, JSONObject summary) {
			// Success is recorded with the tracker before the outcome is classified by URL.
			GodelTracker.getInstance().trackPaymentStatus(paymentId,
					GodelTracker.SUCCESS);

			JuspaySafeBrowser.exit();
			Intent i;
			// The reported URL is matched by substring. If it contains successUrl, the outcome is
			// success; if it contains failureUrl, it is failure. Anything else, including a null
			// summary, is treated as failure.
			if (summary != null
					&& summary.optString("url") != null
					&& summary.optString("url")
							.contains(successUrl))
            {
				Toast.makeText(activity, successMessage, Toast.LENGTH_LONG)
						.show();
				i = new Intent("installreceoverintent");
				i.putExtra(AppConstants.KEY_ORDER_ID, orderId);
				i.putExtra(AppConstants.KEY_PAYMENT_FAILED, false);
			} else if (summary != null
					&& summary.optString("url") != null
					&& summary.optString("url")
							.contains(failureUrl))
            {
				Toast.makeText(activity, failureMessage, Toast.LENGTH_LONG)
						.show();
				i = new Intent("installreceoverintent");
				i.putExtra(AppConstants.KEY_ORDER_ID, orderId);
				i.putExtra(AppConstants.KEY_PAYMENT_FAILED, true);
			} else
            {
				Toast.makeText(activity, failureMessage, Toast.LENGTH_LONG)
						.show();
				i = new Intent("installreceoverintent");
				i.putExtra(AppConstants.KEY_ORDER_ID, orderId);
				i.putExtra(AppConstants.KEY_PAYMENT_FAILED, true);

			}
			// Every outcome of this callback sets the result flag and is delivered only within the
			// host package.
			i.putExtra(AppConstants.KEY_PAYMENT_RESULT, true);
			i.setPackage(activity.getPackageName());
			activity.sendBroadcast(i);

		}

	};

}
