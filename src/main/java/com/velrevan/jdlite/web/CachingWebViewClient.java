package com.velrevan.jdlite.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrevan.jdlite.JdLiteMainActivity;
import com.velrevan.jdlite.JdliteHelper;
import com.velrevan.jdlite.NetworkUtil;

import java.io.File;
import java.net.URISyntaxException;

public final class CachingWebViewClient extends WebViewClient {
   private WebView popupView;
   private Activity activity = null;
   private ResourceCache cache = null;
   private String cacheFileName = "";
   private boolean cacheMissed = false;
   private FrameLayout container;
   private TextView messageView;
   private String message;
   private Context context;
   private WebView mainWebView;
   public CachingWebViewClient(Activity activity, String url, String fileName, String label, FrameLayout container, TextView textView, String message, WebView mainWebView) {
      this.activity = activity;
      this.context = activity;
      this.cache = new ResourceCache(activity);
      this.cacheFileName = fileName;
      this.container = container;
      this.cacheMissed = false;
      this.messageView = textView;
      this.message = message;
      this.mainWebView = mainWebView;
      this.cache.register(url, fileName, "text/html", "UTF-8", label);
   }

   public final void onPageFinished(WebView view, String url) {
      mainWebView.setVisibility(View.VISIBLE);
      if (!this.cacheMissed) {
         view.loadUrl("javascript:window.JdLiteInterface.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
      }
   }

   public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      try {
         if (description.contains("ERR_CACHE_MISS")) {
            this.cacheMissed = true;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   @TargetApi(Build.VERSION_CODES.M)
   public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      int errorCode = error.getErrorCode();
      String errorDescription = error.getDescription().toString();
      String url = request.getUrl().toString();
      this.onReceivedError(view, errorCode, errorDescription, url);
   }

   public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError er) {
      final SslErrorHandler finalHandler = handler;
      final SslError error = er;
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
      error.getPrimaryError();
      if (error.getPrimaryError() == 5) {
         builder.setTitle("Justdial");
         builder.setMessage("Please update your Android Webview to run JD Lite App.");
         builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int whichButton) {
               try {
                  Intent exception = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview"));
                  CachingWebViewClient.this.activity.startActivity(exception);
               } catch (Exception e) {
               }

               finalHandler.cancel();
               CachingWebViewClient.this.activity.finish();
            }
         });
         builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
               finalHandler.cancel();
               CachingWebViewClient.this.activity.finish();
            }
         });
         AlertDialog dialog1 = builder.create();
         dialog1.show();
      } else {
         handler.cancel();
      }
   }

   @TargetApi(Build.VERSION_CODES.M)
   public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      String url = request.getUrl().toString();
      return this.shouldInterceptRequest(view, url);
   }

   public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {

      String tmpCacheFileName = this.cacheFileName;
      File tempFile = new File(this.activity.getFilesDir().getPath() + File.separator + tmpCacheFileName);
      if (tempFile.exists()) {
         if (System.currentTimeMillis() - tempFile.lastModified() > 432000000L) {
            tempFile.delete();
            return super.shouldInterceptRequest(view, url);
         } else {
            return this.cache.getResponse(url);
         }
      } else {
         return null;
      }
   }

   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      Uri uri = Uri.parse(url);
      boolean bReturn = false;

      if(url.startsWith("tel:")) {
         Intent i = new Intent(Intent.ACTION_DIAL);
         i.setData(Uri.parse(url));
         i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(i);
         return true;
      }
      else if(url.startsWith("mailto:")) {
         MailTo.parse(url);
         Intent i = JdliteHelper.createViewIntent(url);
         context.startActivity(i);
         return true;
      }

      if (uri.getScheme().equalsIgnoreCase("whatsapp")) {
         try {
            Intent isPresent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            isPresent.addCategory(Intent.CATEGORY_BROWSABLE);
            isPresent.setComponent(null);
            isPresent.setSelector(null);
            if (isPresent.resolveActivity(this.activity.getPackageManager()) != null) {
               context.startActivity(isPresent);
            } else {
               try {
                  context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.whatsapp")));
               } catch (ActivityNotFoundException e) {
                  context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
               }
            }
            bReturn = true;
         } catch (URISyntaxException exception) {
            bReturn = true;
         }
      } else {
         if (url.contains("https://play.google.com/store/apps/details?")) {
            try {
               Intent isPresent = new Intent("android.intent.action.VIEW", Uri.parse(url));
               context.startActivity(isPresent);
               bReturn = true;
            } catch (Exception e) {
               Uri browserIntent = Uri.parse(url);
               view.loadUrl(url);
               bReturn = false;
            }
         } else if (Uri.parse(url).getScheme().equals("market")) {
            try {
               Intent isPresent = new Intent("android.intent.action.VIEW");
               isPresent.setData(Uri.parse(url));
               context.startActivity(isPresent);
               bReturn = true;
            } catch (ActivityNotFoundException e) {
               Uri browserIntent = Uri.parse(url);
               view.loadUrl("http://play.google.com/store/apps/" + browserIntent.getHost() + "?" + browserIntent.getQuery());
               bReturn = false;
            }
         } else if (url.startsWith("http:") || url.startsWith("https:")) {

            if(popupView != null) {
               popupView.setVisibility(View.GONE);
               container.removeView(popupView);
               popupView = null;
            }

            try {
               if (url.contains("jdext.php")) {

                  if (this.activity != null) {
                     String currentActivity = null;
                     int numRunning = 1;
                     try {
                        ActivityManager ex = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
                        currentActivity = ex.getRunningTasks(1).get(0).baseActivity.getClassName();
                        numRunning = ex.getRunningTasks(1).get(0).numRunning;
                     } catch (Exception e1) {
                        e1.printStackTrace();
                        numRunning = 1;
                        currentActivity = null;
                     }

                     if (currentActivity != null && !currentActivity.trim().isEmpty() && currentActivity.contains("ExternalWebviewActivity") && numRunning == 1) {
                        Intent browserIntent = new Intent(this.context, JdLiteMainActivity.class);
                        browserIntent.setFlags(67108864);
                        browserIntent.putExtra("IsNotFirstTime", true);
                        browserIntent.putExtra("permissionasked",true);
                        this.context.startActivity(browserIntent);
                     }

                     this.activity.finish();
                     bReturn = true;
                  }
               } else if (url.contains("cnfrmpg=1")) {
                  if (message != null && message.trim().length() > 0) {
                     messageView.setText(Html.fromHtml(message));
                  }
                  String urlAfterAppend = JdliteHelper.appendJdliteParams(url, context);
                  url = urlAfterAppend;
                  NetworkUtil.getInstance();
                  if (NetworkUtil.isNetworkAvailable(context)) { // to check the network availability
                     view.loadUrl(url);
                  } else {
                     JdliteHelper.showToast(context, "No internet connection");
                  }
                  bReturn = true;
               } else {
                  String urlAfterAppend = JdliteHelper.appendJdliteParams(url, context);
                  url = urlAfterAppend;
                  NetworkUtil.getInstance();
                  if (NetworkUtil.isNetworkAvailable(context)) { // to check the network availability
                     view.loadUrl(url);
                  } else {
                     JdliteHelper.showToast(context, "No internet connection");
                  }
                  bReturn = true;
               }
            } catch (Exception e2) {
               e2.printStackTrace();
            }
            bReturn = true;
         } else {
            if (url.startsWith("intent://")) {
               try {
                  new Intent();
                  Intent browserIntent = Intent.parseUri(url, 1);
                  if (browserIntent != null) {
                     browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                     browserIntent.setComponent(null);
                     browserIntent.setSelector(null);
                     if (context.getPackageManager().resolveActivity(browserIntent, 65536) != null) {
                        context.startActivity(browserIntent);
                     } else if (browserIntent.hasExtra("browser_fallback_url") && browserIntent.getStringExtra("browser_fallback_url") != null && browserIntent.getStringExtra("browser_fallback_url").trim().length() > 0) {
                        String browserPackage = browserIntent.getStringExtra("browser_fallback_url");
                        if (browserPackage.contains("openexternal=1")) {
                           Intent browserIntent1 = new Intent("android.intent.action.VIEW", Uri.parse(browserPackage));
                           context.startActivity(browserIntent1);
                        } else {
                           view.loadUrl(browserPackage);
                        }
                     }
                     bReturn = true;
                  }
               } catch (URISyntaxException e) {
               }
            }
            bReturn = true;
         }
      }
      return bReturn;
   }

}
