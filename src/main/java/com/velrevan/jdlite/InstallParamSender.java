package com.velrevan.jdlite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class InstallParamSender extends AsyncTask
{

    private final Context appContext;
    private String referrer = "";
    private String androidId = "";
    private String imei = "";
    private String deviceId = "";
    private String appName = "";
    private String deviceModel = "";
    private String userAgent = "";

    public InstallParamSender(Context context, String referrer)
    {
        appContext = context;
        PrefsHelper.putBooleanPref(appContext, "sendinstallationparametersent", Boolean.valueOf(true));
        this.referrer = referrer;
        try
        {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id").trim();
        }
        catch (Exception exception) { }
        try
        {
            imei = ((TelephonyManager)context.getSystemService("phone")).getDeviceId().trim();
        }
        catch (Exception exception1) { }
        try
        {
            if (androidId != null && !androidId.equalsIgnoreCase("9774d56d682e549c") && imei.length() > 0)
            {
                deviceId = (new StringBuilder()).append(androidId).append(imei).toString();
            } else
            if (imei.length() > 0)
            {
                deviceId = imei;
            } else
            if (androidId != null && !androidId.equalsIgnoreCase("9774d56d682e549c"))
            {
                deviceId = androidId;
            } else
            {
                deviceId = (new StringBuilder("t")).append(String.valueOf(System.currentTimeMillis())).toString();
            }
            if (deviceId != null)
            {
                deviceId = URLEncoder.encode(md5(deviceId), "UTF-8");
            }
            if (androidId != null)
            {
                androidId = URLEncoder.encode(androidId, "UTF-8");
            }
        }
        catch (Exception exception2) { }
        try
        {
            PackageManager packagemanager = context.getPackageManager();
            String s = (String)packagemanager.getApplicationInfo(context.getPackageName(), 128).loadLabel(packagemanager);
            if (s != null)
            {
                appName = s.trim();
            }
        }
        catch (Exception exception3) { }
        try
        {
            String s1 = Build.MODEL;
            if (s1 != null)
            {
                deviceModel = s1.trim();
            }
        }
        catch (Exception exception4) { }
        try
        {
            String s2 = (new WebView(context)).getSettings().getUserAgentString();
            if (s2 != null)
            {
                userAgent = s2.trim();
            }
        }
        catch (Exception exception5) { }
    }

    private String sendInstallParameters()
    {
        try
        {
            NetworkUtil.init();
            if (NetworkUtil.isNetworkAvailable(appContext))
            {
                URL url = new URL("https://t.tracker.example/php/appUserId/appTracker.php");
                LinkedHashMap linkedhashmap = new LinkedHashMap();
                linkedhashmap.put("referrer", referrer);
                linkedhashmap.put("did", deviceId);
                linkedhashmap.put("aid", androidId);
                linkedhashmap.put("imei", imei);
                linkedhashmap.put("mn", appName);
                linkedhashmap.put("m", deviceModel);
                linkedhashmap.put("ua", userAgent);
                linkedhashmap.put("jdlite", "1");
                StringBuilder stringbuilder = new StringBuilder();
                java.util.Map.Entry entry;
                for (Iterator iterator = linkedhashmap.entrySet().iterator(); iterator.hasNext(); stringbuilder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")))
                {
                    entry = (java.util.Map.Entry)iterator.next();
                    if (stringbuilder.length() != 0)
                    {
                        stringbuilder.append('&');
                    }
                    stringbuilder.append(URLEncoder.encode((String)entry.getKey(), "UTF-8"));
                    stringbuilder.append('=');
                }

                byte abyte0[] = stringbuilder.toString().getBytes("UTF-8");
                HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpurlconnection.setRequestProperty("Content-Length", String.valueOf(abyte0.length));
                httpurlconnection.setDoOutput(true);
                httpurlconnection.getOutputStream().write(abyte0);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream(), "UTF-8"));
                StringBuilder stringbuilder1 = new StringBuilder();
                do
                {
                    int i = bufferedreader.read();
                    if (i >= 0)
                    {
                        stringbuilder1.append((char)i);
                    } else
                    {
                        if (httpurlconnection.getResponseCode() == 200)
                        {
                            PrefsHelper.putBooleanPref(appContext, "sendinstallationparametersent", Boolean.valueOf(true));
                            PrefsHelper.removePref(appContext, "sendinstallationparameter");
                        } else
                        {
                            PrefsHelper.putBooleanPref(appContext, "sendinstallationparametersent", Boolean.valueOf(false));
                        }
                        return null;
                    }
                } while (true);
            }
            PrefsHelper.putBooleanPref(appContext, "sendinstallationparametersent", Boolean.valueOf(false));
        }
        catch (Exception exception)
        {
            PrefsHelper.putBooleanPref(appContext, "sendinstallationparametersent", Boolean.valueOf(false));
            return null;
        }
        return null;
    }

    private static String md5(String s)
    {
        StringBuilder stringbuilder = null;
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.reset();
            messagedigest.update(s.getBytes());
            byte abyte0[] = messagedigest.digest();
            int i = abyte0.length;
            StringBuilder stringbuilder1 = new StringBuilder(i << 1);
            for (int j = 0; j < i; j++)
            {
                stringbuilder1.append(Character.forDigit((0xf0 & abyte0[j]) >> 4, 16));
                stringbuilder1.append(Character.forDigit(0xf & abyte0[j], 16));
            }

            stringbuilder = stringbuilder1;
        }
        catch (NoSuchAlgorithmException nosuchalgorithmexception)
        {
            nosuchalgorithmexception.printStackTrace();
            return null;
        }
        return stringbuilder.toString();
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return sendInstallParameters();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((String)obj);
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
    }
}
