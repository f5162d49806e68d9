/*
 * Holds the process-wide application instance and a lazily created Volley request queue, plus two
 * shared retry policies. Requests go through addToRequestQueue, which disables caching and tags
 * them so that cancelAll can drop them by tag.
 */
package com.velrevan.jdlite;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.velrevan.jdlite.materialbarcode.BarcodeScanner;

public class JdliteApplication extends Application
{
	public BarcodeScanner barcodeHelper;
	public String batteryPercentage = "";
	public static final String TAG = JdliteApplication.class.getSimpleName();

	private RequestQueue requestQueue;
	private static JdliteApplication instance;

	/**
	 * Both policies keep Volley's default retry count and backoff multiplier and differ only in
	 * the initial timeout: 2000 ms versus 40000 ms.
	 */
	public static RetryPolicy shortTimeoutPolicy = new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	public static RetryPolicy longTimeoutPolicy = new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);


	public static synchronized JdliteApplication getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// getInstance returns null until this runs.
		instance = this;       
	}

	public final RequestQueue getRequestQueue()
	{
		try{
			// The cache is cleared on every call. On the first call the queue is still null, and
			// the resulting exception is swallowed before the queue is created.
			requestQueue.getCache().clear();
		}catch(Exception e){

		}
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getApplicationContext());

		return requestQueue;
	}

	public final <T> void addToRequestQueue(Request<T> req, String tag)
	{
		req.setShouldCache(false);
		// A null or empty tag falls back to the class-name TAG, so such requests are cancelled
		// together by cancelAll(TAG).
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public final void cancelAll(Object tag)
	{
		if (requestQueue != null)
		{
			RequestQueue queue = requestQueue;
			if (tag == null)
				throw new IllegalArgumentException("Cannot cancelAll with a null tag");
			queue.cancelAll(tag);
		}
	}
}
