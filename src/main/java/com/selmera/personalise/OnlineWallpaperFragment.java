/*
 * Shows online wallpapers in a list whose rows each hold up to six thumbnails, arranged by
 * Win8StyleItemView. loadWallpapers starts the first 24-item fetch. WallpaperLoadCallback parses
 * each response into the shared wallpapers list, attaches the paging scroll listener after a
 * success and saves page-1 responses to the secondary cache. On failure it detaches paging and
 * shows cached wallpapers if the list is empty. A thumbnail click opens the preview activity with
 * the bean and passes the tapped thumbnail's bitmap through ImageCache under the bean's key, so
 * the preview can show it at once.
 */
package com.selmera.personalise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.obbenix.library.ScreenUtils;
import com.selmera.personalise.bean.NetWallpaperBean;
import com.selmera.personalise.cache.FileCache;
import com.selmera.personalise.cache.ImageCache;
import com.selmera.personalise.cache.RemoteDataLoader;
import com.selmera.personalise.cache.StatsReporter;
import com.selmera.personalise.view.LoadingLayout;
import com.selmera.personalise.view.SlideListView;
import com.selmera.personalise.view.Win8StyleItemView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Online wallpaper fragment
 */

public class OnlineWallpaperFragment extends Fragment implements View.OnClickListener, LoadingLayout.OnRefreshListener {
    private SlideListView listView = null;
    private WallpaperAdapter adapter = null;
    /**
     * Null until the first successful fetch and reset on failure, so the next success attaches a
     * fresh listener.
     */
    private WallpaperScrollListener scrollListener = null;
    private LoadingLayout loadingLayout = null;
    /**
     * Null until loadWallpapers. The adapter's getCount treats null as zero rows.
     */
    ArrayList<NetWallpaperBean> wallpapers = null;
    private AsyncTask<Void, Void, String> loadTask;
    /**
     * One-based page number with 24 wallpapers per page. Page 1 clears the list and is the only
     * page cached.
     */
    private int page = 1;

    private boolean noMoreData = false;
    /**
     * Starts true, but paging cannot happen before a success because the scroll listener is
     * attached only then.
     */
    private boolean canLoadMore = true;
    private Context activity;
    WallpaperLoadCallback loadCallback = new WallpaperLoadCallback();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_online_wallpaper, null);
        listView = (SlideListView) rootView.findViewById(R.id.list_view);
        adapter = new WallpaperAdapter(getActivity());
        listView.setAdapter(adapter);

        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loading_foot);
        loadingLayout.setOnRefreshListener(this);

        loadWallpapers();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadTask.cancel(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!Glide.with(this).isPaused()) {
            Glide.with(this).pauseRequests();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Glide.with(this).isPaused()) {
            Glide.with(this).resumeRequests();
        }
    }

    @Override
    public void onClick(View view) {
        // getView tags each visible thumbnail with its index in wallpapers. Views without an
        // Integer tag are ignored.
        Object tag = view.getTag(R.id.tag_wallpaper_image_view);
        if (tag != null && tag instanceof Integer) {
            Integer key = (Integer) tag;
            NetWallpaperBean wallpaperBean = wallpapers.get(key);
            Intent intent = new Intent(getActivity(), OnlineWallpaperPreviewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("wallpaper.pass.bean.key", wallpaperBean);
            getActivity().startActivity(intent);

            // The drawing-cache snapshot is copied with createBitmap so it outlives disabling the
            // cache. It is stored under the bean's key, which getView set to this thumbnail's URL,
            // for the preview activity to take.
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                imageView.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
                ImageCache.setTempBitmap(wallpaperBean.getKey(), bitmap);
                imageView.setDrawingCacheEnabled(false);
            }
            // Stats code 2001 accompanies the Flurry choose event.
            StatsReporter.report(getActivity(), 2001, wallpaperBean.getId(), null);
            FlurryAgent.logEvent("Choose wallpaper");
        }
    }

    @Override
    public void onRefresh() {
        // Retries the current page. A failed next-page fetch has already incremented page, so that
        // page is asked for again.
        loadTask = RemoteDataLoader.fetchWallpaperList(24, page, loadCallback);
        loadingLayout.showLoading();
    }

    /**
     * Acts only while wallpapers is null, so later calls start no second fetch.
     */
    public void loadWallpapers() {
        if (wallpapers == null) {
            wallpapers = new ArrayList<>();
            loadTask = RemoteDataLoader.fetchWallpaperList(24, page, loadCallback);
            loadingLayout.showLoading();
        }
    }

    /**
     * Accepts a response only when its "error" string parses to 0. Page 1 clears the list and
     * later pages append. Exceptions are printed and leave whatever was added before them.
     */
    private void parseWallpapers(String result, ArrayList<NetWallpaperBean> wallpapers) {
        synchronized (this) {
            try {
                JSONObject root = new JSONObject(result);
                int errflag = Integer.valueOf(root.getString("error"));
                if (errflag == 0) {
                    if (wallpapers == null) {
                        wallpapers = new ArrayList<>();
                    }

                    if (page == 1) {
                        wallpapers.clear();
                    }

                    JSONArray data = root.getJSONArray("data");
                    // Fewer than 24 items marks the end. For example, 10 items sets noMoreData and
                    // stops scroll paging.
                    if (data.length() < 24) {
                        noMoreData = true;
                    }
                    for (int n = 0; n < data.length(); ++n) {
                        JSONObject element = data.getJSONObject(n);
                        wallpapers.add(new NetWallpaperBean(element));
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class WallpaperScrollListener implements AbsListView.OnScrollListener {
        private int lastVisibleItem = 0;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // lastVisibleItem is one past the last visible row, so reaching the row count means
            // the last row is on screen.
            if (lastVisibleItem >= adapter.getCount()) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // each list row holds six wallpapers
                    if (canLoadMore && !noMoreData && page * 24 <= adapter.getCount() * 6) {
                        page++;
                        loadingLayout.showLoading();
                        loadTask = RemoteDataLoader.fetchWallpaperList(24, page, loadCallback);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisibleItem = firstVisibleItem + visibleItemCount;
        }
    }

    private class WallpaperLoadCallback implements RemoteDataLoader.ResultCallback {
        @Override
        public void onResult(boolean success, String result) {
            if (success) {
                // Set before parsing, so paging is allowed again even if this response is
                // rejected.
                canLoadMore = true;
                parseWallpapers(result, wallpapers);
                loadingLayout.hideLoading();

                // Attached once per run of successes, so repeated successes do not replace the
                // listener.
                if (scrollListener == null) {
                    scrollListener = new WallpaperScrollListener();
                    listView.setOnScrollListener(scrollListener);
                }
                if (page == 1) {
                    // Uses the secondary cache slot, separate from the one the theme list writes.
                    FileCache.writeSecondaryCache(
                            getActivity().getApplicationContext(),
                            result);
                }
            } else {
                // Detaching the listener stops scroll paging until a refresh succeeds and
                // reattaches it.
                canLoadMore = false;
                scrollListener = null;
                listView.setOnScrollListener(null);
                loadingLayout.showLoadFailed();

                // Cached wallpapers are parsed only into an empty list, so entries already shown
                // are not duplicated.
                if (wallpapers.isEmpty()) {
                    String cachedData = FileCache.readSecondaryCache(getActivity().getApplicationContext());
                    if (cachedData != null && !cachedData.isEmpty()) {
                        parseWallpapers(cachedData, wallpapers);
                    }
                }
            }
        }
    }

    /**
     * Each adapter row is one Win8StyleItemView holding six consecutive wallpapers.
     */
    private class WallpaperAdapter extends BaseAdapter {
        private Context context = null;

        public WallpaperAdapter(Context context) {
            this.context = context;

            ScreenUtils.reset(context);
        }

        @Override
        public int getCount() {
            int count = 0;
            if (wallpapers != null) {
                // A partial last row counts too, so 27 wallpapers give 5 rows and the last row
                // shows 3.
                count += (wallpapers.size() + 5) / 6;
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                Win8StyleItemView itemView = new Win8StyleItemView(context);
                view = itemView;

                // A new row spans the screen width minus a 2 dp margin on each side. layoutItems
                // arranges the slots with a 2 dp gap and returns the row height used for the row's
                // layout params.
                int innerWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(2.0F) * 2;
                int height = itemView.layoutItems(innerWidth, ScreenUtils.dpToPx(2.0F));
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(innerWidth, height);
                itemView.setLayoutParams(params);
            }

            Win8StyleItemView itemView = (Win8StyleItemView) view;

            // The holder for row i supplies the slot images and which slot is the large panel.
            Win8StyleItemView.ItemHolder itemHolder = itemView.getItemHolder(i);
            for (int n = 0; n < itemHolder.images.length; ++n) {
                // Maps a slot to its wallpaper index. For example, row 4, slot 2 gives 26. With 27
                // wallpapers, slots 3 to 5 of that row are made invisible, so they keep their
                // space.
                int position = i * 6 + n;
                // The empty slots of a partial last row are hidden.
                itemHolder.images[n].setVisibility(position < wallpapers.size()
                        ? View.VISIBLE : View.INVISIBLE);
                if (position < wallpapers.size()) {
                    ImageView imageView = itemHolder.images[n];
                    imageView.setOnClickListener(OnlineWallpaperFragment.this);
                    imageView.setTag(R.id.tag_wallpaper_image_view, position);

                    NetWallpaperBean wallpaperBean = wallpapers.get(position);
                    String imageUrl = null;
                    // The panel slot loads the large thumbnail and the other slots load the small
                    // one.
                    if (n == itemHolder.panelIndex) {
                        imageUrl = wallpaperBean.getLargeThumbUrl();
                    } else {
                        imageUrl = wallpaperBean.getSmallThumbUrl();
                    }
                    // Keying the bean by the URL actually shown lets onClick store the tapped
                    // bitmap under the key the preview will look up.
                    wallpaperBean.setKey(imageUrl);

                    Glide.with(OnlineWallpaperFragment.this)
                            .load(imageUrl)
                            .centerCrop()
                            .placeholder(R.drawable.wallpaper_preview)
                            .crossFade()
                            .into(imageView);
                }
            }
            return view;
        }
    }
}
