/*
 * Common logging contract with five tag-and-message levels plus one method for exceptions.
 */
package app.log;

public interface Logger {

	void info(String tag, String message);

	void error(String tag, String message);

	void verbose(String tag, String message);

	void warn(String tag, String message);

	void debug(String tag, String message);

	void logException(String tag, Exception e);
}
