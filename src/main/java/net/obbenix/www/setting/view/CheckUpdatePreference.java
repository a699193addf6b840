/*
 * Settings entry for the update check. It keeps an updateAvailable flag that a tap handler can
 * read. Setting the flag also changes the summary, so the shown text and the flag stay in step.
 */
package net.obbenix.www.setting.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import net.obbenix.www.R;

/**
 * The "check for update" entry. setUpdateAvailable(true) marks that a newer version is known: the entry
 * then says so in its summary, and a tap offers that version instead of checking again.
 */
public class CheckUpdatePreference extends Preference {
    private boolean updateAvailable = false;

    public CheckUpdatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpdateAvailable(boolean available) {
        updateAvailable = available;
        // False sets a null summary, which clears the update note.
        setSummary(available ? getContext().getString(R.string.update_title) : null);
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }
}
