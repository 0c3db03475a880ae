/*
 * Gathers stateless Android helpers for looking up a flag image by name, applying the saved colour
 * theme, stopping pull-to-refresh spinners and opening store pages. Each helper works only through
 * the Context or Activity it is given. setTheme reads the stored choice through
 * getValueDefaultSharedPreferences and maps it onto a style.
 */
package com.selderio.currencyconverter.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selderio.currencyconverter.R;

public class AppUtils {
    public static int convert2ImgResource (String aBaseName, Context ctx) {
        // getIdentifier returns 0 when no mipmap of that name exists in the app's package, and the
        // check below relies on that.
        int theReturnValue = ctx.getResources().getIdentifier(aBaseName, "mipmap", ctx.getPackageName());
        if (theReturnValue == 0) {
            // Falls back to the generic flag, so the caller gets a usable resource id rather than
            // 0.
            theReturnValue = R.mipmap.flag_unknow;
        }
        return theReturnValue;
    }

    public static String getValueDefaultSharedPreferences(Context ctx, String key, String defaultValue) {
        // Returns defaultValue when the key is absent. If the key holds a non-String value,
        // getString throws ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, defaultValue);
    }

    public static void setTheme(Context ctx) {
        // Call this before views are inflated, because Android applies a theme only to views
        // created after setTheme.
        String theme = getValueDefaultSharedPreferences(
                ctx,
                ctx.getString(R.string.pref_color_theme_key),
                ctx.getString(R.string.pref_color_theme_default));
        // The constant is on the left, so a null stored value never throws. Matching ignores case,
        // and a null or unrecognised value falls through every branch to the base AppTheme.
        if (Constants.THEME_ORANGE.equalsIgnoreCase(theme)) {
            ctx.setTheme(R.style.AppTheme_orange);
        } else if(Constants.THEME_RED.equalsIgnoreCase(theme)) {
            ctx.setTheme(R.style.AppTheme_red);
        } else if(Constants.THEME_PURPLE.equalsIgnoreCase(theme)) {
            ctx.setTheme(R.style.AppTheme_purple);
        } else if(Constants.THEME_INDIGO.equalsIgnoreCase(theme)) {
            ctx.setTheme(R.style.AppTheme_indigo);
        } else if(Constants.THEME_BLUE.equalsIgnoreCase(theme)) {
            ctx.setTheme(R.style.AppTheme_blue);
        } else if(Constants.THEME_LIME.equalsIgnoreCase(theme)) {
            ctx.setTheme(R.style.AppTheme_lime);
        } else if(Constants.THEME_CYAN.equalsIgnoreCase(theme)) {
            ctx.setTheme(R.style.AppTheme_cyan);
        } else if(Constants.THEME_TEAL.equalsIgnoreCase(theme)) {
            ctx.setTheme(R.style.AppTheme_teal);
        } else if(Constants.THEME_GREEN.equalsIgnoreCase(theme)) {
            ctx.setTheme(R.style.AppTheme_green);
        } else if(Constants.THEME_BROWN.equalsIgnoreCase(theme)) {
            ctx.setTheme(R.style.AppTheme_brown);
        } else {
            ctx.setTheme(R.style.AppTheme);
        }
    }

    /*Close Swipe Refresh*/
    public static void closeSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public static void closeAndDisableSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        // Stops the spinner first, then disables the gesture so the user cannot start a new
        // refresh. Both steps ignore a null layout.
        closeSwipeRefresh(swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    public static void openAppMarket(Activity activity) {
        // Only a store app handles the market scheme. When none is installed, startActivity throws
        // ActivityNotFoundException and the user sees a short toast instead of a crash.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.open_google_play_err_msg),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void openRelateAppMarket(Activity activity) {
        // Unlike openAppMarket, this uses a web URL for the developer page named in resources, so
        // a browser can handle it as well. The same toast covers the case where no app can.
        String url = "https://play.google.com/store/apps/developer?id=" +
                activity.getResources().getString(R.string.market_developer_name);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.open_google_play_err_msg),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
