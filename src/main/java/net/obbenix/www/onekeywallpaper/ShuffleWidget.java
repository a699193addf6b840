/*
 * Supplies a launcher widget whose view, when tapped, asks the shared shuffler to change the
 * wallpaper and logs an analytics event. setLauncher must run before attachTo, because attachTo
 * inflates the text view with the inflater built from the launcher. release drops all three
 * references, and after that getView returns null.
 */
package net.obbenix.www.onekeywallpaper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import net.obbenix.www.AppContext;
import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.ShortcutInfo;
import net.obbenix.www.component.Widget;

public class ShuffleWidget extends Widget {
	private Launcher launcher;
	private LayoutInflater inflater;
	private View view;

	@Override
	public void setLauncher(Launcher l) {
		this.launcher = l;
		inflater = LayoutInflater.from(launcher);
	}

	@Override
	public void attachTo(ViewGroup target, ShortcutInfo info) {
		ShuffleTextView textView = (ShuffleTextView) inflater.inflate(
				R.layout.shuffle, target, false);
		textView.applyFromShortcutInfo(info, AppContext.getInstance().getIconCache(), true);
		// Long presses go to the launcher, so the launcher must be a View.OnLongClickListener.
		textView.setOnLongClickListener(launcher);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// start throws off the main thread; click callbacks run on it.
				WallpaperShuffler.getInstance(launcher).start();
				FlurryAgent.logEvent("Tap shuffle widget");
			}
		});
		view = textView;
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
