/*
 * Lists the themes on this device in a grid and applies the one that is tapped. loadThemes fills
 * the list once in onCreate, in a fixed order: the app's built-in theme, then theme files in the
 * downloaded themes folder, then packages that answer the theme intent. The grid adapter reads
 * that list by position, and the click handler uses the same index. The package in use is read
 * once in onCreate, so the in-use mark does not move after applying until the screen is created
 * again. ImageCache draws the previews and is released in onDestroy.
 */
package com.selmera.personalise;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbenix.library.AppPaths;
import com.selmera.personalise.bean.FilterThemeBean;
import com.selmera.personalise.bean.ThemeBean;
import com.selmera.personalise.cache.ImageCache;
import com.selmera.personalise.cache.StatsReporter;
import com.selmera.personalise.theme.ThemeManager;
import com.selmera.personalise.theme.ThemePackageLoader;
import com.selmera.personalise.theme.ThemeResourcesExtractor;

import java.io.File;
import java.util.ArrayList;

/**
 * The themes on the device: the built-in one, the theme files downloaded into the themes folder
 * and the installed icon packs. The one in use is marked; tapping another applies it.
 */
public class LocalThemeActivtiy extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Filled only in onCreate; adapter positions and click positions index straight into it.
     */
    private ArrayList<ThemeBean> themes = new ArrayList<ThemeBean>();
    private ImageCache imageCache = new ImageCache();
    /**
     * Package name of the applied theme, compared with each item's package to show the in-use
     * mark.
     */
    private String currentTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.local_theme_title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        currentTheme = ThemeManager.getInstance(this).getThemePackage();
        loadThemes();
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(new LocalThemeAdapter());
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageCache.release();
    }

    private void loadThemes() {
        try {
            // The built-in theme comes first; if its package cannot be found it is left out, and
            // the list starts with the downloaded themes.
            themes.add(new ThemeBean(this, new ThemeResourcesExtractor(this, "net.obbenix.www")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A downloaded file counts only when it holds the package it is named after, as the
        // detail screen checks.
        File[] files = new File(AppPaths.CachePaths.THEME_DIR).listFiles();
        // listFiles gives null when the folder is missing or unreadable, so a device with no
        // downloads adds nothing here.
        if (files != null) {
            for (File file : files) {
                ThemePackageLoader loader = new ThemePackageLoader(this, file.getPath());
                if (file.getName().equals(loader.getPackageName())) {
                    themes.add(new ThemeBean(this, new ThemeResourcesExtractor(this, loader)));
                }
            }
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory("com.anddoes.launcher.THEME");
        // Flags 0 return every activity matching the action and category, so a package adds one
        // entry per matching activity; a package that cannot be looked up is printed and skipped.
        for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, 0)) {
            try {
                themes.add(new FilterThemeBean(this,
                        new ThemeResourcesExtractor(this, info.activityInfo.packageName)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String packageName = themes.get(position).getPackageName();
        // The dialog and the report follow only when applyTheme returns true; the dialog cannot be
        // dismissed with Back or by a touch outside it.
        if (ThemeManager.applyTheme(this, packageName)) {
            ProgressDialog waitingDialog = new ProgressDialog(this);
            waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitingDialog.setMessage(getResources().getString(R.string.waitting_text));
            waitingDialog.setCancelable(false);
            waitingDialog.show();

            StatsReporter.report(this, 1003, packageName, null);
        }
    }

    private class LocalThemeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public Object getItem(int position) {
            return themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Views are recycled, so the preview and the in-use mark are set on every call,
                // not only when a view is inflated.
                view = getLayoutInflater().inflate(R.layout.item_online_theme_shop, parent, false);
            }
            ThemeBean theme = themes.get(position);
            imageCache.display((ImageView) view.findViewById(R.id.theme_image), theme,
                    R.drawable.wallpaper_preview);
            // Set in both directions, because a recycled view may still show the mark left from
            // the theme it held before.
            view.findViewById(R.id.using).setVisibility(
                    theme.getPackageName().equals(currentTheme) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
