/*
 * Home-screen cell that pairs a cleaning progress graphic with an icon label and starts a
 * CleanTask on request. After inflation the progress view is sized to the grid's icon size and the
 * label is pushed below it. On attach the label is hidden when the parent CellLayout is a hotseat.
 * startClean drives the progress view through the task's pre-clean and finish callbacks, while
 * startBackgroundClean only refreshes it when the task finishes. refreshProgress redraws it
 * without cleaning.
 */
package net.obbenix.www.component.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import com.obbenix.library.AsyncTaskRunner;

import net.obbenix.www.AppContext;
import net.obbenix.www.BubbleTextView;
import net.obbenix.www.CellLayout;
import net.obbenix.www.GridConfig;
import net.obbenix.www.R;
import net.obbenix.www.clean.CleanTask;
import net.obbenix.www.contans.bean.AppProcessInfo;
import net.obbenix.www.contans.bean.CleanResult;

/**
 * Clear master view for home screen.
 */
public class ClearMasterView extends FrameLayout{

    private BubbleTextView iconView;
    private CleanProgressView progressView;

    /**
     * Kept so an Activity can be handed to the task; both clean methods read it.
     */
    private Context context;

	public ClearMasterView(Context context) {
		super(context);
		this.context = context;
	}

	public ClearMasterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ClearMasterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a CellLayout parent decides whether the label shows; under any other parent the
        // label keeps its last visibility.
        if(null != getParent() && getParent() instanceof CellLayout ){
            if(((CellLayout)getParent()).isHotseat()){
                iconView.setVisibility(View.GONE);
            }else{
                iconView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children must exist in the inflated layout. Their params are cast to
        // FrameLayout.LayoutParams because this FrameLayout is their parent.
        progressView = (CleanProgressView)findViewById(R.id.clear_background);
        iconView = (BubbleTextView)findViewById(R.id.clear_icon_name);
        GridConfig gridConfig = AppContext.getInstance().getGridManager().getGridConfig();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)progressView.getLayoutParams();
        layoutParams.width = gridConfig.iconSizePx;
        layoutParams.height = gridConfig.iconSizePx;
        progressView.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams)iconView.getLayoutParams();
        // Puts the label's top edge one icon height plus the drawable padding below the top. For
        // example, a 48 px icon with 8 px padding gives a 56 px margin.
        labelParams.topMargin = gridConfig.iconSizePx+gridConfig.iconDrawablePaddingPx;
    }

    /**
     * start clearing progress
     */
    public void startClean() {
        // A clean starts only when the context is an Activity; otherwise the call does nothing.
        // The task gets a weak reference, so it does not keep the Activity reachable.
        if(context instanceof Activity){
            CleanTask task = new CleanTask(new WeakReference<Activity>((Activity) context));
            task.setCleanListener(new CleanTask.CleanListener() {
                @Override
                public void onProgressUpdate(AppProcessInfo progressInfo) {
                }

                @Override
                public void onPreClean() {
                    progressView.startCleaning();
                }

                @Override
                public void onPostExecute(CleanResult result) {
                    progressView.updateProgress();
                }
            });
            task.execute();
        }
    }

    /**
     * start background clean
     */
    public void startBackgroundClean(){
        if(context != null){
            CleanTask task = new CleanTask(new WeakReference<Activity>((Activity) context));
            task.setCleanListener(new CleanTask.CleanListener() {
                @Override
                public void onProgressUpdate(AppProcessInfo progressInfo) {

                }

                @Override
                public void onPreClean() {

                }

                @Override
                public void onPostExecute(CleanResult result) {
                    if(null != progressView){
                        progressView.updateProgress();
                    }
                }
            });
            // Unlike startClean, the task goes through AsyncTaskRunner and no start-of-clean
            // animation runs. The null check guards a progressView that onFinishInflate has not
            // yet found.
            AsyncTaskRunner.execute(task);
        }
    }

    public void refreshProgress(){
        if(null != progressView){
            progressView.updateProgress();
        }
    }
}
