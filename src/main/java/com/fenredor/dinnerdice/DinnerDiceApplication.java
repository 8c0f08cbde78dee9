/*
 * Lazily builds one tracker per AppTracker key and keeps it in trackers; getTracker is
 * synchronized so concurrent first calls create only one.
 */
package com.fenredor.dinnerdice;

import android.app.Application;

import com.google.android.gms.a.d;

import java.util.HashMap;

public class DinnerDiceApplication extends Application
{
	public enum AppTracker {APP_TRACKER}

	private HashMap<AppTracker, d> trackers = new HashMap<>();

	/**
	 * Provides access to the application's analytics trackers.
	 * @param trackerId
	 */
	synchronized d getTracker(AppTracker trackerId) {
		if(!trackers.containsKey(trackerId)){
			com.google.android.gms.a.a_2 analytics = com.google.android.gms.a.a_2.a(this);

			d tracker = null;
			if(trackerId == AppTracker.APP_TRACKER) {
				tracker = analytics.a("UA-00000000-0");
			}

			// A null tracker is stored too, so that key is never retried.
			trackers.put(trackerId, tracker);
		}
		return trackers.get(trackerId);
	}
}
