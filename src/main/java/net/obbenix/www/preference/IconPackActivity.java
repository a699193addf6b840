/*
 * Lists installed theme packages and applies the one the user taps. onCreate builds the list and
 * its adapter, then starts LoadThemesTask. The task queries the package manager off the main
 * thread and hands the result to the adapter on the main thread. Each row shows a package's icon
 * and label, with a check box on the package ThemeManager reported as current when the adapter was
 * built. A tap calls ThemeManager.applyTheme and, if that returns true, shows a progress dialog.
 */
package net.obbenix.www.preference;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbenix.library.AsyncTaskRunner;
import com.selmera.personalise.theme.ThemeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.obbenix.www.R;

public class IconPackActivity extends AppCompatActivity {
    private ListView listView;
    private ThemeAdapter adapter;
    private View backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_pack);

        // initViews creates the adapter before the load task starts, so the task's result step
        // finds it in place.
        initViews();

        AsyncTaskRunner.execute(new LoadThemesTask(this), new Void[0]);
    }

    private void initViews() {
        backButton = this.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.iconpack_list);
        adapter = new ThemeAdapter(IconPackActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                adapter.performClick(i);
            }
        });
    }

    /**
     * Finds activities that handle MAIN with the theme category; returns null, not an empty list,
     * when none match.
     */
    private List<ThemeInfo> queryThemeInfos() {
        ArrayList<ThemeInfo> themeInfos = null;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("com.anddoes.launcher.THEME");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if(list != null && list.size() > 0) {
            themeInfos = new ArrayList<>();
            for(ResolveInfo info : list) {
                if(info != null) {
                    ThemeInfo themeInfo = new ThemeInfo();

                    Drawable drawable;
                    Resources res;
                    String pkg;
                    int iconRes = info.getIconResource();

                    try {
                        // packageName is assigned before the lookup that can throw, so an entry
                        // keeps its package name even when its resources are not found.
                        pkg = themeInfo.packageName = info.activityInfo.packageName;
                        res = pm.getResourcesForApplication(pkg);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        res = null;
                    }

                    // A zero icon resource or missing resources leave icon null, and the row shows
                    // no image.
                    if (res == null || iconRes == 0) {
                        drawable = null;
                    } else {
                        drawable = res.getDrawable(iconRes);
                    }

                    themeInfo.label = info.loadLabel(pm).toString();
                    if(drawable != null) {
                        themeInfo.icon = drawable;
                    }

                    themeInfos.add(themeInfo);
                }
            }
        }

        return themeInfos;
    }

    /**
     * Static and holding the activity only through a weak reference, so a pending load does not
     * keep a finished activity in memory. If the activity is gone, the query is skipped and the
     * result dropped.
     */
    private static class LoadThemesTask extends AsyncTask<Void, Integer, List<ThemeInfo>> {
        private WeakReference<IconPackActivity> activityRef;

        public LoadThemesTask(IconPackActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        protected List<ThemeInfo> loadThemesInBackground(Void... params) {
            IconPackActivity activity = activityRef.get();
            if(activity != null) {
                return activity.queryThemeInfos();
            }

            return null;
        }

        /**
         * A null result, from no matching packages or a collected activity, leaves the adapter as
         * it was.
         */
        protected void applyThemes(List<ThemeInfo> result) {
            if(result != null) {
                IconPackActivity activity = activityRef.get();
                if(activity != null) {
                    activity.adapter.setData(result);
                }
            }

        }

        @Override
        protected List<ThemeInfo> doInBackground(Void... params) {
            return loadThemesInBackground(params);
        }

        @Override
        protected void onPostExecute(List<ThemeInfo> themeInfos) {
            applyThemes(themeInfos);
        }
    }

    private class ThemeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ThemeInfo> themes;
        /**
         * Read once when the adapter is built, so the check marks show the theme that was current
         * at that moment.
         */
        private String currentPackage;

        public ThemeAdapter(Context context) {
            inflater = LayoutInflater.from(context);

            currentPackage = ThemeManager.getInstance(context).getThemePackage();
        }

        /**
         * Null or empty lists are ignored, keeping whatever was shown before.
         */
        public void setData(List<ThemeInfo> themes) {
            if(themes != null && !themes.isEmpty()) {
                this.themes = themes;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return this.themes != null ? themes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read from themes directly, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row gets its holder as its tag; a recycled row reuses the holder already set.
            if (view == null) {
                view = inflater.inflate(R.layout.icon_pack_item, null);
                IconViewHolder holder = new IconViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.packName = (TextView) view.findViewById(R.id.pack_name);
                holder.themeCheckBox = (CheckBox) view.findViewById(R.id.is_theme_use);
                view.setTag(holder);
            }

            ThemeInfo info = themes.get(i);
            IconViewHolder holder = (IconViewHolder) view.getTag();
            if(info != null && holder != null) {
                holder.icon.setImageDrawable(info.icon);
                holder.packName.setText(info.label);
                // Both branches set the check box because a recycled row keeps its previous state.
                if(currentPackage.equals(info.packageName)) {
                    holder.themeCheckBox.setChecked(true);
                }  else {
                    holder.themeCheckBox.setChecked(false);
                }
            }

            return view;

        }

        /**
         * Out-of-range positions and entries without a package name are ignored; the theme is
         * applied with the application context.
         */
        public void performClick(int i) {
            if(themes != null && i >= 0 && i < themes.size()) {
                ThemeInfo info = themes.get(i);
                if(!TextUtils.isEmpty(info.packageName)) {
                    if(ThemeManager.applyTheme(getApplicationContext(), info.packageName)) {
                        // The spinner is shown only when applyTheme returns true, and
                        // setCancelable(false) stops the back button from closing it.
                        ProgressDialog dialog = new ProgressDialog(IconPackActivity.this);
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        dialog.setMessage(getResources().getString(R.string.waitting_text));
                        dialog.setIndeterminate(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Child views of one row, kept as the row's tag so getView does not look them up again.
     */
    private class IconViewHolder {
        ImageView icon;
        CheckBox  themeCheckBox;
        TextView  packName;
    }

}
