/*
 * Wraps a clean view as a home-screen widget; setLauncher must run before attachTo. attachTo
 * inflates the view, tags it with the shortcut info, sends long clicks to the launcher and taps to
 * onCleanTap, and starts a background clean at once. Taps are ignored while the workspace scrolls
 * or is in edit mode. The static cleanRunning flag chooses between starting a new clean through
 * the shared CleanContaint and calling startClean on the view.
 */
package net.obbenix.www.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.ShortcutInfo;
import net.obbenix.www.clean.CleanContaint;
import net.obbenix.www.component.widgets.ClearMasterView;

public class CleanWidget extends Widget {
    private ClearMasterView cleanView;
    private Launcher launcher;
    private LayoutInflater inflater;

    private CleanContaint cleanContainer;
    /**
     * Static, so every instance sees one value; this file only reads it.
     */
    public static boolean cleanRunning = false;
    @Override
    public void setLauncher(Launcher l) {
        this.launcher = l;
        inflater = LayoutInflater.from(launcher);
    }

    @Override
    public void attachTo(ViewGroup parent, ShortcutInfo projectInfo) {
        cleanView = (ClearMasterView)inflater.inflate(R.layout.cleanview, parent, false);
        cleanView.setTag(projectInfo);
        cleanView.setOnLongClickListener(launcher);
        cleanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCleanTap();
            }
        });
        cleanContainer = CleanContaint.getInstance(launcher);

        cleanView.startBackgroundClean();
    }
    public boolean isCleaning(){
        return cleanContainer!=null? cleanContainer.cleaning : false;
    }
    public synchronized void onCleanTap(){
        if(launcher == null){
            return;
        }
        if(launcher.getWorkspace().isScrolling){
            return;
        }

        if(launcher.getWorkspace().isInEditMode()){
            return;
        }
        // When cleanRunning is false and the container is already cleaning, a tap does nothing.
        if(!cleanRunning && cleanView != null){
            if(cleanContainer != null){
                if(!cleanContainer.cleaning){
                    View startFlag = cleanView.findViewById(R.id.clear_background);
                    cleanContainer.setStartClean(startFlag);
                    cleanView.startBackgroundClean();

                    FlurryAgent.logEvent("Tap boost widget");
                }
            }
        }else if(cleanView!=null){
            cleanView.startClean();
        }
    }

    @Override
    public void onResume() {
        if(cleanView != null){
            cleanView.refreshProgress();
        }
    }

    @Override
    public View getView() {
        return cleanView;
    }

    /**
     * cleanContainer is kept, so isCleaning can still answer after release.
     */
    @Override
    public void release() {
        launcher = null;
        inflater = null;
        cleanView = null;
    }
}
