/*
 * Shows a grid of local wallpapers and opens a preview for the tapped one. onResume rebuilds the
 * shared paths list, "default" first and then every plain file in the wallpaper folder, and
 * notifies the adapter, which reads the same list to draw each thumbnail. onItemClick passes the
 * tapped entry to LocalWallpaperPreviewActivity under the "wallpaper.pass.path.key" extra. Because
 * the list is filled in onResume and not in onCreate, the grid is empty until the activity first
 * resumes.
 */
package com.selmera.personalise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbenix.library.AppPaths;
import com.obbenix.resources.WallpaperUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The launcher's own wallpaper ("default") and the files in the wallpaper folder. Tapping one opens its
 * preview, where it can be set or, for a file, deleted.
 */
public class LocalWallpaperActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Index 0 is always the "default" marker; the other entries are file paths in the order
     * listFiles returned them, which the platform does not guarantee.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    private BaseAdapter adapter = new LocalWallpaperAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.local_wallpaper_title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, since the preview may have deleted a file.
        paths.clear();
        paths.add("default");
        // listFiles returns null when the folder is missing or unreadable, so in that case the
        // grid shows only the default entry.
        File[] files = new File(AppPaths.CachePaths.WALLPAPER_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped, so only files reach the grid.
                if (file.isFile()) {
                    paths.add(file.getPath());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, LocalWallpaperPreviewActivity.class);
        // Position 0 sends the text "default" rather than a file path.
        intent.putExtra("wallpaper.pass.path.key", paths.get(position));
        startActivity(intent);
    }

    private class LocalWallpaperAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A recycled cell is reused as is, so every field it shows is set again below.
                view = getLayoutInflater().inflate(R.layout.item_online_theme_shop, parent, false);
            }
            // "default" is the launcher's own wallpaper
            String path = paths.get(position);
            // An Integer resource id and a File are different model types for Glide. This only
            // works because onResume always puts "default" at index 0.
            Object image = position == 0 ? (Object) WallpaperUtils.getWallpaperResId() : new File(path);
            Glide.with(LocalWallpaperActivity.this).load(image).centerCrop()
                    .placeholder(R.drawable.wallpaper_preview)
                    .into((ImageView) view.findViewById(R.id.theme_image));
            // The badge is hidden on every call, including for recycled cells.
            view.findViewById(R.id.using).setVisibility(View.GONE);
            return view;
        }
    }
}
