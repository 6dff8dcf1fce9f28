/*
 * Gathers app version and Build fields into one Properties object and writes them, with a
 * throwable's stack trace and the recent log, to a new file in the app's crash directory. It is a
 * lazily created singleton, so properties collected by collectDeviceInfo stay in place for the
 * next saveCrashReport.
 */
package com.prirarix.baselib.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.prirarix.baselib.util.LogUtils;
import com.prirarix.baselib.util.SdCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Properties;

public final class CrashReporter {

	private Properties properties;

	private static CrashReporter instance;

	private CrashReporter() {
		properties = new Properties();
	}

	public final static CrashReporter getInstance() {
		if(instance == null)
			instance  = new CrashReporter();
		return instance;
	}

	/**
	 * Adds versionName, where null becomes "not set", and versionCode, then adds every declared
	 * field of Build under its own name as a string. A field that cannot be read is logged and
	 * skipped without stopping the loop.
	 */
	final void collectDeviceInfo(Context ctx) {
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				properties.put("versionName", pi.versionName == null ? "not set" : pi.versionName);
				properties.put("versionCode", String.valueOf(pi.versionCode));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.log("CrashLog", "Error while collect package info", e);
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				// field.get(null) reads static fields.
				properties.put(field.getName(), String.valueOf(field.get(null)));
				LogUtils.log("CrashLog", field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				LogUtils.log("CrashLog", "Error while collect crash info", e);
			}
		}
	}

	/**
	 * Returns the written file's path, or null if any step throws; the failure is logged and
	 * printed, not rethrown.
	 */
	final String saveCrashReport(Throwable th) {
		String reportPath = null;
		FileOutputStream out = null;
		try {
			// The name is crash-, then the current time in milliseconds, then .cr, so each call
			// writes a new file.
			String fileName = "crash-" + System.currentTimeMillis() + ".cr";
			File path = new File(getCrashDirectory());
			if (!path.exists())
				path.mkdirs();
			File file = new File(path, fileName);

			out = new FileOutputStream(new File(path, fileName));
			// The properties block goes first, with an empty comment line; the writer then appends
			// to the same stream after the flush.
			properties.store(out, "");
			out.flush();

			PrintWriter printWriter = new PrintWriter(out);
			printWriter.append("============================ crash call stack ==================================\n");
			printWriter.append(getStackTrace(th));
			printWriter.append("============================  recent adb log ===================================\n");
			printWriter.append(LogUtils.getRecentLog());
			printWriter.close();
			out.close();
			reportPath = file.getPath();
		} catch (Exception e) {
			LogUtils.log("CrashLog", "an error occured while writing report file...", e);
			e.printStackTrace();
		} finally {
			// Closes the stream again when an exception skipped the closes above.
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
		return reportPath;
	}

	/**
	 * Prints th's trace, then prints each cause in the chain in turn, all into one string.
	 */
	private static String getStackTrace(Throwable th) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		th.printStackTrace(printWriter);
		for (Throwable cause = th.getCause(); cause != null; cause = cause.getCause()) {
			cause.printStackTrace(printWriter);
		}
		String result = writer.toString();
		printWriter.close();
		return result;
	}

	/**
	 * The crash folder sits under SdCardUtils.getAppDirectory(), and saveCrashReport creates it if
	 * it is missing.
	 */
	public static String getCrashDirectory() {
		return SdCardUtils.getAppDirectory() + File.separator + "crash";
	}
}
