/*
 * Android network helpers: one reports whether the active network is connected or still
 * connecting, and the other builds and shows an alert telling the user no network is available,
 * with a single OK button that dismisses it.
 */
package com.obvavia.cventconnect.photoflair.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PfConnectionUtils {

	public static boolean isConnected(Context context) {
		
		// Check network connection status
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// No active network yields null, which counts as disconnected.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo == null) {
			return false;
		}

		// A network that is still connecting already counts as connected.
		return netInfo.isConnectedOrConnecting();

	}
	
	public static void showNoConnectionDialog(Context context) {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle("No Network Available");

		alertDialog.setMessage("It appears you are not connected to a network. Please check your network settings and try again.");

		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});
		
		if (!alertDialog.isShowing()) {
		
			alertDialog.show();

		}

	}
	
}
