/*
 * Keeps the updater handed to wait; close dismisses the progress dialog if one is set, then calls
 * that updater's update to refresh its view.
 */
package com.garbetra.cgm;

import android.app.ProgressDialog;
import android.content.Context;

public class Waiter {
	ProgressDialog mPdialog=null;
	UIUpdater mUpdater=null;
	
	public void wait(Context context,UIUpdater updater) {
		wait(context,updater, 50*1000);
	}
	public void wait (Context context,final UIUpdater updater,int maxWaitTime)  {
		mUpdater=updater;
	}
	public void close() {
		if (mPdialog!=null) {
			mPdialog.dismiss();
		}
		if (mUpdater!=null) {
			mUpdater.update();
		}
	}
}
