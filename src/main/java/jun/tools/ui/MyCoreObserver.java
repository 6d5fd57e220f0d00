/*
 * Callback contract that hands an observer a text message together with an Error.
 */
package jun.tools.ui;

public interface MyCoreObserver {

	void receivedNotification(String message, Error error);
}
