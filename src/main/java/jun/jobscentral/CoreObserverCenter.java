/*
 * Keeps a registry that maps a notification name to a set of observers, and calls each observer
 * registered under a name when that name is notified. Registration creates a name's set the first
 * time it is used, and because sets are used, registering the same observer twice under one name
 * still gives a single call. Notification passes the name and an optional Error to every
 * observer's receivedNotification.
 */
package jun.jobscentral;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import jun.tools.ui.MyCoreObserver;

public class CoreObserverCenter {
	
	static final String KeyUpdatedFavorites  = "UpdatedFavourites";
	static final String KeyUpdatedUserAccount  = "UpdatedUserAccount";
	static final String KeyUpdatedSystemVar  = "UpdatedSystemVar";
	static final String KeyForceRebuild  = "ForceRebuild";
	
	static final String KeyChangeLocation  = "ChangeLocation";
	
	/**
	 * Public and mutable, so callers can change it directly. Sets emptied by removeObserver stay
	 * in the map; notifying such a name then loops over nothing.
	 */
	public HashMap<String, HashSet<MyCoreObserver>> observers = new HashMap<String, HashSet<MyCoreObserver>>();
	
	
	public CoreObserverCenter() {
		super();
	}
	
	public void reset() {
		observers.clear();
	}
	
	public void removeAllObserver(String name) {
		observers.remove(name);
	}
	/**
	 * Walks every registered name and drops the observer from each set; the names themselves
	 * remain as keys.
	 */
	public void removeObserver(MyCoreObserver observer) {
		for (String name : observers.keySet()) {
			HashSet<MyCoreObserver> values = observers.get(name);
			values.remove(observer);
		}
	}
	public void removeObserver(String name, MyCoreObserver observer) {
		if (observers.containsKey(name)) {
			HashSet<MyCoreObserver> values = observers.get(name);
			values.remove(observer);
		}
	}
	
	public void addObserver(Collection<String> names, MyCoreObserver observer) {
		for (String name : names) {
			HashSet<MyCoreObserver> values;
			if (observers.containsKey(name)) {
				values = observers.get(name);
			} else {
				values = new HashSet<MyCoreObserver>();
				observers.put(name, values);
			}
			values.add(observer);
		}
	}
	
	public void addObserver(String name, MyCoreObserver observer) {
		HashSet<MyCoreObserver> values;
		if (observers.containsKey(name)) {
			values = observers.get(name);
		} else {
			values = new HashSet<MyCoreObserver>();
			observers.put(name, values);
		}
		values.add(observer);
	}
	
	
	/**
	 * An unknown name returns without calling anything. Observers are called in HashSet iteration
	 * order, so no call order is guaranteed.
	 */
	public void notifyObservers(String name, Error error) {
		if (observers.containsKey(name)) {
			// A copy: an observer may add or remove observers while it is notified.
			HashSet<MyCoreObserver> values = new HashSet<MyCoreObserver>(observers.get(name));
			for (MyCoreObserver observer : values) {
				observer.receivedNotification(name, error);
			}
		} else return;
	}

}
