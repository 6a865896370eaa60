/*
 * Static logging delegate. Any Logger can be installed with setLogger, and each instance method
 * forwards to whatever getLogger returns at the moment of the call.
 */
package app.log;

public class LogFacade implements
        Logger {

	public static final String TAG = "Logger";

	private static Logger logger;

	private LogFacade() {

	}

	public static Logger getLogger() {
		// Lazy default: when no logger has been set, the first call creates an AndroidLogger.
		// Passing null to setLogger makes the next call create a fresh one.
		if (logger == null) {
			logger = new AndroidLogger();
		}
		return logger;
	}

	public static void setLogger(Logger l) {
		logger = l;
	}

	@Override
	public void debug(String tag, String message) {
		getLogger().debug(tag, message);
	}

	@Override
	public void info(String tag, String message) {
		getLogger().info(tag, message);
	}

	@Override
	public void error(String tag, String message) {
		getLogger().error(tag, message);
	}

	@Override
	public void verbose(String tag, String message) {
		getLogger().verbose(tag, message);
	}

	@Override
	public void warn(String tag, String message) {
		getLogger().warn(tag, message);
	}

	@Override
	public void logException(String tag, Exception e) {
		getLogger().logException(tag, e);
	}
}
