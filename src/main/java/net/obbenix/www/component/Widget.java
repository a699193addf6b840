/*
 * Contract for home-screen widgets: setLauncher comes before attachTo, getView returns the
 * attached view, and release drops references. onResume does nothing by default.
 */
package net.obbenix.www.component;

import android.view.View;
import android.view.ViewGroup;

import net.obbenix.www.Launcher;
import net.obbenix.www.ShortcutInfo;

public abstract class Widget {

	public abstract void setLauncher(Launcher l);
	
	public abstract void attachTo(ViewGroup parent, ShortcutInfo projectInfo);
	
	public abstract View getView();
	
	public abstract void release();
	
	public void onResume(){
	}
}
