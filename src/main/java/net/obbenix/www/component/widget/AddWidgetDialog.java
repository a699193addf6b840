/*
 * Shows a dialog grid of built-in launcher widgets and places the tapped one on the workspace.
 * labelIds and shortcutKeys are parallel arrays handed to WidgetAdapter, which marks rows whose
 * key is already in the favorites by hiding their added-mark. onItemClick reads that mark back
 * from the tapped row: an already-placed widget only gets a toast, positions 0–6 go to
 * WidgetPlacer.placeShortcut, and the last position opens the system app-widget picker. Every
 * dismissal clears the launcher's dialog-showing flag and menu state.
 */
package net.obbenix.www.component.widget;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.selmera.personalise.b.ToastHelper;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;

public class AddWidgetDialog implements AdapterView.OnItemClickListener {

    private View dialogView;
    private Dialog dialog;
    private Launcher launcher;
    private LayoutInflater inflater;
    private TextView titleView;
    private GridView grid;
    private WidgetAdapter adapter;
    // label的字符串资源id
    public static final int labelIds[] = {
            R.string.inn_widgets_clock,
            R.string.inn_widgets_clean,
            R.string.preference_search_widget_title,
            R.string.inn_widgets_appall,
            R.string.inn_widgets_theme,
            R.string.inn_widgets_feedback,
            R.string.inn_widgets_shuffle,
            R.string.inn_widgets_more,
    };
    // shortcut的key，与labelIds对应，如shortcut:deskclock
    public static final String shortcutKeys[] = {
            "shortcut:deskclock",
            "shortcut:clean",
            "shortcut:search",
            "shortcut:appall",
            "shortcut:theme",
            "shortcut:feedback",
            "shortcut:shuffle_process",
            "shortcut:more",
    };

    public AddWidgetDialog(Launcher launcher) {
        initialize(launcher);
    }

    /**
     * Builds the view, dialog and adapter once; show and dismiss reuse them.
     */
    private void initialize(Launcher launcher) {
        this.launcher = launcher;
        this.inflater = LayoutInflater.from(launcher);
        dialogView = inflater.inflate(R.layout.activity_inn_add_widgets, null);

        dialog = new Dialog(launcher, R.style.innjoo_widgets_dialog);
        titleView = ((TextView) dialogView.findViewById(R.id.dialog_title));
        grid = ((GridView) dialogView.findViewById(R.id.gridView));
        adapter = new WidgetAdapter(launcher, labelIds, shortcutKeys);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        dialog.setContentView(dialogView);
        // Runs on every dismissal, including the dismiss() at the end of onItemClick and a back
        // press.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AddWidgetDialog.this.launcher.getWidgetDialogState().mIsAddWidgetDialogShowing = false;
                AddWidgetDialog.this.launcher.setMenuBlack(false);
            }

        });
    }


    @Override
    public void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        if (launcher != null) {
            ImageView addedMarkView = (ImageView) view.findViewById(R.id.widget_added);
            // A GONE mark means the adapter found this key in the favorites; the last position's
            // mark is always GONE, so it is exempted. For example, tapping position 1 while a
            // boost widget is already on the workspace shows the toast and leaves the dialog open.
            if (addedMarkView.getVisibility() == View.GONE && position != labelIds.length - 1) {
                ToastHelper.showShort(launcher, "The widget has been added");
                return;
            }
            // The keys are hard-coded instead of read from shortcutKeys, so reordering the arrays
            // needs a matching change here.
            switch (position) {
                case 0:
                    WidgetPlacer.placeShortcut(launcher, "shortcut:deskclock");
                    FlurryAgent.logEvent("Add clock widget");
                    break;
                case 1:
                    WidgetPlacer.placeShortcut(launcher, "shortcut:clean");
                    FlurryAgent.logEvent("Add boost widget");
                    break;
                case 2:
                    WidgetPlacer.placeShortcut(launcher, "shortcut:search");
                    FlurryAgent.logEvent("Add search widget");
                    break;
                case 3:
                    WidgetPlacer.placeShortcut(launcher, "shortcut:appall");
                    FlurryAgent.logEvent("Add allapp widget");
                    break;
                case 4:
                    WidgetPlacer.placeShortcut(launcher, "shortcut:theme");
                    FlurryAgent.logEvent("Add personalize widget");
                    break;
                case 5:
                    WidgetPlacer.placeShortcut(launcher, "shortcut:feedback");
                    FlurryAgent.logEvent("Add feedback widget");
                    break;
                case 6:
                    WidgetPlacer.placeShortcut(launcher, "shortcut:shuffle");
                    FlurryAgent.logEvent("Add shuffle widget");
                    break;
                case 7:
                    startWidgetPicker();
                    FlurryAgent.logEvent("Tap more widget");
                    break;
                default:
                    break;
            }
            // The dialog closes after every tap that passes the added check, whether or not
            // placement found room.
            dismiss();
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Allocates a widget id from the launcher's host, passes it in the pick intent and starts the
     * picker for a result with request code 111.
     */
    public void startWidgetPicker() {
        if (launcher != null) {
            int appWidgetId = launcher.getAppWidgetHost().allocateAppWidgetId();
            Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
            pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            launcher.startActivityForResult(pickIntent, 111);
        }
    }
}
