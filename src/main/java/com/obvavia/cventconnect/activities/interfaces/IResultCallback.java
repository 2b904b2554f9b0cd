/*
 * Receives a sub-activity's result intent on success or on cancellation.
 */
package com.obvavia.cventconnect.activities.interfaces;

import android.content.Intent;

public interface IResultCallback {
	public void resultOk(Intent data);
	public void resultCancel(Intent data);
}
