/*
 * Home-screen search bar widget. attachTo needs setLauncher to have run; it inflates the layout,
 * tags it with the shortcut info and hands long presses to the launcher. A tap on the bar opens
 * the launcher's search UI, and the voice button sends a voice web-search intent and logs an
 * analytics event.
 */
package net.obbenix.www.component;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.ShortcutInfo;

public class SearchWidget extends Widget {
	private View view;
	private Launcher launcher;
	private LayoutInflater inflater;
	
	@Override
	public void setLauncher(Launcher l) {
		launcher = l;
		inflater = LayoutInflater.from(launcher);
	}

	@Override
	public void attachTo(ViewGroup parent, ShortcutInfo projectInfo) {
		view = inflater.inflate(R.layout.search_widget, parent, false);
		view.setTag(projectInfo);
		// register the long click listener
		view.setOnLongClickListener(launcher);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No initial query, no preselection, no app data, and the app's own search rather
				// than global search.
				launcher.startSearch(null, false, null, false);
				FlurryAgent.logEvent("Tap search widget");
			}
		});

		view.setOnLongClickListener(launcher);
		view.findViewById(R.id.search_widget_voice_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							SearchManager searchManager = (SearchManager) launcher
									.getSystemService(Context.SEARCH_SERVICE);
							ComponentName activityName = searchManager
									.getGlobalSearchActivity();
							// When a global search activity is set, the intent is pinned to its
							// package so the voice search opens there.
							Intent intent = new Intent(
									RecognizerIntent.ACTION_WEB_SEARCH);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (activityName != null) {
								intent.setPackage(activityName.getPackageName());
							}
							launcher.launchActivity(null, intent,
									"onClickVoiceButton");
							FlurryAgent.logEvent("Tap search voice widget");
						} catch (ActivityNotFoundException e) {
							// On ActivityNotFoundException the same action is retried without a
							// package, so any handler can take it, and no event is logged.
							Intent intent = new Intent(
									RecognizerIntent.ACTION_WEB_SEARCH);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							launcher.startActivitySafely(null, intent,
									"onClickVoiceButton");
						}
					}
				});
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void release() {
		launcher = null;
		inflater = null;
		view = null;
	}
	


}
