package com.velrevan.jdlite;

import android.app.Application;
import android.text.TextUtils;

import com.a.a.l;
import com.a.a.m;
import com.a.a.m$1;
import com.a.a.p;
import com.velrevan.jdlite.materialbarcode.BarcodeScanner;

public class JdliteApplication extends Application
{
	public BarcodeScanner barcodeHelper;
	public static final String TAG = JdliteApplication.class.getSimpleName();

	private m requestQueue;
	private static JdliteApplication instance;

	public static p shortTimeoutPolicy = new com.a.a.d(2000);
	public static p longTimeoutPolicy = new com.a.a.d(40000);


	public static synchronized JdliteApplication getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;       
	}

	public final m getRequestQueue()
	{
		try{
			requestQueue.d.b();
		}catch(Exception e){

		}
		if (requestQueue == null)
			requestQueue = com.a.a.a.l.a(getApplicationContext());

		return requestQueue;
	}

	public final <T> void addToRequestQueue(l<T> req, String tag)
	{
		req.g = false;
		req.l_2 = TextUtils.isEmpty(tag) ? TAG : tag;
		getRequestQueue().a(req);
	}

	public final void cancelAll(Object tag)
	{
		if (requestQueue != null)
		{
			m queue = requestQueue;
			if (tag == null)
				throw new IllegalArgumentException("Cannot cancelAll with a null tag");
			queue.a(new m$1(queue, tag));
		}
	}
}
