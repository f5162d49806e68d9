/*
 * Routes an incoming link intent. When the link's host matches the fixed value, it decodes the
 * link and strips the scheme, the host and everything through the first '-'. For a verified user
 * it then adds the stored name and mobile, and opens the result in ExternalWebviewActivity with
 * its header hidden. Any other link, or no link at all, opens JdLiteMainActivity instead. Each
 * path finishes this activity, so it does not stay on the back stack.
 */
package com.velrevan.jdlite.appindexing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velrevan.jdlite.ExternalWebviewActivity;
import com.velrevan.jdlite.JdLiteMainActivity;
import com.velrevan.jdlite.PrefsHelper;
import com.velrevan.jdlite.R;

import java.net.URLDecoder;

public class AppIndexingActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.appindexing);
		if(getIntent().getDataString() != null && getIntent().getDataString().length()!=0)
		{
			if(getIntent().getData().getHost().equals("jdbiopayhostlite")) // check host
			{
				String data = getIntent().getDataString();
				String schemeName = getIntent().getData().getScheme();
				String hostName = getIntent().getData().getHost();
				try
				{
					// If decoding fails, the raw link string is kept and processing continues.
					data = URLDecoder.decode(data, "UTF-8");
				}catch (Exception e)
				{

				}
				String requestUrl = data.replace(schemeName+"://","").replace(hostName+"/","");	// replace scheme and host name
				// With no '-' present, indexOf gives -1 and substring(0) keeps the whole string.
				requestUrl = requestUrl.substring(requestUrl.indexOf("-")+1); // drop everything up to the first '-'

				Intent externalWebView = new Intent(this, ExternalWebviewActivity.class);
				// User details are added only when the verification flag both exists and is true;
				// otherwise the target goes out unchanged.
				if(PrefsHelper.hasPref(this,"jdliteuserverified") && PrefsHelper.getBooleanPref(this,"jdliteuserverified", false))
				{
					// Picks '&' or '?' so the extra parameters join any existing query string
					// correctly.
					if(requestUrl.contains("?"))
					{
						requestUrl = requestUrl + "&name="+Uri.encode(PrefsHelper.getStringPref(this,"jdliteusername", "")) + "&mobile="+ Uri.encode(PrefsHelper.getStringPref(this,"jdliteusernumber", ""));
					}
					else
					{
						requestUrl = requestUrl + "?name="+Uri.encode(PrefsHelper.getStringPref(this,"jdliteusername", "")) + "&mobile="+ Uri.encode(PrefsHelper.getStringPref(this,"jdliteusernumber", ""));
					}
				}

				externalWebView.putExtra("url",requestUrl);
				externalWebView.putExtra("header","");
				externalWebView.putExtra("confirmationheader", "");
				externalWebView.putExtra("hideheader","1");
				externalWebView.putExtra("transaction","0");
				externalWebView.putExtra("webviewhistory","1");
				startActivity(externalWebView);
				finish();
			}
			else
			{
				Intent jdleMainActivity = new Intent(this, JdLiteMainActivity.class);
				jdleMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				jdleMainActivity.putExtra("IsNotFirstTime",true);
				startActivity(jdleMainActivity);
				finish();
			}
		}
		else
		{
			Intent jdleMainActivity = new Intent(AppIndexingActivity.this, JdLiteMainActivity.class);
			jdleMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			jdleMainActivity.putExtra("IsNotFirstTime",true);
			startActivity(jdleMainActivity);
			finish();
		}
	}
}
