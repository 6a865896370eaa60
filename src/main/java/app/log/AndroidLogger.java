/*
 * Implements Logger by routing each level to the matching android.util.Log call, passing the tag
 * and message through unchanged.
 */
package app.log;

import android.util.Log;

public class AndroidLogger implements Logger {
	@Override
	public void info(String tag, String message) {
		Log.i(tag, message);
	}

	@Override
	public void error(String tag, String message) {
		Log.e(tag, message);
	}

	@Override
	public void verbose(String tag, String message) {
		Log.v(tag, message);
	}

	@Override
	public void warn(String tag, String message) {
		Log.w(tag, message);
	}

	@Override
	public void debug(String tag, String message) {
		Log.d(tag, message);
	}

	@Override
	public void logException(String tag, Exception e) {
		// The tag is not used here. The stack trace goes to standard error rather than through
		// Log.
		e.printStackTrace();
	}
}
