/*
 * Sets the status bar colour on API 21 and above. On API 23 and above it also switches the icon
 * shade by toggling the light-status-bar flag.
 */
package com.pelvoria.chekuang.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色与图标模式
 */
public class StatusBarUtil {

	/**
	 * @param activity  所在界面，为 null 时不处理
	 * @param lightMode true 为浅色状态栏（深色图标），false 为深色状态栏（浅色图标）
	 * @param colorRes  状态栏颜色资源
	 */
	public static void setStatusBarMode(Activity activity, boolean lightMode, int colorRes) {
		if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = activity.getWindow();
		// Translucent status has to be cleared and system bar backgrounds drawn, or
		// setStatusBarColor has no visible effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(activity.getResources().getColor(colorRes));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decorView = window.getDecorView();
			// The current flags are read first, and only the light-status-bar bit is set or
			// cleared. Any other system UI flags already on the decor view are kept.
			int flags = decorView.getSystemUiVisibility();
			if (lightMode) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decorView.setSystemUiVisibility(flags);
		}
	}
}
