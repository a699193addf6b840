/*
 * A long-press menu for an app icon, shown in a PopupWindow half the screen wide, that offers app
 * details and, for downloaded apps, uninstall. showLongClickMenu reads the package from the view's
 * ShortcutInfo tag, hides the uninstall row for system apps, and places the popup above or below
 * the icon. onClick acts on that stored package, then clears it and dismisses the popup. The
 * context must be an AppslistActivity, because the constructor casts it and both actions go
 * through it.
 */
package net.obbenix.www.appslist.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obbenix.library.ScreenUtils;

import net.obbenix.www.AppInfo;
import net.obbenix.www.R;
import net.obbenix.www.ShortcutInfo;
import net.obbenix.www.appslist.AppslistActivity;

public class AppMenuPopup implements View.OnClickListener{

	private PopupWindow popup;
	private TextView uninstallButton;
	private int menuHeight;
	private AppslistActivity activity;
	private String packageName;

	public AppMenuPopup(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		View menuView = inflater.inflate(R.layout.popup_all_apps_menu, null);
		// Width is half the screen and height wraps its content, so placement relies on the
		// estimate in menuHeight rather than a measured size.
		popup = new PopupWindow(menuView, ScreenUtils.getScreenWidth() / 2,LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable, with a background drawable set, lets a touch
		// outside the popup close it.
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.update();
		popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.clean_toast_bg));
		popup.setAnimationStyle(R.style.AnimationPreview);
		activity = (AppslistActivity) context;
		View appInfoTv = menuView.findViewById(R.id.tv_all_apps_app_info);
		appInfoTv.setOnClickListener(this);
		uninstallButton = (TextView) menuView.findViewById(R.id.tv_all_apps_uninstall);
		uninstallButton.setOnClickListener(this);
	}

	public void showLongClickMenu( View v ){
		// A long press while the menu is already open is ignored.
		if( !popup.isShowing()){
			if( v.getTag() instanceof ShortcutInfo){
				Intent intent = ((ShortcutInfo)v.getTag()).getIntent();
				packageName = intent.getComponent().getPackageName();
				if (isSystemApp(intent)) {
					uninstallButton.setVisibility(View.GONE);
					// Estimated height: with only the info row, 2 × 16dp padding plus 2 × 16sp
					// text; with both rows, 4 × 16dp plus 3 × 16sp.
					menuHeight = ScreenUtils.dpToPx(16F) * 2 + ScreenUtils.spToPx(16F) * 2 ;
				} else {
					uninstallButton.setVisibility(View.VISIBLE);
					menuHeight = ScreenUtils.dpToPx(16F) * 4 + ScreenUtils.spToPx(16F) * 3 ;
				}
			}
			int[] locations = new int[2];
			v.getLocationOnScreen(locations);
			// The popup opens above the icon when there is room for menuHeight over its top edge,
			// and below it otherwise. The x offset centres the half-width popup on the icon:
			// screen 1080, icon at x 300, width 100 gives 300 - 270 + 50 = 80.
			if( locations[1] > menuHeight)
				popup.showAtLocation(v, Gravity.NO_GRAVITY, locations[0] - ScreenUtils.getScreenWidth() / 4 + v.getWidth() / 2 , locations[1] - menuHeight);
			else
				popup.showAtLocation(v, Gravity.NO_GRAVITY, locations[0] - ScreenUtils.getScreenWidth() / 4  + v.getWidth() / 2, locations[1] + v.getHeight());
		}
	}

	public boolean isSystemApp( Intent intent ){
		if (activity == null)
			return false;
		// An app counts as a system app when its package flags lack DOWNLOADED_FLAG; with no
		// activity the method reports false, which leaves uninstall visible.
		int infoResult = AppInfo.getFlags(ShortcutInfo.getPackageInfo(intent, activity)) & AppInfo.DOWNLOADED_FLAG;
		return infoResult == 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all_apps_app_info:
			if( !packageName.isEmpty())
				activity.showInstalledAppDetails(packageName);
			else
				Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_all_apps_uninstall:
			if( !packageName.isEmpty()){
				Uri packageURI = Uri.fromParts("package", packageName, null);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				uninstallIntent.setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				activity.startActivity(uninstallIntent);
			}else
				Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
			break;
		}
		// This runs after every click, so each use of the menu needs a new long press to set the
		// package again.
		packageName = "";
		popup.dismiss();
	}
}
