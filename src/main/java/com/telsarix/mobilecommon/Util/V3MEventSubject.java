package com.telsarix.mobilecommon.Util;

/**
 * Source of app events (see V3MEventObserver): observers register per event and are notified
 * with the event's data.
 */
public interface V3MEventSubject {
	/**
	 * Registration is per event, so an observer of two events registers twice.
	 */
	void registerObserverV3MEvent(V3MEventObserver o, int aEvent);

	void unregisterObserverV3MEvent(V3MEventObserver o, int aEvent);

	void notifyV3MEvent(int aEvent, String aData);
}
