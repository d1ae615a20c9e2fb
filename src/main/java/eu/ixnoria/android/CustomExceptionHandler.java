package eu.ixnoria.android;

import android.app.Activity;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Default uncaught-exception handler: writes the stack trace to a file in localPath, posts it to
 * url (its host replaced by the system property "tgws.base" when set), then passes the exception to
 * the handler that was the default before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler defaultHandler;
	private final String localPath;
	private final String url;
	private final String version;

	public CustomExceptionHandler(Activity activity, String localPath, String url) {
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.localPath = localPath;
		this.url = url;
		String v = "?";
		try {
			v = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		this.version = activity.getPackageName() + " " + v;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		StringWriter trace = new StringWriter();
		PrintWriter printer = new PrintWriter(trace);
		printer.println(version + ", " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
		e.printStackTrace(printer);
		printer.close();
		final String stacktrace = trace.toString();
		final String filename = System.currentTimeMillis() + ".stacktrace";
		try {
			new File(localPath).mkdirs();
			FileWriter writer = new FileWriter(new File(localPath, filename));
			writer.write(stacktrace);
			writer.close();
		} catch (Exception ex) {
		}
		// Network use is not allowed on the main thread, so the upload gets its own thread.
		Thread upload = new Thread() {
			@Override public void run() {
				try {
					String target = url;
					String base = System.getProperty("tgws.base");
					if (base != null && !base.isEmpty())
						target = base + new URL(url).getFile();
					HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(("filename=" + URLEncoder.encode(filename, "UTF-8") + "&stacktrace=" + URLEncoder.encode(stacktrace, "UTF-8")).getBytes("UTF-8"));
					out.close();
					connection.getResponseCode();
					connection.disconnect();
				} catch (Exception ex) {
				}
			}
		};
		upload.start();
		try {
			upload.join(20000);
		} catch (InterruptedException ex) {
		}
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, e);
	}
}
