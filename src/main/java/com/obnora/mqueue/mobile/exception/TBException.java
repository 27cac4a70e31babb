/*
 * Handles uncaught exceptions by logging the SDK level, device model, exception text and full
 * stack trace as one warning tagged "exection", then killing its own process.
 */
package com.obnora.mqueue.mobile.exception;

import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class TBException implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringBuilder exception = new StringBuilder();
		// Each part ends in a tab, so the fields in the logged message stay tab-separated.
		String version = String.valueOf(Build.VERSION.SDK_INT) + "	";
		String model = String.valueOf(Build.MODEL) + "	";
		String tostring = ex.toString() + "	";
		exception.append(tostring);
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		String result = writer.toString();
		exception.append(result);
		Log.w("exection",
				"Version code is " + version + "Model is " + model + exception.toString());
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
