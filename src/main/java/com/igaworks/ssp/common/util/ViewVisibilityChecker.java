/*
 * Watches one view and calls back once after at least a required percentage of it has stayed
 * visible for a required time. Scroll and global layout events run checkVisibility. When the
 * percentage first reaches the threshold, it starts a delayed check on the shared main-thread
 * handler, and it cancels that check when the percentage drops below. When the delay expires the
 * runnable measures again and, if the condition still holds, marks the checker tracked, invokes
 * the callback and detaches. startMonitoring must be called to attach the listeners, and once
 * tracked the checker cannot be restarted.
 */
package com.igaworks.ssp.common.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.igaworks.ssp.VisibleAreaCalculator;
import com.igaworks.ssp.common.util.log.APSSPLogger;

import java.lang.ref.WeakReference;

public class ViewVisibilityChecker implements ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener {

	public interface VisibilityCallback {
		void onVisibilityConditionMet(View view, int eventTrackingType, int requiredAreaPercent);
	}

	/**
	 * Weak so a watched view can be collected; a cleared reference makes the next check stop
	 * monitoring.
	 */
	private final WeakReference<View> viewRef;
	private final int requiredAreaPercent;
	private final long requiredDurationMs;
	private final int eventTrackingType;
	private final VisibilityCallback callback;

	/**
	 * Zero means no timer is pending; any other value marks that the delayed check has been
	 * posted.
	 */
	private long visibilityStartTime = 0;
	private boolean isTracked = false;

	/**
	 * Shared by all checkers and bound to the main looper, so the duration check runs on the UI
	 * thread.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private ViewTreeObserver registeredObserver;

	public ViewVisibilityChecker(View view, int areaPercent, long durationMs, int eventTrackingType, VisibilityCallback callback) {
		this.viewRef = new WeakReference<>(view);
		this.requiredAreaPercent = areaPercent;
		this.requiredDurationMs = durationMs;
		this.eventTrackingType = eventTrackingType;
		this.callback = callback;
	}

	private int calculateVisiblePercentage(View view) {
		return VisibleAreaCalculator.getVisiblePercentage(view);
	}

	// 타이머 검사용 Runnable
	private final Runnable durationCheckRunnable = new Runnable() {
		@Override
		public void run() {
			try{
				View targetView = viewRef.get();
				// Visibility is sampled when the timer starts and here at its end; a dip in
				// between with no scroll or layout event is not seen.
				if (targetView != null && calculateVisiblePercentage(targetView) >= requiredAreaPercent) {
					isTracked = true;
					if (callback != null) {
						callback.onVisibilityConditionMet(targetView, eventTrackingType, requiredAreaPercent);
					}
					stopMonitoring();
				} else {
					// 대기 시간 내에 면적 조건이 깨졌다면 타이머 초기화
					resetTimer();
				}
			} catch (Exception ex) {
				APSSPLogger.exception(Thread.currentThread(), ex);
			}

		}
	};

	/**
	 * 면적 조건이 유지되고 있는지 확인 (Scroll/Layout 리스너에서 호출)
	 * 조건이 깨질 경우 타이머 리셋
	 */
	private void checkVisibility() {
		try{
			View targetView = viewRef.get();
			if (targetView == null || isTracked) {
				stopMonitoring();
				return;
			}

			int currentPercent = calculateVisiblePercentage(targetView);
			boolean isConditionMet = currentPercent >= requiredAreaPercent;

			if (isConditionMet) {
				// Repeated events while the condition holds keep the first start, so continued
				// scrolling does not push the deadline back.
				if (visibilityStartTime == 0) {
					visibilityStartTime = System.currentTimeMillis();
					sHandler.postDelayed(durationCheckRunnable, requiredDurationMs);
				}
			} else {
				// 면적 조건이 깨지면 시작 시각과 Runnable을 모두 리셋 (스크롤 튕김 시 카운팅 초기화)
				resetTimer();
			}
		} catch (Exception ex) {
			APSSPLogger.exception(Thread.currentThread(), ex);
		}

	}

	private void resetTimer() {
		visibilityStartTime = 0;
		sHandler.removeCallbacks(durationCheckRunnable);
	}

	// 리스너 해제
	private void removeFrom(ViewTreeObserver vto) {
		try {
			if (vto != null && vto.isAlive()) {
				vto.removeOnScrollChangedListener(this);
				vto.removeOnGlobalLayoutListener(this);
			}
		} catch (Exception ex) {
			APSSPLogger.exception(Thread.currentThread(), ex);
		}

	}

	public void startMonitoring() {
		try {
			View targetView = viewRef.get();
			// Without a callback there is nothing to report, so monitoring never starts.
			if (targetView == null || callback == null || isTracked) {
				return;
			}

			// ViewTreeObserver 생존(isAlive) 확인 후 등록
			ViewTreeObserver vto = targetView.getViewTreeObserver();
			if (vto != null && vto.isAlive()) {
				// 만약 기존에 붙어있던 감시자가 있는데, 새로 잡은 감시자가 다르다면 기존 것은 떼어내기
				if (registeredObserver != null && registeredObserver != vto) {
					removeFrom(registeredObserver);
				}

				vto.addOnScrollChangedListener(this);
				vto.addOnGlobalLayoutListener(this);
				registeredObserver = vto; // 등록한 observer 보관
			}
			// Checking at once lets a view that is already visible start its timer without waiting
			// for a scroll or layout event.
			checkVisibility();
		} catch (Exception ex) {
			APSSPLogger.exception(Thread.currentThread(), ex);
		}

	}

	/**
	 * 리스너 및 타이머 해제
	 */
	public void stopMonitoring() {
		try {
			sHandler.removeCallbacks(durationCheckRunnable);

			// 보관해둔 observer와 현재 observer 모두 안전하게 제거 (누수 방지)
			removeFrom(registeredObserver);
			registeredObserver = null;

			View targetView = viewRef.get();
			if (targetView != null) {
				// The view may now return a different observer than the stored one, so both are
				// detached.
				removeFrom(targetView.getViewTreeObserver());
			}
		} catch (Exception ex) {
			APSSPLogger.exception(Thread.currentThread(), ex);
		} finally {
			// Clearing in finally ensures a later startMonitoring can post a fresh timer even if
			// detaching failed.
			visibilityStartTime = 0;
		}

	}

	@Override
	public void onScrollChanged() {
		// 스크롤 중 발생하는 이벤트를 여기서 핸들링
		checkVisibility();
	}

	@Override
	public void onGlobalLayout() {
		// 레이아웃 변경 시 발생
		checkVisibility();
	}

	public int getEventTrackingType() { return eventTrackingType; }
	public int getRequiredAreaPercent() { return requiredAreaPercent; }
	public long getRequiredDurationMs() {
		return requiredDurationMs;
	}
	public boolean isTracked() { return isTracked; }
}
