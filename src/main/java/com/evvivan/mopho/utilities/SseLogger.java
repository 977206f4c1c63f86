/*
 * Writes log messages to logcat and to hourly files in the sselogs folder, all on one background
 * thread. Every static call posts to that thread's Handler. There, dispatchLog filters by the
 * level mask and formats the line, and appendLine writes it, switching to a new file when the hour
 * changes and pruning files older than five days. A narrower level mask can be set until an
 * absolute expiry time, after which all levels are enabled again.
 */
package com.evvivan.mopho.utilities;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.evvivan.mopho.MophoClient;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import org.joda.time.DateTime;

// Provides basic logging and log file management
// Provides method to set expiring log levels
public final class SseLogger extends HandlerThread {
	private static SseLogger instance;
	private DateTime logDate;
	private File logFile;
	private int levelMask;
	private long levelExpiry;
	private boolean timedLevelsActive = false;
	private FileWriter writer;
	private boolean logDisabled = false;
	private Handler handler;

	/**
	 * The first log file is opened on the calling thread. getLooper blocks until the started
	 * thread has a looper, so the Handler exists before the instance is returned.
	 */
	private SseLogger() {
		super("Logger");
		enableLevels(allLevelsMask, -1);
		rotateLogFile();
		start();
		handler = new Handler(getLooper());
	}

	public static synchronized SseLogger getInstance() {
		if (instance == null) {
			instance = new SseLogger();
		}
		return instance;
	}

	/**
	 * Rotates when there is no file yet and logging isn't disabled, or when the hour, day, month
	 * or year differs from when the current file was opened. For example, a message at 14:00 after
	 * one at 13:59 goes to a new file.
	 */
	private void appendLine(String line) {
		if (!logDisabled && (logFile == null || !logFile.exists())) {
			rotateLogFile();
		} else {
			DateTime now = DateTime.now();
			if (logDate == null || now.getHourOfDay() != logDate.getHourOfDay() ||
					now.getDayOfMonth() != logDate.getDayOfMonth() ||
					now.getMonthOfYear() != logDate.getMonthOfYear() ||
					now.getYear() != logDate.getYear())
				rotateLogFile();
		}

		// While logDisabled is set the line is dropped. Otherwise the writer is reused across
		// lines and flushed after each one.
		if (logFile != null && !logDisabled && logFile.exists()) {

			try {
				if (writer == null)
					writer = new FileWriter(logFile, true);
				writer.append(line);
				writer.append("\n");
				writer.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void info(String tag, String message) {
		SseLogger.getInstance().postLog(Log.INFO, tag, message, null);
	}

	public static void logErrorWithCause(String tag, String message, Throwable e) {
		SseLogger.getInstance().postLog(Log.ERROR, tag, message, e);
	}

	public enum LogLevel {
		ERROR(1),
		WARN(2),
		INFO(4),
		DEBUG(8);

		public final int value;

		LogLevel(int value) {
			this.value = value;
		}

		private static LogLevel fromLogcatPriority(int val) {
			switch (val) {
				case Log.DEBUG:
					return LogLevel.DEBUG;
				case Log.ERROR:
					return LogLevel.ERROR;
				case Log.WARN:
					return LogLevel.WARN;
				case Log.INFO:
					return LogLevel.INFO;
			}
			return LogLevel.INFO;
		}

		@Override
		public String toString() {
			return name();
		}
	}

	private boolean isLevelEnabled(LogLevel level) {
		// A timed mask lapses lazily, on the first check after its expiry.
		if (timedLevelsActive && levelExpiry - System.currentTimeMillis() < 0) {
			levelMask = allLevelsMask;
			levelExpiry = -1;
			timedLevelsActive = false;
		}

		// A level passes only if its bit is set. For example, with mask 3 (ERROR|WARN) a DEBUG
		// call gives 3 & 8 = 0 and is dropped.
		return (levelMask & level.value) == level.value;
	}

	public final static int allLevelsMask = LogLevel.ERROR.value + LogLevel.WARN.value + LogLevel.DEBUG.value + LogLevel.INFO.value;

	private void rotateLogFile() {
		try {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ignore) {
				}
				writer = null;
			}

			File logRoot = new File(MophoClient.getAppContext().getExternalFilesDir(null), "/sselogs/");
			if (logRoot.exists() || logRoot.mkdirs()) {
				// Delete logs older than 5 days
				DateTime oldestDateToKept = DateTime.now().withTime(0, 0, 0, 0).minusDays(5);
				File[] oldFiles = logRoot.listFiles();

				if (oldFiles != null && oldFiles.length > 0) {
					for (File f : oldFiles) {
						if (f != null && f.isFile()) {
							try {
								DateTime oldFileDate = new DateTime(f.lastModified()).withTime(0, 0, 0, 0);
								// Both dates are cut to midnight and isAfter is strict, so a file
								// last modified on the cutoff day itself is kept; only files from
								// earlier days are deleted.
								if (oldestDateToKept.isAfter(oldFileDate)) {
									f.delete();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}

				logDate = DateTime.now();
				logFile = new File(logRoot, "Sse_Log_" + logDate.toString("yyyy-MM-dd_HH", Locale.US) + ".log");
				if (!logFile.exists()) {
					//noinspection ResultOfMethodCallIgnored
					logFile.createNewFile();
				}

				if (logFile != null) {
					try {
						if (writer == null)
							writer = new FileWriter(logFile, true);
						writer.append("-------------------------------------------------------------");
						writer.append("\n");
						writer.append("App Version : " + "1.0");
						writer.append("\n");
						writer.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				logDisabled = false;
			}
		} catch (Exception e) {
			// A failure here turns off file writing, but appendLine attempts rotation again later,
			// so a passing failure can recover.
			logDisabled = true;
			e.printStackTrace();
		}
	}

	private void dispatchLog(int priority, String tag, String message, Throwable t) {
		if (!isLevelEnabled(LogLevel.fromLogcatPriority(priority)))
			return;

		String pr = "I";
		switch (LogLevel.fromLogcatPriority(priority)) {
			case ERROR:
				Log.e(tag, message, t);
				pr = "E";
				break;
			case WARN:
				pr = "W";
				Log.w(tag, message, t);
				break;
			case DEBUG:
				// Debug lines reach logcat only when MophoClient.isPointingProd() is true, but
				// they are still written to the file.
				if (MophoClient.isPointingProd())
					Log.d(tag, message, t);
				pr = "D";
				break;
			case INFO:
			default:
				Log.i(tag, message, t);
				pr = "I";
				break;
		}

		final StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append(DateTime.now().toString("yyyy-MM-dd HH:mm:ss:SSS"));
		builder.append("]");
		builder.append("[");
		builder.append(pr);
		builder.append("]");
		builder.append("[");
		builder.append(tag);
		builder.append("] ");
		builder.append(message);
		if (t != null) {
			builder.append("\n");
			builder.append(Log.getStackTraceString(t));
		}
		appendLine(builder.toString());
	}

	public static void debug(String tag, String message) {
		SseLogger.getInstance().postLog(Log.DEBUG, tag, message, null);
	}

	public static void error(String tag, String message) {
		SseLogger.getInstance().postLog(Log.ERROR, tag, message, null);
	}

	/**
	 * timeoutMillis is an absolute epoch time, not a duration. The given mask takes effect only if
	 * that time is positive and not yet past; otherwise the mask is reset to all levels.
	 */
	public void enableLevels(int levelMask, long timeoutMillis) {
		this.levelMask = levelMask;
		levelExpiry = timeoutMillis;
		if (levelExpiry > 0 && levelExpiry - System.currentTimeMillis() >= 0) {
			timedLevelsActive = true;
		} else {
			this.levelMask = allLevelsMask;
			levelExpiry = -1;
			timedLevelsActive = false;
		}
	}

	/**
	 * Callers never wait on file I/O, and messages run in posting order. Exceptions and
	 * out-of-memory errors are caught so they cannot stop the logger thread.
	 */
	public void postLog(final int level, final String tag, final String msg, final Throwable t) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					dispatchLog(level, tag, msg, t);
				} catch (Exception ie) {
					ie.printStackTrace();
				} catch (OutOfMemoryError e) {
					System.out.println("Received out of memory while processing logs.");
				}
			}
		});
	}
}
