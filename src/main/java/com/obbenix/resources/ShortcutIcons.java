/*
 * Maps shortcut names to bitmaps decoded from the app's drawable resources, and exposes a fixed
 * table of drawable ids. getShortcutIcon reads the Context's Resources and tests the name against
 * a chain of substring patterns, then decodes the drawable of the first pattern that matches, with
 * innjoo_icon_bg1 as the fallback. Every id comes from ResourceIds.DrawableIds, and no state is
 * kept between calls, so each call decodes a fresh Bitmap.
 */
package com.obbenix.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ShortcutIcons {

	/**
	 * Holds 40 drawable ids in a fixed order, starting with item_preview and wallpaper and ending
	 * with innjoo_icon_wallpaper; inserting an entry shifts the index of every later one. No
	 * widget_icon id is in this table.
	 */
	public final static int[] defaultIcons = { ResourceIds.DrawableIds.item_preview,
			ResourceIds.DrawableIds.wallpaper,
			ResourceIds.DrawableIds.innjoo_icon_all_apps,
			ResourceIds.DrawableIds.innjoo_icon_backup,
			ResourceIds.DrawableIds.innjoo_icon_bg1,
			ResourceIds.DrawableIds.innjoo_icon_boost,
			ResourceIds.DrawableIds.innjoo_icon_browser,
			ResourceIds.DrawableIds.innjoo_icon_calculator,
			ResourceIds.DrawableIds.innjoo_icon_calendar,
			ResourceIds.DrawableIds.innjoo_icon_camera,
			ResourceIds.DrawableIds.innjoo_icon_shuffle,
			ResourceIds.DrawableIds.innjoo_icon_clock,
			ResourceIds.DrawableIds.innjoo_icon_contacts,
			ResourceIds.DrawableIds.innjoo_icon_dailychart,
			ResourceIds.DrawableIds.innjoo_icon_download,
			ResourceIds.DrawableIds.innjoo_icon_email,
			ResourceIds.DrawableIds.innjoo_icon_facebook,
			ResourceIds.DrawableIds.innjoo_icon_feedback,
			ResourceIds.DrawableIds.innjoo_icon_filemanager,
			ResourceIds.DrawableIds.innjoo_icon_flystore,
			ResourceIds.DrawableIds.innjoo_icon_fm_radio,
			ResourceIds.DrawableIds.innjoo_icon_folder,
			ResourceIds.DrawableIds.innjoo_icon_gallery,
			ResourceIds.DrawableIds.innjoo_icon_market,
			ResourceIds.DrawableIds.innjoo_icon_mask,
			ResourceIds.DrawableIds.innjoo_icon_message,
			ResourceIds.DrawableIds.innjoo_icon_more,
			ResourceIds.DrawableIds.innjoo_icon_music,
			ResourceIds.DrawableIds.innjoo_icon_notification,
			ResourceIds.DrawableIds.innjoo_icon_phone,
			ResourceIds.DrawableIds.innjoo_icon_playstore,
			ResourceIds.DrawableIds.innjoo_icon_search,
			ResourceIds.DrawableIds.innjoo_icon_setting,
			ResourceIds.DrawableIds.innjoo_icon_sim_tool,
			ResourceIds.DrawableIds.innjoo_icon_sound_recorder,
			ResourceIds.DrawableIds.innjoo_icon_theme,
			ResourceIds.DrawableIds.innjoo_icon_todo,
			ResourceIds.DrawableIds.innjoo_icon_twitter,
			ResourceIds.DrawableIds.innjoo_icon_video,
			ResourceIds.DrawableIds.innjoo_icon_wallpaper };	

	
	/**
	 * Matching uses contains rather than equality, so a name that holds a pattern anywhere
	 * matches; for example "x shortcut:phone y" gets the phone widget icon, and a null name throws
	 * NullPointerException. The result is whatever decodeResource returns, which is null if the
	 * drawable cannot be decoded.
	 */
	public static Bitmap getShortcutIcon(Context context, String name) {
		Resources resources = context.getResources();
		Bitmap icon = null;
		
		// Branches are tried from top to bottom and only the first match counts, so a name that
		// holds two patterns gets the icon of the earlier one.
		if (name.contains("shortcut:browser")) {
			icon = BitmapFactory.decodeResource(resources,ResourceIds.DrawableIds.widget_icon_browser);
		} else if (name.contains("shortcut:phone")) {
			icon = BitmapFactory.decodeResource(resources,ResourceIds.DrawableIds.widget_icon_phone);
		} else if (name.contains("shortcut:contacts")) {
			icon = BitmapFactory.decodeResource(resources,ResourceIds.DrawableIds.widget_icon_contacts);
		} else if (name.contains("shortcut:mms")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.widget_icon_message);
		} else if (name.contains("shortcut:deskclock")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.innjoo_icon_clock);
		} else if (name.contains("shortcut:clean")) {
			// Uses the same widget_icon_boost drawable as the plain shuffle pattern further down.
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.widget_icon_boost);
		} else if (name.contains("shortcut:appstore")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.innjoo_icon_market);
		}else if (name.contains("shortcut:appall")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.widget_icon_all_apps);
		}else if (name.contains("shortcut:theme")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.widget_icon_theme);
		}else if (name.contains("shortcut:wallpaper")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.innjoo_icon_wallpaper);
		} else if (name.contains("shortcut:search")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.widget_icon_search);
		} else if (name.contains("shortcut:feedback")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.widget_icon_feedback);
		} else if (name.contains("shortcut:keychangeskin")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.innjoo_icon_shuffle);
		} else if (name.contains("shortcut:share")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.innjoo_icon_dailychart);
		} else if (name.contains("shortcut:more")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.widget_icon_more);
		} else if (name.contains("shortcut:folder")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.innjoo_icon_folder);
		} else if (name.contains("shortcut:shuffle_process")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.innjoo_icon_shuffle);
		} else if (name.contains("shortcut:shuffle")) {
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.widget_icon_boost);
		} else {
			// A name that matches no pattern gets innjoo_icon_bg1.
			icon = BitmapFactory.decodeResource(resources, ResourceIds.DrawableIds.innjoo_icon_bg1);
		}
		return icon;
	}
}
