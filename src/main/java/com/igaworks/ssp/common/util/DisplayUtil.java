/*
 * Converts dp values to pixels, reads display and system bar sizes, and resizes views against a
 * 720 by 1280 design grid. initScale reads the default display size once and, depending on
 * orientation, divides it by the grid to fill the shared widthScale and heightScale. setViewSize
 * calls initScale lazily on first use and multiplies requested sizes by those scales.
 * setStandardScale copies one of the two scales into standardScale at call time, so it reflects
 * the device only when called after initScale has run; before that it copies the default of 1.
 */
package com.igaworks.ssp.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.igaworks.ssp.common.util.log.APSSPLogger;

public class DisplayUtil {

	/**
	 * Raw default-display size in pixels captured by initScale; typeVertical and typeHorizontal
	 * divide these by the guide sizes.
	 */
	private static int displayWidth;
	private static int displayHeight;
	public static final int USING_WIDTH_SCALE = 1;
	public static final int USING_HEIGHT_SCALE = 2;
	/**
	 * Same values as the platform ViewGroup.LayoutParams constants, so setViewSize passes them
	 * through unscaled.
	 */
	public static final int WRAP_CONTENT = -2;
	public static final int MATCH_PARENT = -1;

	/**
	 * Design grid in pixels: 720 wide and 1280 high in portrait, swapped by typeHorizontal in
	 * landscape.
	 */
	private static double guideWidthScale = 720;
	private static double guideHeightScale = 1280;

	private static double widthScale = 1, heightScale = 1;

	private static double standardScale = 1;

	/**
	 * Set only when initScale finishes its outer try; if that fails it stays false and the next
	 * setViewSize tries again.
	 */
	private static boolean isInit = false;

	public static float DpToPx(Context c, Float Dp) {

		Resources r = c.getResources();
		float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, Dp, r.getDisplayMetrics());
		return px;

	}

	public static int getDialogStyle(Context context) {
		try {
			// A context that is not an Activity throws ClassCastException here, which falls
			// through to the non-fullscreen theme.
			if ((((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
			} else {
				return android.R.style.Theme_Translucent_NoTitleBar;
			}
		} catch (Exception ex) {
			return android.R.style.Theme_Translucent_NoTitleBar;
		}
	}

	public static int getDisplayHeight(Context context) {

		// Stays 0 when the window service or display cannot be read.
		int currentHeight = 0;

		try {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			Point size = new Point();
			display.getSize(size);

			currentHeight = size.y;

		} catch (Exception ex) {
			APSSPLogger.exception(Thread.currentThread(), ex);
		}

		return currentHeight;
	}

	public static int getDisplayWidth(Context context) {

		int currentWidth = 0;
		try {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			currentWidth = size.x;
		} catch (Exception ex) {
			APSSPLogger.exception(Thread.currentThread(), ex);
		}

		return currentWidth;
	}

	public static double getHeightScale() {

		return heightScale;
	}

	public static int getNavigationBarHeight(Context context) {

		try {

			boolean hasMenuKey = ViewConfiguration.get(context)
					.hasPermanentMenuKey();
			int id = context.getResources().getIdentifier(
					"navigation_bar_height", "dimen", "android");
			// No height is reported when the device has a hardware menu key or the platform
			// dimension is missing; any failure also gives 0.
			if (id > 0 && !hasMenuKey) {
				return context.getResources().getDimensionPixelSize(id);
			}

			return 0;
		} catch (Exception ex) {
			return 0;
		}

	}

	public static int getStatusBarHeight(Context context) {

		try {

			int id = context.getResources().getIdentifier("status_bar_height",
					"dimen", "android");
			if (id > 0) {
				return context.getResources().getDimensionPixelSize(id);
			}

			return 0;
		} catch (Exception ex) {
			return 0;
		}

	}

	public static double getWidthScale() {

		return widthScale;
	}

	public static void initScale(Context context) {
		try {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			DisplayUtil.displayWidth = size.x;
			DisplayUtil.displayHeight = size.y;

			try {
				Configuration config = context.getResources()
						.getConfiguration();
				// Any orientation other than portrait, including an undefined one, uses the
				// landscape grid; a failure reading the configuration falls back to portrait.
				if (config != null
						&& config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					typeVertical();
				} else {
					typeHorizontal();
				}
			} catch (Exception e) {
				typeVertical();
			}
			isInit = true;
		} catch (Exception ex) {
			APSSPLogger.exception(Thread.currentThread(), ex);
		}

	}

	private static void typeVertical() {
		// Example: a 1080 by 1920 portrait display gives widthScale 1080/720 = 1.5 and heightScale
		// 1920/1280 = 1.5.
		widthScale = DisplayUtil.displayWidth / guideWidthScale;
		heightScale = DisplayUtil.displayHeight / guideHeightScale;
	}

	private static void typeHorizontal() {
		// Example: a 1920 by 1080 landscape display gives widthScale 1920/1280 = 1.5 and
		// heightScale 1080/720 = 1.5.
		widthScale = DisplayUtil.displayWidth / guideHeightScale;
		heightScale = DisplayUtil.displayHeight / guideWidthScale;
	}

	public static boolean isLandscapeMode(Context context) {

		WindowManager localWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = localWindowManager.getDefaultDisplay();
		int rotation = display.getRotation();
		return (rotation == Surface.ROTATION_90)
				|| (rotation == Surface.ROTATION_270);
	}

	public static void setStandardScale(int expression) {
		// Any value other than USING_HEIGHT_SCALE selects the width scale.
		if (expression == USING_HEIGHT_SCALE) {
			standardScale = heightScale;
		} else {
			standardScale = widthScale;
		} 
	}

	/**
	 * Writes into the view's existing layout params without calling requestLayout, so the view
	 * must already have params. Each dimension is scaled by standardScale when its flag is true,
	 * otherwise by its own axis scale; the int cast truncates, so 101 at scale 1.5 gives 151.
	 */
	public static void setViewSize(View view, float width, float height, boolean is_width_using_std_scale,
			boolean is_height_using_std_scale) {

		if (!isInit) {
			initScale(view.getContext());
		}

		// WRAP_CONTENT and MATCH_PARENT are compared against the float input and stored unchanged.
		if(height == WRAP_CONTENT || height == MATCH_PARENT){
			view.getLayoutParams().height = (int) height;
		}else if(is_height_using_std_scale){
			view.getLayoutParams().height = (int) (height * standardScale);
		}else{
			view.getLayoutParams().height = (int) (height * getHeightScale());
		}

		if(width == WRAP_CONTENT || width == MATCH_PARENT){
			view.getLayoutParams().width = (int) width;
		}else if(is_width_using_std_scale){
			view.getLayoutParams().width = (int) (width * standardScale);
		}else{
			view.getLayoutParams().width = (int) (width * getWidthScale());
		}

	}

	/**
	 * Convert Dp to Pixel
	 */

	public static int DpToPxInt(Context c, int Dp) {
		Resources r = c.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Dp,
				r.getDisplayMetrics());
	}

	public static float DpToPxInt(Context c, Float Dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Dp,
				c.getResources().getDisplayMetrics());
	}

	/**
	 * Truncates toward zero, so 1.5 dp at density 2.625 becomes 3 px from 3.9375.
	 */
	public static int DpToPxFloat(Context c, float Dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Dp,
				c.getResources().getDisplayMetrics());
	}
}
