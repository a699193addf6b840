/*
 * Reads every row of the launcher favorites table and serializes its intent, title and derived
 * package name to a JSON string. getData walks the cursor, builds a DbJsonBean for each row and
 * calls extractPackageName on its intent. It returns the JSON only when at least one row was read.
 * With no rows, or after any exception, it returns an empty string.
 */
package net.obbenix.www.remote;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherSettings;
import net.obbenix.www.component.WidgetManager;
import net.obbenix.www.contans.bean.DbJsonBean;
import net.obbenix.www.cache.AsyncRequest;
import net.obbenix.www.helper.JsonSerializer;

/**
 * @Desc </br> 获取本地数据库中shortcuts项的包名等并序列化成json字符串
 */
public class IntentPackageLoader extends AsyncRequest<String> {

	public IntentPackageLoader() {

	}

	public String getData(Object... params) {
		List<DbJsonBean> favoritesBeens = null;
		// 加载数据
		Uri uri = LauncherSettings.Favorites.CONTENT_URI;
		Cursor cursor = null;

		ContentResolver resolver = Launcher.getInstance().getContentResolver();
		try {
			cursor = resolver.query(uri, null, null, null, null);
			if (null != cursor) {
				// getColumnIndexOrThrow throws if the intent or title column is missing, and the
				// outer catch turns that into the empty result.
				int intentColumn = cursor.getColumnIndexOrThrow("intent");
				int titleColumn = cursor.getColumnIndexOrThrow("title");
				while (cursor.moveToNext()) {
					if (null == favoritesBeens) {
						favoritesBeens = new ArrayList<DbJsonBean>();
					}

					DbJsonBean bean = new DbJsonBean();
					String intent = cursor.getString(intentColumn);
					String title = cursor.getString(titleColumn);
					bean.setIntent(intent);
					bean.setTitle(title);

					String packageName = extractPackageName(intent);

					bean.setPackageName(packageName);
					favoritesBeens.add(bean);
				}

				if (null != favoritesBeens && favoritesBeens.size() > 0) {
					return JsonSerializer.toJson(favoritesBeens);
				}

			}
		} catch (Exception e) {
			e.getStackTrace();
		} finally {
			// The cursor is closed on every path, including the early return of the JSON.
			if (null != cursor) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * Returns an empty string when the intent is empty, when its URI can't be parsed, or when
	 * WidgetManager.isShortcutWidget accepts it. It also returns an empty string when the intent
	 * has no component or the component has no package. Otherwise it returns the component's
	 * package name.
	 */
	public String extractPackageName(String intent) {
		String packageName = "";
		if (TextUtils.isEmpty(intent)) {
			return packageName;
		}

		try {
			   Intent parsedIntent = Intent.parseUri(intent, 0);

    		    if (parsedIntent != null) {
 	               if (!WidgetManager.isShortcutWidget(intent)) {

						ComponentName component = parsedIntent.getComponent();
						if (component != null) {

							String pkgName = component.getPackageName();
							if (pkgName != null) {
								packageName = component.getPackageName();
							}

						}

					}
				}

		} catch (URISyntaxException e) {
		}
		return packageName;
	}

}
