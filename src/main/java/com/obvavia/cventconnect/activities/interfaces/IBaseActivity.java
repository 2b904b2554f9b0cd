/*
 * Starts a sub-activity by intent or by class, reporting the outcome to an IResultCallback.
 */
package com.obvavia.cventconnect.activities.interfaces;

import android.content.Intent;

public interface IBaseActivity {
	public void launchSubActivity(Intent intent, IResultCallback c);

	public void launchSubActivity(Class c, IResultCallback cb);
}
