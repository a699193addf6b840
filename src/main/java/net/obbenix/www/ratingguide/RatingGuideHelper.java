/*
 * Decides when to show the rating dialog and records what the user did with it, keeping all state
 * in one private preferences file. openDialogIfNeed() asks shouldOpenDialog(), which combines four
 * triggers: a pending theme-change mark, the download tracker, a due reminder after maybe later,
 * and three days since the first record. When it shows RatingGuideDialog, it stores the app
 * version code and the time. The dialog's buttons call back into iLoveItClick(), needsWorkClick()
 * or maybeLater(), which store close type 1, 2 or 3 for later checks.
 */
package net.obbenix.www.ratingguide;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.obbenix.library.AppPaths;

import java.util.Calendar;

import net.obbenix.www.feedback.FeedBackActivity;

public class RatingGuideHelper {

    private SharedPreferences preferences;
    private Context context;

    /**
     * While open.version is below 2016, a change in it since the last construction resets
     * record.first to now and copies the value into last.version. On first use, the default 0
     * differs from the default -1, so the three-day clock starts then.
     */
    public RatingGuideHelper(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("rating.guide.shared.preferences", Context.MODE_PRIVATE);
        int currentVersion = preferences.getInt("open.version", 0);
        int lastVersion = preferences.getInt("last.version", -1);
        if(currentVersion < 2016) {
            if(lastVersion != currentVersion) {
                long current = System.currentTimeMillis();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("record.first", current);
                editor.putInt("last.version", currentVersion);
                editor.commit();
            }
        }
    }

    public void openDialogIfNeed(Activity activity) {
        if(shouldOpenDialog()) {
            // Any earlier fragment tagged dialog is removed first, so at most one copy is shown,
            // and the transaction goes on the back stack. The showing is recorded only after
            // show() has been called.
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            Fragment prev = activity.getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            DialogFragment dialog = RatingGuideDialog.newInstance();
            dialog.show(ft, "dialog");
            recordOpen();
        }
    }

    public void iLoveItClick(Context context) {
        try {
            // If no activity handles the market scheme, the store's web page is opened instead. If
            // that also fails, the exception propagates and no close type is stored.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.obbenix.www")));
        }catch (ActivityNotFoundException e){
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.obbenix.www")));
        }
        recordCloseType(1);
    }

    public void needsWorkClick(Context context) {
        // Close type 2 is stored after the feedback screen has been started.
        context.startActivity(new Intent(context, FeedBackActivity.class));
        recordCloseType(2);
    }

    public void maybeLater() {
        // Close type 3 is the only value that lets isCloseTimeDue() report a reminder.
        recordCloseType(3);
    }

    /**
     * Sets a one-shot flag that the next shouldOpenDialog() call counts as a trigger;
     * consumeThemeChange() clears it again.
     */
    public void markThemeChanged() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("record.change.theme", true);
        editor.commit();
    }

    /**
     * The flag is read and cleared in one step, so each mark triggers at most one check.
     */
    private boolean consumeThemeChange() {
        boolean change = preferences.getBoolean("record.change.theme", false);
        if(change) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("record.change.theme", false);
            editor.commit();
        }
        return change;
    }

    private boolean checkTrackerPrompt() {
        // The tracker wipes its own data when it answers yes, so this trigger is also one-shot.
        RatingTracker tracker = RatingTracker.getInstance(context);
        return tracker.shouldPromptRating();
    }

    // After "maybe later": due again once three days have passed, between 20:00 and 21:59
    private boolean isCloseTimeDue() {
        int closeType = preferences.getInt("close.type", 0);
        if(closeType == 3) {
            long current = System.currentTimeMillis();
            // With no stored time the default is now, so the difference is 0 and nothing is due.
            long closeTime = preferences.getLong("record.time", current);
            // 259200000 ms is 3 × 24 × 3600 × 1000, which is three days.
            if(current - closeTime > 259200000L) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                if(hour == 20 || hour == 21) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // Storing now restarts the three-day wait. For example, a close at day 0 10:00
                    // becomes due first at day 3 20:00, and the next reminder can come no earlier
                    // than day 6.
                    editor.putLong("record.time", current);
                    editor.commit();
                    return true;
                }
            }
        }
        return false;
    }

    // Due three days after the first record, between 20:00 and 21:59
    private boolean isFirstRecordDue() {
        long current = System.currentTimeMillis();
        // Defaulting to now keeps a missing record from ever being due. Because this method writes
        // nothing, once three days have passed it returns true in every 20:00–21:59 window.
        long first = preferences.getLong("record.first", current);
        if(current - first > 259200000L) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if(hour == 20 || hour == 21) {
                return true;
            }
        }
        return false;
    }

    private void recordCloseType(int type) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("close.type", type);
        editor.commit();
    }

    /**
     * All four checks run before the OR, so their side effects all happen on every call: the theme
     * flag is cleared, tracker data may be wiped, and the reminder time may be restarted.
     */
    private boolean shouldOpenDialog() {
        boolean change = consumeThemeChange();
        boolean tracker = checkTrackerPrompt();
        boolean close = isCloseTimeDue();
        boolean first = isFirstRecordDue();
        boolean condition = change || tracker || close || first;
        if(condition) {
            // Below 2016, any trigger shows the dialog. At 2016 or above, only a due maybe-later
            // reminder does, and it resets close type to 0 so it fires once. For example,
            // open.version 2020 with close type 3 and close true returns true and stores 0.
            int openVersion = preferences.getInt("open.version", 0);
            if(openVersion < 2016) {
                return true;
            }
            int closeType = preferences.getInt("close.type", 0);
            if(closeType == 3 && close) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("close.type", 0);
                editor.commit();
                return true;
            }
        }
        return false;
    }

    private void recordOpen() {
        // The stored version code decides, on later checks, whether the broad triggers still apply
        // and whether the constructor resets record.first.
        int currentVersion = AppPaths.AppInfo.getVersionCode();
        long current = System.currentTimeMillis();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("open.version", currentVersion);
        editor.putLong("record.time", current);
        editor.commit();
    }
}
