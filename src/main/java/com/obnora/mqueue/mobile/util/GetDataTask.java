/*
 * Waits about 100 ms on a background thread, then posts the supplied Runnable to the supplied
 * Handler once the task completes on the UI thread.
 */
package com.obnora.mqueue.mobile.util;

import android.os.AsyncTask;
import android.os.Handler;

public class GetDataTask extends AsyncTask<Void, Void, String[]> {
	Runnable run;
	private Handler mHandler;

	public GetDataTask(Runnable run, Handler mHandler) {
		this.run = run;
		this.mHandler = mHandler;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(String[] result) {
		mHandler.post(run);
		super.onPostExecute(result);
	}
}
