/*
 * Static helpers with no state: a network check, the installed version code, screen size in pixels
 * and an email format check.
 */
package com.pribelix.ticodriver.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

public class Utils {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // The version code the server compares against the lowest version it still serves
    public static int getAppVer(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static int getScreenWidth(Context context) {
        // Pixels of the current orientation, taken from the resources' display metrics.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isValidEmail(String email) {
        // Null gives false, and Patterns.EMAIL_ADDRESS must match the whole string, not just a
        // part of it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
