/*
 * Keeps a process-wide registry of ViewVisibilityChecker instances per view and starts or stops
 * their monitoring. Both registerView overloads first replace an existing checker on the same view
 * that matches the new one. They then store the new checker in the view's list and start it, all
 * under a lock on the map. unregisterView and clearAll stop checkers before dropping them. The map
 * holds views weakly, so an entry can disappear once its view is no longer otherwise referenced.
 */
package com.igaworks.ssp.common.util;

import android.view.View;

import com.igaworks.ssp.common.util.log.APSSPLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewAbilityService {

	public static class ImpressionTrackingEventType {
		public static int Type1 = 1;
		public static int Type2 = 2;
		public static int Custom = 0;
	}

	/**
	 * Also the lock for every access; several checkers can share one view when they differ in type
	 * or in area and duration.
	 */
	private final Map<View, List<ViewVisibilityChecker>> trackingViews = new WeakHashMap<>();

	private static volatile ViewAbilityService instance;

	private ViewAbilityService() { }

	/**
	 * Double-checked locking; the volatile field makes the constructed instance visible to other
	 * threads before they skip the lock.
	 */
	public static ViewAbilityService getInstance() {
		if (instance == null) {
			synchronized (ViewAbilityService.class) {
				if (instance == null) {
					instance = new ViewAbilityService();
				}
			}
		}
		return instance;
	}

	public void clearAll() {
		synchronized (trackingViews) {
			APSSPLogger.i(Thread.currentThread(), "ViewAbilityService clearAll");
			// Each checker detaches its listeners and pending timer before the map is emptied.
			for (View view : trackingViews.keySet()) {
				List<ViewVisibilityChecker> checkers = trackingViews.get(view);
				if (checkers != null) {
					for (ViewVisibilityChecker checker : checkers) {
						checker.stopMonitoring();
					}
				}
			}
			trackingViews.clear();
		}
	}

	public void registerView(String pid, View view, int eventTrackingType, ViewVisibilityChecker.VisibilityCallback callback) {
		APSSPLogger.i(pid, Thread.currentThread(), "ViewAbilityService registerView eventTrackingType : " + eventTrackingType);
		if (view == null) return;

		int threshold;
		long duration;

		// Type1 needs 1 percent visible for 10 ms and Type2 needs 50 percent for 1000 ms; Custom
		// and unknown types register nothing.
		if (eventTrackingType == ImpressionTrackingEventType.Type1) {
			threshold = 1;
			duration = 10;
		} else if (eventTrackingType == ImpressionTrackingEventType.Type2) {
			threshold = 50;
			duration = 1000;
		} else {
			return;
		}

		synchronized (trackingViews) {
			try{
				List<ViewVisibilityChecker> checkers = trackingViews.get(view);
				if (checkers != null) {
					Iterator<ViewVisibilityChecker> it = checkers.iterator();
					while (it.hasNext()) {
						ViewVisibilityChecker checker = it.next();
						// Only the first checker with the same type is replaced; the log notes
						// when it had not fired yet, since its elapsed timing is lost.
						if (checker != null && checker.getEventTrackingType() == eventTrackingType) {
							if (!checker.isTracked()) {
								APSSPLogger.i(pid, Thread.currentThread(), "ViewAbilityService: Active tracker reset due to duplicate registration.");
							}
							checker.stopMonitoring();
							it.remove();
							break;
						}
					}
				} else {
					checkers = new ArrayList<>();
					trackingViews.put(view, checkers);
				}

				ViewVisibilityChecker checker = new ViewVisibilityChecker(view, threshold, duration, eventTrackingType, callback);
				checkers.add(checker);
				checker.startMonitoring();
			} catch (Exception ex) {
				APSSPLogger.exception(Thread.currentThread(), ex);
			}
		}
	}

	public void unregisterView(String pid, View view) {
		APSSPLogger.i(pid, Thread.currentThread(), "ViewAbilityService unregisterView");
		if (view == null) return;
		synchronized (trackingViews) {
			try{
				// Stops every checker for the view, whether or not it has already fired.
				List<ViewVisibilityChecker> checkers = trackingViews.remove(view);
				if (checkers != null && !checkers.isEmpty()) {
					for (ViewVisibilityChecker checker : checkers) {
						checker.stopMonitoring();
					}
					checkers.clear();
				}
			} catch (Exception ex) {
				APSSPLogger.exception(Thread.currentThread(), ex);
			}
		}
	}

	/**
	 * Duplicates are found by area and duration regardless of type, so a call with 50 and 1000
	 * also replaces a Type2 checker on that view.
	 */
	public void registerView(String pid, View view, int areaPercent, long durationMs, ViewVisibilityChecker.VisibilityCallback callback) {
		APSSPLogger.i(pid, Thread.currentThread(), "ViewAbilityService registerView");
		if (view == null) return;

		synchronized (trackingViews) {
			try{
				List<ViewVisibilityChecker> checkers = trackingViews.get(view);
				if (checkers != null) {
					Iterator<ViewVisibilityChecker> it = checkers.iterator();
					while (it.hasNext()) {
						ViewVisibilityChecker checker = it.next();
						if (checker != null && checker.getRequiredAreaPercent() == areaPercent && checker.getRequiredDurationMs() == durationMs) {
							if (!checker.isTracked()) {
								APSSPLogger.i(pid, Thread.currentThread(), "ViewAbilityService: Active tracker reset due to duplicate registration.");
							}
							checker.stopMonitoring();
							it.remove();
							break;
						}
					}
				} else {
					checkers = new ArrayList<>();
					trackingViews.put(view, checkers);
				}

				ViewVisibilityChecker checker = new ViewVisibilityChecker(view, areaPercent, durationMs, ImpressionTrackingEventType.Custom, callback);
				checkers.add(checker);
				checker.startMonitoring();
			} catch (Exception ex) {
				APSSPLogger.exception(Thread.currentThread(), ex);
			}

		}
	}

}
