package com.selmera.personalise.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.obbenix.library.ScreenUtils;
import com.selmera.personalise.OnlineWallpaperPreviewActivity;
import com.selmera.personalise.R;
import com.selmera.personalise.bean.NetWallpaperBean;
import com.selmera.personalise.cache.FileCache;
import com.selmera.personalise.cache.ImageCache;
import com.selmera.personalise.cache.RemoteDataLoader;
import com.selmera.personalise.cache.StatsReporter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of online wallpapers of one type, fetched 24 at a time and shown six per row. A
 * LoadingLayout footer reports progress and retries failed loads.
 */
public class SortoutWallpaper_PageView extends RelativeLayout implements View.OnClickListener,
        LoadingLayout.OnRefreshListener {
    private Context context = null;

    private SlideListView listView = null;
    private WallpaperAdapter adapter = null;
    private ScrollListener scrollListener = null;
    private LoadingLayout loadingLayout = null;
    ArrayList<NetWallpaperBean> wallpapers = null;
    private AsyncTask<Void, Void, String> loadTask;

    private int page = 1;
    private boolean reachedEnd = false;

    private boolean canLoadMore = true;
    WallpaperCallback callback = new WallpaperCallback();
    private int wallpaperType;

    public SortoutWallpaper_PageView(Context context) {
        super(context);
        initViews(context);
        loadInitial();
    }

    public void setWallpaperType(int type) {
        this.wallpaperType = type;
    }

    public SortoutWallpaper_PageView(Context context, int type) {
        super(context);
        wallpaperType = type;
        initViews(context);
        loadInitial();
    }

    public SortoutWallpaper_PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SortoutWallpaper_PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.tag_wallpaper_image_view);

        if (tag == null)
        {
            return;
        }

        if (tag instanceof Integer) {
            Integer index = (Integer) tag;
            // The tag is the wallpaper's index in wallpapers, set in getView.
            NetWallpaperBean bean = wallpapers.get(index);

            Intent intent = new Intent(context, OnlineWallpaperPreviewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("wallpaper.pass.bean.key", bean);
            context.startActivity(intent);

            if (v instanceof ImageView) {
                ImageView imageView = (ImageView) v;
                // Copies the visible thumbnail into a temporary cache under the bean's key, which
                // is the URL getView last loaded for it.
                imageView.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
                ImageCache.setTempBitmap(bean.getKey(), bitmap);
                imageView.setDrawingCacheEnabled(false);
            }
            StatsReporter.report(context, 2001,
                    bean.getId(), null);
            //Flurry statistics
            FlurryAgent.logEvent("Choose wallpaper");
        }
    }

    public int getWallpaperType() {
        return wallpaperType;
    }

    @Override
    public void onRefresh() {
        // Requests the same page again. page is only advanced just before a scroll-triggered
        // request.
        loadTask = RemoteDataLoader.fetchWallpapersByType(24, page,
                getWallpaperType(),
                callback);
        loadingLayout.showLoading();
    }

    public void loadInitial() {
        // Runs once, because the non-null list marks the first load as started.
        if (wallpapers == null) {
            wallpapers = new ArrayList<NetWallpaperBean>();
            loadTask = RemoteDataLoader
                    .fetchWallpapersByType(24, page, getWallpaperType(),
                            callback);
            loadingLayout.showLoading();
        }

    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_onlinewaaapaper_viewpager, this);

        listView = (SlideListView) findViewById(R.id.list_view);
        adapter = new WallpaperAdapter(this.context);
        listView.setAdapter(adapter);

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_foot);
        loadingLayout.setOnRefreshListener(this);
    }

    private void parseWallpapers(String str, ArrayList<NetWallpaperBean> wallpapers) {
        // Locks on the view so two results cannot fill the list at the same time.
        synchronized (this) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                // "error" arrives as a string. A non-numeric value throws, the exception is
                // printed below, and the list is left unchanged.
                int error = Integer.valueOf(jsonObject.getString("error"));
                if (error == 0) {
                    if (wallpapers == null) {
                        wallpapers = new ArrayList<NetWallpaperBean>();
                    }
                    // Page 1 replaces the list, so a retried or cached first page does not
                    // duplicate entries.
                    if (page == 1) {
                        wallpapers.clear();
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // a page shorter than the requested size is the last one
                    if (jsonArray.length() < 24) {
                        reachedEnd = true;
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        NetWallpaperBean bean = new NetWallpaperBean(json);
                        wallpapers.add(bean);
                    }

                    adapter.notifyDataSetChanged();

                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    private class WallpaperAdapter extends BaseAdapter {

        private Context context = null;

        public WallpaperAdapter(Context context) {
            this.context = context;
            ScreenUtils.reset(context);
        }

        @Override
        public int getCount() {
            // each row shows six wallpapers
            int count = 0;
            if (wallpapers != null) {
                // A partial last row counts too. For example, 28 wallpapers give 5 rows, and the
                // last row shows 4.
                count += (wallpapers.size() + 5) / 6;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Win8StyleItemView itemView = null;
            if (convertView == null) {
                itemView = new Win8StyleItemView(context);

                int width = ScreenUtils.getScreenWidth();
                // Row width is the screen width minus 2 dp on each side.
                width -= ScreenUtils.dpToPx(2.0F) * 2;

                // The cells are built only for a new view; a recycled view keeps its cells.
                int height = itemView.layoutItems(width, ScreenUtils.dpToPx(2.0F));
                itemView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            } else {
                itemView = (Win8StyleItemView) convertView;
            }

            // Even and odd rows use mirrored panels, so the large cell alternates sides.
            Win8StyleItemView.ItemHolder itemHolder = itemView.getItemHolder(position);
            for (int i = 0; i < itemHolder.images.length; i++) {
                // Row r covers wallpapers 6r to 6r+5. For example, row 2 holds indexes 12 to 17.
                int itemIndex = position * 6 + i;
                // The empty slots of a partial last row are hidden.
                itemHolder.images[i].setVisibility(itemIndex < wallpapers.size()
                        ? View.VISIBLE : View.INVISIBLE);
                if (itemIndex < wallpapers.size()) {
                    itemHolder.images[i].setOnClickListener(SortoutWallpaper_PageView.this);
                    itemHolder.images[i].setTag(R.id.tag_wallpaper_image_view, itemIndex);
                    NetWallpaperBean wallpaper = wallpapers.get(itemIndex);
                    String url;
                    // the large cell of the panel gets the larger image
                    if (i == itemHolder.panelIndex) {
                        url = wallpaper.getLargeThumbUrl();
                    } else {
                        url = wallpaper.getSmallThumbUrl();
                    }
                    // Records which URL this bean was shown with; onClick uses it as the cache
                    // key.
                    wallpaper.setKey(url);

                    Glide.with(context).load(url).centerCrop()
                            .placeholder(R.drawable.wallpaper_preview)
                            .crossFade().into(itemHolder.images[i]);
                }
            }

            return itemView;
        }
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        private int visibleEnd = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Does nothing until the last row has been scrolled into view.
            if (visibleEnd < adapter.getCount()) {
                return;
            }

            // Asks for the next page only if the current one filled its rows. Example: after page
            // 2, 48 wallpapers make 8 rows, and 2*24 = 48 <= 8*6, so page 3 is requested.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && canLoadMore &&
                    !reachedEnd
                    && page * 24 <= adapter.getCount() *
                    6) {
                page++;
                loadingLayout.showLoading();
                loadTask = RemoteDataLoader
                        .fetchWallpapersByType(24, page, getWallpaperType(),
                                callback);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // One past the index of the last visible row.
            visibleEnd = firstVisibleItem + visibleItemCount;
        }
    }

    private class WallpaperCallback implements RemoteDataLoader.ResultCallback {

        @Override
        public void onResult(boolean success, String data) {
            if (success) {
                canLoadMore = true;
                parseWallpapers(data, wallpapers);
                loadingLayout.hideLoading();
                // The scroll listener is attached only after a successful load, so paging cannot
                // start before data arrives.
                if (scrollListener == null) {
                    scrollListener = new ScrollListener();
                    listView.setOnScrollListener(scrollListener);
                }
                // Only the first page is cached, keyed by wallpaper type. The failure branch reads
                // it back when the list is empty.
                if (page == 1) {
                    FileCache.writeTaggedCache(context.getApplicationContext(), data,
                            String.valueOf
                                    (wallpaperType));
                }
            } else {
                canLoadMore = false;
                // Detaching the listener stops page requests until a later success attaches a new
                // one.
                scrollListener = null;
                listView.setOnScrollListener(null);
                loadingLayout.showLoadFailed();
                // fall back to the cached first page
                if (wallpapers.isEmpty()) {
                    String str = FileCache.readFreshCache(context.getApplicationContext(),
                            String.valueOf(wallpaperType));
                    if (str != null && !str.isEmpty()) {
                        parseWallpapers(str, wallpapers);
                    }
                }
            }
        }

    }
}
