/*
 * Lets the user pick which installed browser app to launch. The candidate list holds apps that
 * handle an http view request and also have a launcher entry, with one package left out by name.
 * showChooser starts the only candidate directly; otherwise it shows a dialog listing them, with
 * both buttons disabled until a row is tapped, and the tapped position is kept in selectedIndex
 * for the button handlers. "Always" also saves the package to the default shared preferences, and
 * resetDefaultBrowser later rebuilds selectedIntent from that saved package.
 */
package net.obbenix.www.component;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.obbenix.www.R;

public class BrowserChooser {
    private Context context = null;
    private List<ResolveInfo> browsers = null;
    private Button onceButton = null;
    private Button alwaysButton = null;
    /**
     * Adapter position of the tapped row. It stays -1 until a row is tapped, which is why both
     * buttons start disabled.
     */
    private int selectedIndex = -1;

    /**
     * Set by the "Always" button and by resetDefaultBrowser. It is null when the saved package is
     * not in the current list.
     */
    public Intent selectedIntent = null;

    public BrowserChooser(Context context) {
        this.context = context;
    }

    @SuppressLint("NewApi")
    public void showChooser() {
        // The list is rebuilt on each call, so apps installed or removed since the last call are
        // reflected.
        loadBrowsers();
        // With exactly one candidate no dialog appears. Zero candidates still reach the dialog,
        // which then lists nothing.
        if (browsers != null && 1 == browsers.size()) {
            ResolveInfo resolveInfo = browsers.get(0);
            String pkn = resolveInfo.activityInfo.packageName;
            String activityName = resolveInfo.activityInfo.name;
            ComponentName comp = new ComponentName(pkn,  activityName);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(comp);
            // NEW_TASK lets the start succeed from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("Choose to use the application:");
        // "Always" sits in the negative slot and "For once" in the positive slot, and the
        // getButton calls below read them back by these same slots.
        builder.setNegativeButton("Always", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIntent = buildBrowserIntent(true);
                context.startActivity(selectedIntent);
            }
        });
        builder.setPositiveButton("For once", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = buildBrowserIntent(false);
                context.startActivity(intent);
            }
        });
        ListView listView = new ListView(context);
        listView.setAdapter(new BrowserAdapter(browsers, context));
        builder.setView(listView);
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton only returns the buttons once the dialog has been shown, so these lines must
        // follow show().
        onceButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        alwaysButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        onceButton.setEnabled(false);
        alwaysButton.setEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter wraps the same list object, so the row position is also the index
                // into browsers.
                selectedIndex = position;
                if (parent != null) {
                    highlightItem(parent, position);
                }
            }
        });
    }

    public void resetDefaultBrowser() {
        loadBrowsers();
        selectedIntent = findSavedBrowserIntent();
    }

    /**
     * Builds a launcher intent for browsers[selectedIndex] and returns null when the list is
     * missing or the index is not below its size. With saveDefault the package name is first
     * stored under "browser_pkg".
     */
    private Intent buildBrowserIntent(boolean saveDefault) {
        Intent intent = null;
        if (browsers != null && browsers.size() > selectedIndex ) {
            ResolveInfo resolveInfo = browsers.get(selectedIndex);
            String pkn = resolveInfo.activityInfo.packageName;
            if (saveDefault) {
                // commit writes synchronously, so the saved choice is stored before the browser
                // starts.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("browser_pkg", pkn).commit();
            }
            String activityName = resolveInfo.activityInfo.name;
            ComponentName comp = new ComponentName(pkn,  activityName);
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(comp);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }

    /**
     * Depends on loadBrowsers having filled browsers. It returns the launcher intent of the first
     * candidate whose package equals the saved one; when nothing was saved, the literal "null"
     * string is compared instead.
     */
    private Intent findSavedBrowserIntent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String pkn = prefs.getString("browser_pkg", "null");
        for (ResolveInfo resolveInfo : browsers) {
            String p = resolveInfo.activityInfo.packageName;
            if (pkn.equals(p)) {
                String activityName = resolveInfo.activityInfo.name;
                ComponentName comp = new ComponentName(p,  activityName);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(comp);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                return intent;
            }
        }
        return null;
    }

    private void highlightItem(ViewGroup viewG, int pos) {
        for (int i = 0; i < viewG.getChildCount(); i++) {
            View view = viewG.getChildAt(i);
            // The children are only the visible rows, so child i shows adapter position i + first
            // visible position. For example, with position 3 at the top, tapping position 5 colors
            // child 2.
            if (i + ((AdapterView<?>) viewG).getFirstVisiblePosition() == pos) {
                view.setBackgroundColor(0xFF1AA3D2);
            } else {
                // Setting every other visible row to transparent clears the previous highlight.
                view.setBackgroundColor(0x00000000);
            }
        }
        // The first tap enables both buttons, so selectedIndex is set before either handler can
        // run.
        onceButton.setEnabled(true);
        alwaysButton.setEnabled(true);
    }

    boolean hasLauncherActivity(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    private void loadBrowsers() {
        PackageManager packageManager = context.getPackageManager();
        Intent allBrowsers = new Intent(Intent.ACTION_VIEW);
        allBrowsers.addCategory(Intent.CATEGORY_BROWSABLE);
        allBrowsers.setData(Uri.parse("http://"));
        if (browsers != null) {
            browsers.clear();
            browsers = null;
        }
        browsers = new ArrayList<ResolveInfo>();
        List<ResolveInfo> availableBrowsers = packageManager.queryIntentActivities(allBrowsers, PackageManager.GET_INTENT_FILTERS);
        String pkn = "";
        for (int i = 0; i < availableBrowsers.size(); i++) {
            ResolveInfo resolveInfo = availableBrowsers.get(i);
            pkn = resolveInfo.activityInfo.packageName;
            if ("com.baidu.appsearch".equals(pkn)) {
                continue;
            }
            String activityName = resolveInfo.activityInfo.name;
            ComponentName comp = new ComponentName(pkn,  activityName);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(comp);
            if (hasLauncherActivity(context, intent)) {
                browsers.add(resolveInfo);
            }
        }
    }

    private class BrowserAdapter extends BaseAdapter {
        private ImageButton iconButton = null;
        private TextView labelView = null;
        private List<ResolveInfo> items = null;
        private Context context = null;
        private PackageManager packageManager = null;

        public BrowserAdapter(List<ResolveInfo> browsers, Context context) {
            items = browsers;
            this.context = context;
            packageManager = context.getPackageManager();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.browser_adapter_layout, null);
            }
            // These lookups run on every bind, so the fields only hold the views of the last bound
            // row.
            iconButton = (ImageButton) convertView.findViewById(R.id.browser_iamge);
            labelView = (TextView) convertView.findViewById(R.id.browser_text);
            ResolveInfo resolveInfo = items.get(position);
            // Icon and label are loaded from PackageManager each time a row is bound.
            iconButton.setBackgroundDrawable(resolveInfo.loadIcon(packageManager));
            labelView.setText(resolveInfo.loadLabel(packageManager).toString());
            return convertView;
        }
    }
}
