package fenronor.pd.service;

/**
 * One entry of the logging settings list given to {@link NotificationLogManager#setSettings}:
 * the log type it switches on.
 */
public class ServiceLoggingSettings {

	public enum LogType {
		GENERAL,
		ALGORITHM_STATE_CHANGE,
		WIFI_STATE_CHANGE,
		HALF,
		ACCELEROMETER,
		NOTIFICATIONS,
		SERVER_MESSAGES,
		Internal
	}

	private final LogType logType;

	public ServiceLoggingSettings(LogType logType) {
		this.logType = logType;
	}

	public LogType getLogType() {
		return logType;
	}
}
