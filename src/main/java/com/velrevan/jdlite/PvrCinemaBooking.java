/*
 * Shows one web page, given by the intent's url extra, in a full-screen WebView with a
 * configurable header, and routes the links that page opens. PageClient decides for each
 * navigation whether to hand the link to another app (dialer, mail, WhatsApp, Play Store) or let
 * the WebView load it. ChromeClient handles pop-up windows, JavaScript alerts, geolocation prompts
 * and the progress bar. A pop-up is a second WebView laid over the main one in webViewFrame; the
 * popupWebView field is shared by both clients and is removed by the next http(s) navigation or
 * after a Facebook OAuth dialog page finishes. The back key steps back through the main WebView's
 * history before leaving the activity.
 */
package com.velrevan.jdlite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.net.URISyntaxException;

public class PvrCinemaBooking extends Activity
{
	private WebView  	 webView;
	/**
	 * Non-null only while a window opened by the page is showing; it is set in onCreateWindow and
	 * cleared when the pop-up is dismissed.
	 */
	private WebView 	 popupWebView;
	private Context appContext;

	private ProgressBar progressBar;
	private FrameLayout  webViewFrame;
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moviepaymentweb);

		appContext = this; 
		progressBar = (ProgressBar)findViewById(R.id.pB1);
		TextView header=(TextView)findViewById(R.id.inapp_headertext);  
		View close=findViewById(R.id.inapp_headertext_cross);  
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{         
				onBackPressed();
			}
		});   
		Intent intExt=getIntent();

		// The header falls back to a fixed title when the extra is missing, null or blank.
		if(intExt.hasExtra("header")&& intExt.getStringExtra("header")!=null && intExt.getStringExtra("header").trim().length()>0)
		{
			header.setText(intExt.getStringExtra("header"));
		}else
		{
			header.setText("Example App");
		}

		// Only the value "1", ignoring case and surrounding spaces, hides the header; any other
		// value leaves it visible.
		if(intExt.hasExtra("hideheader")&& intExt.getStringExtra("hideheader")!=null && intExt.getStringExtra("hideheader").trim().length()>0&&
				intExt.getStringExtra("hideheader").trim().equalsIgnoreCase("1"))
		{
			header.setVisibility(View.GONE);
		}else
		{
			header.setVisibility(View.VISIBLE);
		}

		String url = intExt.getStringExtra("url");
		webView = (WebView) this.findViewById(R.id.webview);
		webViewFrame = (FrameLayout) this.findViewById(R.id.webview_frame);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setInitialScale(1);		    
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setGeolocationEnabled(true);

		// Both settings are needed for window.open and target=_blank links to reach
		// ChromeClient.onCreateWindow instead of loading in place.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// Compatibility mode lets an https page load some http subresources; the setting
			// exists only on API 21 and later.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());
		webView.loadUrl(url);
	}

	final class ChromeClient extends WebChromeClient
	{
		@SuppressLint("SetJavaScriptEnabled") @Override
		public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
		{
			// The pop-up shares PageClient, so its links get the same routing, and it fills the
			// frame so that it covers the main WebView. It gets no chrome client, so windows it
			// opens do not come back through this class.
			popupWebView = new WebView(appContext);
			popupWebView.setVerticalScrollBarEnabled(false);
			popupWebView.setHorizontalScrollBarEnabled(false);
			popupWebView.setWebViewClient(new PageClient());
			popupWebView.getSettings().setJavaScriptEnabled(true);
			popupWebView.getSettings().setSaveFormData(false);
			popupWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			webViewFrame.addView(popupWebView);
			// Handing the new WebView back through the transport and sending the message makes
			// WebView load the requested window into it; returning true reports that a window was
			// created.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(popupWebView);
			resultMsg.sendToTarget();

			return true;
		}

		@Override
		public final void onCloseWindow(WebView window)
		{
			
		}

		@Override
		public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			try
			{
				// Any failure while building or showing the dialog is ignored, and the alert is
				// confirmed at once either way, so the page's script does not wait for the user to
				// tap OK.
				AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
				builder.setMessage(message);
				builder.setPositiveButton("OK", new  DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});

				 builder.show();
				
			}
			catch (Exception e)
			{
			}
			result.confirm();
			return true;
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			// The user decides, for this request only, whether the page's origin gets the location
			DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The dialog is not cancelable, so the callback is answered by a button press,
					// and only Allow passes true.
					callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
				}
			};
			new AlertDialog.Builder(PvrCinemaBooking.this, R.style.MyAlertDialogStyle).setMessage(origin + " wants to use your location")
					.setPositiveButton("Allow", answer).setNegativeButton("Deny", answer).setCancelable(false).show();
		}


		@Override
		public final void onProgressChanged(WebView view, int progress)
		{
			// The bar is shown again only when progress is reported as 0 while it is hidden, and
			// it is hidden once progress reaches 100.
			if(progress == 0 && progress < 100 && progressBar.getVisibility() == View.GONE)

			{
				progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.setProgress(progress); 
			if(progress == 100) {
				progressBar.setVisibility(View.GONE);
			}           
		}
	}
	
	/**
	 * Routes navigations for both WebViews. Its return value is blnShouldTriggerLoad: true, on the
	 * tel and mailto paths, means the app handled the URL and WebView will not load it, while
	 * false lets WebView load it.
	 */
	private final class PageClient extends WebViewClient
	{
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean blnShouldTriggerLoad = false;
			Uri urlUri = Uri.parse(url);
			// Links on m.facebook.com skip all of the routing below and load in the WebView.
			if(!"m.facebook.com".equals(urlUri.getHost()))
			{
				if (url.startsWith("tel:"))
				{
					Intent dialer = new Intent(Intent.ACTION_DIAL);
					dialer.setData(Uri.parse(url));
					dialer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(dialer);
					
					blnShouldTriggerLoad = true;
				}
				else if (url.startsWith("mailto:"))
				{
					Intent mail = JdliteHelper.createViewIntent(url);
					appContext.startActivity(mail);
					
					blnShouldTriggerLoad = true;
				}
				else
				{
					// A whatsapp link is launched if some app resolves its intent. Otherwise the
					// Play Store listing opens, falling back to the listing's web page when no
					// market app exists.
					if (Uri.parse(url).getScheme().equalsIgnoreCase("whatsapp"))
					{
						try
						{
							// If parsing throws URISyntaxException, the return below is skipped
							// and control falls through to the generic ACTION_VIEW launch at the
							// end.
							Intent intent = InAppWebViewFragment.parseBrowsableIntent(url);
							if (intent.resolveActivity(getPackageManager()) != null)
							{
								appContext.startActivity(intent);
							}
							else
							{
								try
								{
									appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
								}
								catch (android.content.ActivityNotFoundException anfe)
								{
									appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
								}
							}
							
							return true;
						}
						catch (URISyntaxException e)
						{
						}
					}
	                else if(url.contains("https://play.google.com/store/apps/details?"))
	                {
	                	try
	                    {
							// Play Store web links go to whatever app handles them; if starting
							// that app throws, the link loads in this WebView instead.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							appContext.startActivity(intent);
							return true;
						}
	                    catch (Exception e)
	                    {
							view.loadUrl(url);
							return blnShouldTriggerLoad;
						}
	                }
					else
					{
						if (Uri.parse(url).getScheme().equals("market"))
						{
							try
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								appContext.startActivity(intent);
								return true;
							}
							catch (ActivityNotFoundException e)
							{
								Uri uri = Uri.parse(url);
								view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());

								return blnShouldTriggerLoad;
							}
						}
						// Plain web links return false so that WebView loads them itself, apart
						// from the jdext.php case below.
						if (url.startsWith("http:") || url.startsWith("https:"))
						{
							// While a pop-up is shown, the next http(s) navigation in either
							// WebView removes it and clears the field before the URL is allowed to
							// load.
							if (popupWebView != null)
							{
								popupWebView.setVisibility(View.GONE);
								webViewFrame.removeView(popupWebView);
								popupWebView = null;
								return blnShouldTriggerLoad;
							}
							// A URL containing jdext.php closes the activity instead of showing
							// the page.
							if (url.contains("jdext.php"))
							{
								finish();

								return blnShouldTriggerLoad;
							}

							NetworkUtil.getInstance();
							// Without a connection only a toast is shown; the load is still
							// allowed.
							if (!NetworkUtil.isConnected(appContext))
							{
								JdliteHelper.showToast(appContext, "No internet connection");
							}
							return blnShouldTriggerLoad;
						}
					}
					// Schemes not handled above, and whatsapp links that failed to parse, are
					// offered to other apps. If no app handles one, it is ignored and false is
					// returned.
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					try
					{
						startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
					}
				}
			}

			return blnShouldTriggerLoad;
		}

		@Override
		@TargetApi(23)
		public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			// The API 23 form of the error callback is forwarded to the older signature, so both
			// paths share one handler.
			onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
		}

		@Override
		public final void onPageFinished(WebView view, String url)
		{
			try
			{
				progressBar.setVisibility(View.GONE);
				Uri urlUri = Uri.parse(url);
				// Once a Facebook OAuth dialog page finishes loading, the pop-up that showed it is
				// removed, uncovering the main WebView.
				if (urlUri.getHost().equals("m.facebook.com"))
				{
					if (url.contains("m.facebook.com/dialog/oauth") || url.contains("m.facebook.com/v1.0/dialog/oauth"))
					{
						if (popupWebView != null)
						{
							popupWebView.setVisibility(View.GONE);
							webViewFrame.removeView(popupWebView);
							popupWebView = null;
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			try
			{
				if (description.contains("ERR_CACHE_MISS"))
				{
					
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
		switch (keyCode)  
		{  

		case KeyEvent.KEYCODE_BACK:  
			if(event.getAction() == KeyEvent.ACTION_DOWN)    
			{  
				// Back first walks the main WebView's history and leaves through onBackPressed
				// only when there is none. Back events other than ACTION_DOWN fall through to the
				// default handling.
				if (webView.canGoBack()==true)    
				{         
					webView.goBack();         
				}  
				else{
				 onBackPressed();	
				}
				return true;  
			}  
		}  

		return super.onKeyDown(keyCode, event);  
	}  
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
