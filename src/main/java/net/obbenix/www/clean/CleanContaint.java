/*
 * Keeps one clean run at a time for one Context. setStartClean records which progress view started
 * the run and the available memory at that moment. onCleanFinished accepts only that same view and
 * compares the new available memory with the recorded figure. It then shows the gain, or the
 * already-at-best message, in a CleanDialog that is made once and reused. The calls must come in
 * that order, since onCleanFinished does nothing unless cleaning is set.
 */
package net.obbenix.www.clean;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;

import net.obbenix.www.R;

/**
 * Drives the clean started by a tap on the boost widget: it notes the available memory when the
 * clean starts and, when the tapped widget's progress view reports the end, shows the memory
 * freed in a CleanDialog.
 */
public class CleanContaint {
	private static CleanContaint instance = null;

	/**
	 * Public, so callers can see whether a run is in progress; set by setStartClean and cleared
	 * only by an accepted onCleanFinished.
	 */
	public boolean cleaning = false;

	private Context context;
	private View startView = null;
	private long availBefore = 0;
	private CleanDialog cleanDialog = null;

	private CleanContaint(Context context) {
		this.context = context;
	}

	/**
	 * A new launcher instance gets a new container, so the dialog never uses a finished activity.
	 */
	public static synchronized CleanContaint getInstance(Context context) {
		// The contexts are compared by identity; a different context replaces the container, which
		// also drops any run the old one had begun.
		if (instance == null || instance.context != context) {
			instance = new CleanContaint(context);
		}
		return instance;
	}

	public void setStartClean(View progressView) {
		startView = progressView;
		availBefore = MemoryUtils.getAvailMemory(context);
		cleaning = true;
	}

	/**
	 * Called by a progress view after a clean; only the view the tap started shows the result.
	 */
	public void onCleanFinished(View progressView) {
		// Finishes from other widgets, or with no run started, are ignored, so one tap yields at
		// most one dialog.
		if (!cleaning || progressView != startView) {
			return;
		}
		cleaning = false;
		startView = null;
		// For example, 500 MB free before and 650 MB after gives 150 MB, shown as short file size
		// text; a gain of 0 or less shows the best-state message instead.
		long freed = MemoryUtils.getAvailMemory(context) - availBefore;
		String result = freed > 0
				? context.getString(R.string.clean_result, Formatter.formatShortFileSize(context, freed))
				: context.getString(R.string.clean_result_best);
		// Built lazily and then kept, so later cleans reuse the same dialog for this context.
		if (cleanDialog == null) {
			cleanDialog = new CleanDialog(context);
		}
		cleanDialog.showCleanDialog(result);
	}
}
