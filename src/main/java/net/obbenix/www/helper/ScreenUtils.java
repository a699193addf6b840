/*
 * Reports screen measurements in pixels: status and navigation bar heights read from system
 * dimension resources, and width and height from the default display. A navigation bar height is
 * returned only when hasNavigationBar, which combines a framework flag with a system property
 * override, says a bar exists.
 */
package net.obbenix.www.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 *
 * ScreenUtils
 * <ul>
 * <li>ScreenUtils.getNavigationBarHeight(Context):获取虚拟按键栏高度</li>
 * <li>ScreenUtils.getStatusBarHeight(Context):获取状态栏高度</li>
 * </ul>
 */
public class ScreenUtils {

	public static int getNavigationBarHeightReflect(Context context) {
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("navigation_bar_height");
			// The internal R class holds resource ids as static int fields, so the value read here
			// is the id passed to getDimensionPixelSize.
			int resId = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(resId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Stays 0 if the class, field or resource cannot be found.
		return result;
	}

	/**
	 *
	 * 获取状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resId = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(resId);
		} catch (Exception e1) {
			e1.printStackTrace();
			// Falls back to 25dp converted to pixels, for example 75 px at density 3.0.
			result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources()
					.getDisplayMetrics());
		}
		return result;
	}

	/**
	 *
	 * 获取虚拟按键的高度
	 * 
	 * @param context上下文
	 * @return 虚拟按键的高度，如果返回值为0表示无虚拟按键或者已隐藏
	 */
	public static int getNavigationBarHeight(Context context) {
		int result = 0;
		Resources res = context.getResources();
		int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");

		// Returns 0 when the dimension is not defined or no bar is reported.
		if (resourceId > 0 && hasNavigationBar(context)) {
			result = res.getDimensionPixelSize(resourceId);
			if (result <= 0) {
				// A non-positive resource size is retried through the reflective lookup, which
				// itself returns 0 on failure.
				result = ScreenUtils.getNavigationBarHeightReflect(context);
			}
		}
		return result;
	}

	/*
	 * 判断手机是否有虚拟按键盘
	 * */
	public static boolean hasNavigationBar(Context context) {
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		boolean hasNavigationBar = false;
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try{
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get",String.class);
			// A value of "1" means hardware keys and hides the bar, "0" forces it on, and any
			// other value or a failed reflective call keeps the framework flag.
			String navBarOverride = (String) m.invoke(systemPropertiesClass,"qemu.hw.mainkeys");
			if("1".equals(navBarOverride)){
				hasNavigationBar = false;
			}else if("0".equals(navBarOverride)){
				hasNavigationBar = true;
			}
		} catch (Exception e) {

		}
		return hasNavigationBar;
	}

	/*
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/*
	 * 获取当前屏幕高度
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

}
