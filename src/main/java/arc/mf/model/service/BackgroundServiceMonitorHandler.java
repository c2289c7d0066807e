/*
 * Callback invoked with a background service after a check of that service.
 */
package arc.mf.model.service;

public interface BackgroundServiceMonitorHandler {
	void checked(BackgroundService bs) throws Throwable;
}
