/*
 * Shows and hides persistent snackbars about network problems through one shared instance. Each
 * show method builds a new bar on the activity's content view, stores it in mSnackBar and shows
 * it. Because of this, hideSnackBar dismisses only the most recently shown bar. If the content
 * view or the bar's text view is missing, the resulting NullPointerException is caught and
 * printed, and no bar is shown.
 */
package com.selderio.currencyconverter.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.selderio.core.utils.BaseAppUtils;
import com.selderio.currencyconverter.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarUtils {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static SnackBarUtils mInstance = null;
    /**
     * Holds only the latest bar; building a new one drops the reference to the previous one
     * without dismissing it.
     */
    private Snackbar mSnackBar;

    private SnackBarUtils() {
    }

    public static SnackBarUtils getInstance() {
        if(mInstance == null) {
            mInstance = new SnackBarUtils();
        }

        return mInstance;
    }

    public void hideSnackBar() {
        if (mSnackBar != null) {
            mSnackBar.dismiss();
        }
    }

    public void showInternetDisconnected(final Activity activity) {
        try {
            // LENGTH_INDEFINITE keeps the bar on screen until it is dismissed by code or by its
            // action.
            mSnackBar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.msg_no_network_connection, Snackbar.LENGTH_INDEFINITE);
            mSnackBar.setAction(R.string.btn_snack_setting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSnackBar.dismiss();
                    activity.startActivity(
                            new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
            });
            mSnackBar.setActionTextColor(Color.RED);
            // If the text view is not found, setTextColor throws. The catch below then skips
            // show(), so nothing appears.
            TextView tvMsg = mSnackBar.getView().findViewById(R.id.snackbar_text);
            tvMsg.setTextColor(Color.YELLOW);
            mSnackBar.show();
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void showOfflineData(final Activity activity) {
        try {
            mSnackBar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.msg_offline_data, Snackbar.LENGTH_INDEFINITE);
            mSnackBar.setAction(R.string.btn_snack_setting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSnackBar.dismiss();
                    // Hands opening the settings to BaseAppUtils, whereas the disconnected bar
                    // starts the Wi-Fi settings screen itself.
                    BaseAppUtils.gotoWifiSetting(activity);
                }
            });
            mSnackBar.setActionTextColor(Color.RED);
            TextView tvMsg = mSnackBar.getView().findViewById(R.id.snackbar_text);
            tvMsg.setTextColor(Color.WHITE);
            mSnackBar.show();
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
    }
}
