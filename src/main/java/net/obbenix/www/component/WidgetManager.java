/*
 * Creates the launcher's built-in widgets from shortcut identifiers and keeps one live instance
 * per kind in a map. createWidget picks the widget type by substring match, runs setLauncher then
 * attachTo, and stores the widget under its fixed kind key. removeWidgets releases the widget and
 * drops it, and clear forgets every entry and the launcher. The static helpers classify
 * identifiers, give grid spans and resolve display titles without touching the map.
 */
package net.obbenix.www.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.ShortcutInfo;
import net.obbenix.www.onekeywallpaper.ShuffleWidget;

@SuppressLint("UseSparseArrays")
public class WidgetManager {	
	/**
	 * Created lazily on the first createWidget call and set back to null by clear.
	 */
	private Map<String, Widget> widgets = null;
	private Launcher launcher = null;
	
	public WidgetManager(){
		// Captured at construction and passed to every widget created afterwards.
		launcher = Launcher.getInstance();
	}
	
	public void clear(){
		if(widgets != null){
			widgets.clear();
			widgets = null;
		}
		
		if(launcher != null){
			launcher = null;
		}
	}
	
	public Widget createWidget(String packageName, ViewGroup parent, ShortcutInfo projectInfo){
	    Widget homeWidget = null;
		if(widgets == null){
			widgets = new HashMap<String, Widget>();
		}
		if(!TextUtils.isEmpty(packageName)){
			// Checks run in this order and the first hit wins. The map key is the fixed kind, so a
			// second widget of the same kind replaces the earlier entry without releasing it.
			// Unknown or empty names return null.
			if(packageName.contains("shortcut:deskclock")){
				homeWidget = new ClockWidget();
				homeWidget.setLauncher(launcher);
				homeWidget.attachTo(parent, projectInfo);
				widgets.put("shortcut:deskclock", homeWidget);
			}else if(packageName.contains("shortcut:clean")){
				homeWidget = new CleanWidget();
				homeWidget.setLauncher(launcher);
				homeWidget.attachTo(parent, projectInfo);
				widgets.put("shortcut:clean", homeWidget);
			}else if(packageName.contains("shortcut:shuffle")){
				homeWidget = new ShuffleWidget();
				homeWidget.setLauncher(launcher);
				homeWidget.attachTo(parent, projectInfo);
				widgets.put("shortcut:shuffle", homeWidget);
			}else if(packageName.contains("shortcut:search")){
				homeWidget = new SearchWidget();
				homeWidget.setLauncher(launcher);
				homeWidget.attachTo(parent, projectInfo);
				widgets.put("shortcut:search", homeWidget);
			}
		} 
		
		return homeWidget;
	}
	
	public void removeWidgets(CharSequence packGroupName){
		// The key must equal one of the fixed kind strings for the lookup to hit.
		if(widgets != null && widgets.containsKey(packGroupName)){
			Widget widget = widgets.get(packGroupName);
			if(widget != null){
				widget.release();
			}
			widgets.remove(packGroupName);
		}
	}
	
	public Widget getWidget(CharSequence packageName){
		return widgets != null ? widgets.get(packageName):null;
	}
	
	/**
	 * Recognizes the same four kinds that createWidget builds, by substring match, and returns
	 * false for null or empty input.
	 */
	public static Boolean isShortcutWidget(CharSequence packageName){
		if(TextUtils.isEmpty(packageName)){
			return false;
		}
		
		String pack = packageName.toString();
		
		return pack.contains("shortcut:deskclock")
				|| pack.contains("shortcut:clean")
				|| pack.contains("shortcut:shuffle")
				|| pack.contains("shortcut:search");
	}
	
	/**
	 * Returns a two-element span found by exact string comparison. Clock and search get {4, 1};
	 * anything else, such as "shortcut:clean" or "xshortcut:search", gets {1, 1}.
	 */
	public static int[] getSpan(String packname){
		int[] span = new int[2];
		if("shortcut:deskclock".equals(packname)){
			span[0] = 4;
			span[1] = 1;
		}else if("shortcut:search".equals(packname)){
			span[0] = 4;
			span[1] = 1;
		}
		else{
			span[0] = 1;
			span[1] = 1;
		}
		
		return span;
	}
	
	/**
	 * Maps more kinds than createWidget builds, including dock entries, to string resources using
	 * the first substring hit. It returns an empty string when nothing matches.
	 */
	public static CharSequence getTitle(Context context, String packageName){
		CharSequence title = "";
		
		if(packageName.contains("shortcut:deskclock")){
			title = context.getString(R.string.ferris_deskclock_title);
		}else if(packageName.contains("shortcut:clean")){
			title = context.getString(R.string.ferris_clean_title);
		}else if(packageName.contains("shortcut:shuffle")){
			title = context.getString(R.string.inn_widgets_shuffle);
		}else if(packageName.contains("shortcut:appstore")) {
			title = context.getString(R.string.ferris_appstore_title);
        }else if(packageName.contains("shortcut:appall")) {
        	title = context.getString(R.string.ferris_appall_title);
        }else if(packageName.contains("shortcut:theme")) {
			title = context.getString(R.string.ferris_theme_title);
		}else if(packageName.contains("shortcut:search")) {
			title = context.getString(R.string.ferris_search_title);
		}else if(packageName.contains("shortcut:keychangeskin")) {
			title = context.getString(R.string.ferris_onekey_title);
		}else if(packageName.contains("shortcut:feedback")) {
			title = context.getString(R.string.ferris_feedback_title);
		}else if(packageName.contains("shortcut:more")) {
			title = context.getString(R.string.ferris_more_title);
		}else if(packageName.contains("shortcut:browser")) {
			title = context.getString(R.string.dockbar_dock_browser);
		}else if(packageName.contains("shortcut:phone")) {
			title = context.getString(R.string.dockbar_dock_dial);
		}else if(packageName.contains("shortcut:contacts")) {
			title = context.getString(R.string.dockbar_dock_contacts);
		}else if(packageName.contains("shortcut:mms")) {
			title = context.getString(R.string.dockbar_dock_sms);
		}
		
		return title;
	}
}
