/*
 * Static helpers for an Android app: named SharedPreferences storage, opening a store listing
 * through a chain of intents, checking for and launching other installed packages, share and email
 * choosers, device detection, and bitmap decode options sized by available memory. Every
 * preference getter and setter goes through getPreferences, which resolves the file name with
 * getPreferenceName, so one boolean resource decides whether the package name prefixes each
 * preference file. showMarket tries three intents in turn and stops at the first one that
 * resolves, using isIntentAvailable as the check at each step. No state is kept between calls.
 */
package com.caldavel.istorybooks;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class Util {
    private static final String TAG = "Util";
    /**
     * Codes returned by getDeviceCode.
     */
    public static final int DEVICE_GENERAL = 0;
    public static final int DEVICE_ALCATEL_ONETOUCH = 1;
    /**
     * Values for the mkt argument of showMarket; they pick which entry of a comma-separated EAN
     * list is sent.
     */
    public static final int SHOW_MARKET_RATINGS = 1;
    public static final int SHOW_MARKET_UPGRADE = 2;

    /**
     * When usePackageNamePrefixForPref is true and the package is com.caldavel.istorybooks, a name
     * "settings" becomes "com.caldavel.istorybooks.settings"; otherwise the name is returned
     * unchanged.
     */
    public static String getPreferenceName(Context context, String prefName) {
        String prefPrefix = "";
        if (context.getResources().getBoolean(R.bool.usePackageNamePrefixForPref)) {
            prefPrefix = context.getPackageName() + ".";
        }
        prefName = prefPrefix + prefName;
        Log.i(TAG, "Using shared preference: " + prefName);
        return prefName;
    }

    /**
     * MODE_PRIVATE makes the file readable only by this app; the name must match the one used when
     * the values were written, so the prefix setting has to stay the same.
     */
    public static SharedPreferences getPreferences(Context context, String prefName) {
        return context.getSharedPreferences(getPreferenceName(context, prefName), Context.MODE_PRIVATE);
    }

    /**
     * True for a key stored with any value type, not only strings.
     */
    public static boolean containsKey(Context context, String prefName, String key) {
        SharedPreferences prefs = getPreferences(context, prefName);
        return prefs.contains(key);
    }
    
    public static String getPreference(Context context, String prefName, String key, String defaultValue) {
        SharedPreferences prefs = getPreferences(context, prefName);
        return prefs.getString(key, defaultValue);
    }

    /**
     * commit writes synchronously, blocking the calling thread until the value is stored; its
     * success result is ignored.
     */
    public static void setPreference(Context context, String prefName, String key, String val) {
        Log.i(TAG, "setting preference: " + key + "=" + val);
        SharedPreferences prefs = getPreferences(context, prefName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.commit();
    }

    /**
     * The typed overloads differ only in the default's type; reading a key that was stored with a
     * different type makes SharedPreferences throw ClassCastException.
     */
    public static boolean getPreference(Context context, String prefName, String key, boolean defaultValue) {
        SharedPreferences prefs = getPreferences(context, prefName);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void setPreference(Context context, String prefName, String key, boolean val) {
        Log.i(TAG, "setting preference: " + key + "=" + val);
        SharedPreferences prefs = getPreferences(context, prefName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static int getPreference(Context context, String prefName, String key, int defaultValue) {
        SharedPreferences prefs = getPreferences(context, prefName);
        return prefs.getInt(key, defaultValue);
    }

    public static void setPreference(Context context, String prefName, String key, int val) {
        Log.i(TAG, "setting preference: " + key + "=" + val);
        SharedPreferences prefs = getPreferences(context, prefName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public static long getPreference(Context context, String prefName, String key, long defaultValue) {
        SharedPreferences prefs = getPreferences(context, prefName);
        return prefs.getLong(key, defaultValue);
    }

    public static void setPreference(Context context, String prefName, String key, long val) {
        Log.i(TAG, "setting preference: " + key + "=" + val);
        SharedPreferences prefs = getPreferences(context, prefName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    /**
     * Uses this app's own package name and the EAN resource as the product identifiers.
     */
    public static boolean showMarket(Context context, int mkt) {
        String appPkg = context.getPackageName();
        String appPkg_nookEAN = context.getResources().getString(R.string.marketIntent_Nook_EAN);
        return showMarket(context, mkt, appPkg, appPkg_nookEAN);
    }

    public static boolean showMarket(Context context, int mkt, String appPkg, String appPkg_nookEAN) {
        boolean trial = false;
        // Any trialBooks value above zero marks the build as a trial, which changes the EAN chosen
        // for ratings.
        int trialBooks = context.getResources().getInteger(R.integer.trialBooks);
        if (trialBooks > 0)
            trial = true;

        Intent intent = new Intent();
        String ean = appPkg_nookEAN;
        Log.i(TAG, "showMarket ean: " + ean);
        // With ean "A,B", SHOW_MARKET_RATINGS picks A for a trial and B otherwise, and
        // SHOW_MARKET_UPGRADE always picks B; any other mkt, or a value with no comma, keeps the
        // whole string.
        if (ean.indexOf(',') != -1) {
            String[] eans = ean.split(",");
            switch (mkt) {
            case SHOW_MARKET_RATINGS:
                if (trial) {
                    ean = eans[0];
                }
                else {
                    ean = eans[1];
                }
                break;
            case SHOW_MARKET_UPGRADE:
                ean = eans[1];
                break;
            }
            Log.i(TAG, "showMarket ean: " + ean);
        }

        // First attempt: the action comes from a resource and carries the EAN as an extra; one
        // resolving activity is enough.
        intent.setAction(context.getResources().getString(R.string.marketIntent_Nook));

        intent.putExtra("product_details_ean", ean);
        if (isIntentAvailable(context, intent, 1)) {
            Log.i(TAG, "opening nook market: " + intent);
            context.startActivity(intent);
            return true;
        }

        String url = null;
        // For an upgrade, "com.example.app.trial" is cut to "com.example.app" so the listing of
        // the full app opens; indexOf finds the first ".trial", which is the suffix unless that
        // text also appears earlier.
        if (appPkg.endsWith(".trial") && mkt == SHOW_MARKET_UPGRADE) {
            int trialIndex = appPkg.indexOf(".trial");
            appPkg = appPkg.substring(0, trialIndex);
        }

        url = "http://www.amazon.com/gp/mas/dl/android?p=" + appPkg;
        Log.i(TAG, "showMarket url: " + url);
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // This step needs at least two resolving activities, so a device where only one activity
        // handles the URL falls through to the market scheme.
        if (isIntentAvailable(context, intent, 2)) {
            Log.i(TAG, "opening amazon market: " + intent);
            context.startActivity(intent);
            return true;
        }

        // Last fallback, the market scheme with the possibly trimmed package.
        url = "market://details?id=" + appPkg;
        Log.i(TAG, "showMarket url: " + url);
        intent = new Intent(Intent.ACTION_VIEW, Uri
            .parse(url));
        if (isIntentAvailable(context, intent, 1)) {
            Log.i(TAG, "opening android market: " + intent);
            context.startActivity(intent);
            return true;
        }

        // Reached only when no step resolved; nothing was started.
        Log.e(TAG, "market not available");
        return false;
    }

    /**
     * Counts activities matching with MATCH_DEFAULT_ONLY; true when the count reaches numIntents,
     * so with numIntents 2 a single match returns false, and a null list always returns false.
     */
    public static boolean isIntentAvailable(Context context, Intent intent, int numIntents) {
        final PackageManager packageManager = context.getPackageManager();
        List < ResolveInfo > list = packageManager.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && list.size() >= numIntents) {
            return true;
        }
        return false;
    }

    /**
     * getPackageInfo throws when the package is absent; the exception is caught and logged,
     * leaving the result false.
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        boolean installed = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            if (pi != null) {
                installed = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to check app installation -> " + e);
        }
        return installed;
    }

    /**
     * Only another installed package is started; passing this app's own package returns false
     * without launching. Any failure while starting, such as a package with no launch intent, is
     * caught and logged and returns false.
     */
    public static boolean launchApp(Context context, String pkg) {
        boolean launched = false;
        if (isAppInstalled(context, pkg)) {
            if (!isSelf(context, pkg)) {
                try {
                    PackageManager pm = context.getPackageManager();
                    Intent pIntent = pm.getLaunchIntentForPackage(pkg);
                    context.startActivity(pIntent);
                    launched = true;
                } catch (Exception e) {
                    Log.e(TAG, "Failed to launch installation -> " + e);
                }
            }
        }
        return launched;
    }

    public static boolean isSelf(Context context, String pkg) {
        return context.getPackageName().equals(pkg);
    }

    /**
     * Shows a chooser titled by prompt so the user picks the app that receives the plain text.
     */
    public static void share(Context context, String prompt, String subject, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sendIntent, prompt));
    }

    /**
     * Null arguments are left out of the intent; the recipient goes in a one-element array because
     * EXTRA_EMAIL takes an array of addresses.
     */
    public static void sendEmail(Context context, String prompt, String to, String subject, String text) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        if (to != null)
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {to});
        if (subject != null)
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        if (text != null)
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(emailIntent, prompt));
    }

    /**
     * Both substring checks must hold: the brand contains "TCT" and the model contains "8000";
     * every other device is DEVICE_GENERAL.
     */
    public static int getDeviceCode() {
        Log.i(TAG, "android.os.Build.PRODUCT: " + android.os.Build.PRODUCT + "; DEVICE: " + android.os.Build.DEVICE + "; MODEL: " + android.os.Build.MODEL + "; FINGERPRINT: " + android.os.Build.FINGERPRINT);
        if (android.os.Build.BRAND.contains("TCT") && android.os.Build.MODEL.contains("8000")) {
            Log.i(TAG, "Device code: DEVICE_ALCATEL_ONETOUCH");
            return (DEVICE_ALCATEL_ONETOUCH);
        }
        Log.i(TAG, "Device code: DEVICE_GENERAL");
        return (DEVICE_GENERAL);
    }

    /**
     * getMemoryClass is the per-app heap limit in megabytes. Below 128, for example 64,
     * inSampleSize 2 halves each dimension, so decoded bitmaps hold a quarter of the pixels and
     * are marked purgeable; at 128 or more they decode at full size.
     */
    public static BitmapFactory.Options getBitmapOptions(Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        int mem = am.getMemoryClass();
        if (mem < 128) {
            opts.inSampleSize = 2;
            opts.inPurgeable = true;
        }
        else {
            opts.inSampleSize = 1;
        }
        Log.i(TAG, "memoryClass: " + mem + "; inSampleSize: " + opts.inSampleSize);
        return (opts);
    }
}
