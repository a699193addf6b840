/*
 * Shows apps as a sectioned list of four-icon rows with a letter index bar, plus a search box that
 * swaps the list for a grid of matches. setApps or updateApps sorts the apps, puts the favorites
 * first and builds AppSections. AppsAdapter turns the section titles and counts into a
 * SectionIndex that maps list rows to item positions, and onScroll uses that index to update the
 * bar. Each text change runs a SearchTask that matches allApps with SearchMatcher and shows the
 * hits only if the text is still the same. Clearing the text, or pressing Back while results are
 * shown, brings the list back.
 */
package net.obbenix.www.appslist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;

import com.flurry.android.FlurryAgent;
import com.obbenix.library.AsyncTaskRunner;
import com.obbenix.library.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.obbenix.www.AppContext;
import net.obbenix.www.BubbleTextView;
import net.obbenix.www.component.IconCache;
import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.ShortcutInfo;
import net.obbenix.www.appslist.pinyin.AppItem;
import net.obbenix.www.appslist.pinyin.PinyinComparator;
import net.obbenix.www.appslist.search.MatchType;
import net.obbenix.www.appslist.search.SearchMatcher;

/**
 * 显示程序列表的视图
 */
public class AllappsListview extends RelativeLayout implements AbsListView.OnScrollListener{
	private WindowManager windowManager;
	private ListView listView;
	private Context context;
	private AppsAdapter adapter;
	private ScrollAlphalbetView alphabetView;
	private AppSections sections;
	private LayoutInflater inflater;
	private RelativeLayout appsLayout;
	private LinearLayout searchLayout;
	private GridView searchGrid;
	private SearchResultAdapter searchAdapter;
	private ImageView clearButton;
	private EditText searchEdit;
	
	/**
	 * The sorted apps without favorites; the search covers only this list.
	 */
	private ArrayList<AppItem> allApps;
	/**
	 * Favorites followed by every sorted app; list rows and getView index into this list.
	 */
	private ArrayList<AppItem> shownApps;
	private IconCache iconCache;
	private Launcher launcher;
	/**
	 * Only a default: the two-argument constructor replaces it with a sixth of the screen height,
	 * which sizes both list rows and search cells.
	 */
	private float rowHeight = 100;
	/**
	 * Stays true until the first search results attach searchAdapter to the grid; later results
	 * only notify the adapter.
	 */
	private boolean firstLoad = true;
	
	/**
	 * Created on the first long press and reused after that.
	 */
	private AppMenuPopup longClickMenu;
	
	private TextWatcher searchWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text shows the list and hides the results. Any other text starts a new search
			// with the lowercased text, and earlier tasks are not cancelled here.
			if (s.equals("") || s.length() <= 0) {
				appsLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
			} else {
				SearchTask searchTask = new SearchTask(s.toString().toLowerCase());
				AsyncTaskRunner.execute(searchTask, new String[0]);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The clear button is visible only while the field holds text.
			if (s.length() == 0) {
				clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * 点击Item的监听器
	 */
	private OnClickListener appClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// launcher is null after release(), and then the tap only logs the FlurryAgent event.
			if (launcher != null) {
				launcher.onClick(v);
			}
			FlurryAgent.logEvent("Tap app in allapp");
		}
	};
	
	/**
	 * 长按Item的监听器
	 */
	private OnLongClickListener appLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Created on first use and reused, so every long press shares one popup.
			if (longClickMenu == null) {
				longClickMenu = new AppMenuPopup(getContext());
			}
			longClickMenu.showLongClickMenu(v);
			return true;
		}
	};
	
	/**
	 * Sizes rows from the default display height using integer division, so a 1920 px tall screen
	 * gives 320 px rows. allApps and shownApps stay null until setApps runs.
	 */
	public AllappsListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		rowHeight = (metrics.heightPixels) / 6;
		inflater = LayoutInflater.from(context);
		iconCache = AppContext.getInstance().getIconCache();
		launcher = Launcher.getInstance();
	}

	/**
	 * Unlike the two-argument form, this constructor keeps the default rowHeight, leaves launcher
	 * null and starts with empty app lists.
	 */
	public AllappsListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setHapticFeedbackEnabled(false);
		this.context = context;
		allApps = new ArrayList<AppItem>();
		shownApps = new ArrayList<AppItem>();
		inflater = LayoutInflater.from(context);
		iconCache = AppContext.getInstance().getIconCache();
	}
	
	@Override
	protected void onFinishInflate() {
		// The child views exist only after inflation finishes, so initViews runs here.
		super.onFinishInflate();
		initViews();
	}
	
	/**
	 * 初始化各个Widget
	 */
	@SuppressLint("NewApi")
	public void initViews() {
		// The clear button, the search field and the list are used directly below, so the layout
		// must provide them.
		listView = (ListView) findViewById(R.id.apps_listview);
		alphabetView = (ScrollAlphalbetView) findViewById(R.id.scrollView);
		searchLayout = (LinearLayout)findViewById(R.id.searchAppsLayout);
		appsLayout = (RelativeLayout)findViewById(R.id.showAppsLayout);
		clearButton = (ImageView)findViewById(R.id.ivDeleteText);
		searchEdit = (EditText)findViewById(R.id.etSearch);
		searchGrid = (GridView)findViewById(R.id.gridview);
		// In landscape the index bar is dropped, and every later use of it checks for null.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (alphabetView != null) {
				alphabetView.setVisibility(View.GONE);
				alphabetView = null;
			}
		}
		if (alphabetView != null) {
			alphabetView.setListView(listView, null);
		}
		clearButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		searchEdit.addTextChangedListener(searchWatcher);
		// searchAdapter is attached to the grid only when the first results arrive.
		searchAdapter = new SearchResultAdapter();
	}
	
	/**
	 * Needs initViews to have run, because listView is used. Sorts allApps with PinyinComparator,
	 * regroups them with AppSections.sortByLetter and appends them to favoriteApps, so the passed
	 * favorites list is modified and becomes shownApps. favoriteAppCount is taken before the
	 * append and passed to AppSections. This method builds a new adapter.
	 */
	public void setApps(ArrayList<AppItem> allApps, ArrayList<AppItem> favoriteApps) {
		if (allApps == null) {
			allApps = new ArrayList<AppItem>();
		}
		if (favoriteApps == null) {
			favoriteApps = new ArrayList<AppItem>();
		}
		int favoriteAppCount = favoriteApps == null ? 0 : favoriteApps.size();
		// Sorting is skipped for an empty list.
		if (allApps.size() > 0) {
			Collections.sort(allApps, PinyinComparator.instance);
			allApps = AppSections.sortByLetter(allApps);
		}
		this.allApps = allApps;
		for (AppItem app : allApps) {
			favoriteApps.add(app);
		}
		this.shownApps = favoriteApps;
		showLoading();
		adapter = new AppsAdapter(getContext());
		sections = new AppSections(context, shownApps, favoriteAppCount);
		adapter.applySections(sections);
		listView.setAdapter(adapter);
		// Marks sections 0 through 5 visible on the bar until onScroll reports the real range.
		if (alphabetView != null) alphabetView.setVisibleLetters(0, 5, true);
		listView.setOnScrollListener(this);
	}

	/**
	 * Same steps as setApps, but it reuses the existing adapter and notifies it, so setApps must
	 * have run first.
	 */
	public void updateApps(ArrayList<AppItem> allApps, ArrayList<AppItem> favoriteApps) {
		if (allApps == null) {
			allApps = new ArrayList<AppItem>();
		}
		if (favoriteApps == null) {
			favoriteApps = new ArrayList<AppItem>();
		}
		int favoriteAppCount = favoriteApps == null ? 0 : favoriteApps.size();
		if (allApps.size() > 0) {
			Collections.sort(allApps, PinyinComparator.instance);
			allApps = AppSections.sortByLetter(allApps);
		}
		this.allApps = allApps;
		for (AppItem app : allApps) {
			favoriteApps.add(app);
		}
		this.shownApps = favoriteApps;
		showLoading();
		sections = new AppSections(context, shownApps, favoriteAppCount);
		adapter.applySections(sections);
		adapter.notifyDataSetChanged();
		if (alphabetView != null) alphabetView.setVisibleLetters(0, 5, true);
		listView.setOnScrollListener(this);
		
	}
	
	private void showLoading() {
		// The bar is put into its loading state before the sections are rebuilt.
		if (alphabetView != null) {
			alphabetView.setLoading();
		}
	}

	//===========实现OnScrollListener接口
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// onScroll positions are rows. Each row is mapped through rowPositions to its first item
		// and then to a section, telling the bar which letters are on screen. Example: with
		// rowPositions {0, 4, 5}, rows 0 to 2 give items 0 and 5, which are sections 0 and 1. A
		// last row of 0 is skipped.
		int lastItemPosition = firstVisibleItem + visibleItemCount - 1;
		if (adapter != null && adapter.sectionIndex != null && lastItemPosition > 0 && alphabetView != null) {
			// When scrolling on the bar is disabled, the first visible row index is shifted by one
			// before the lookup.
			firstVisibleItem = !ScrollAlphalbetView.isScrollEnabled() ? firstVisibleItem + 1 : firstVisibleItem;
			int firstPosition = adapter.sectionIndex.rowPositions[firstVisibleItem];
			int lastPosition = adapter.sectionIndex.rowPositions[lastItemPosition];
			int firstSection = adapter.getSectionForPosition(firstPosition);
			int lastSection = adapter.getSectionForPosition(lastPosition);
			// While bar scrolling is enabled, any letter chosen on the bar is cleared as the list
			// moves.
			if (ScrollAlphalbetView.isScrollEnabled() && alphabetView.getChoose() != -1) {
				alphabetView.setChoose(-1);
			}
			alphabetView.setVisibleLetters(firstSection, lastSection, true);
		}
		
	}

	/**
	 * 用于索引的SectionIndex
	 */
	public class SectionIndex implements SectionIndexer{
		
		/**
		 * Number of items across all sections; positions at or beyond it map to no section.
		 */
		private final int total;
		private final String[] titles;
		private final int[] rowPositions; // Store item position at each row
		private final int[] sectionStarts; // Store first item position of each section
		
		/**
		 * Packs each section's items into rows of four. Example: counts {5, 4} give sectionStarts
		 * {0, 5}, 2 and 1 rows, rowPositions {0, 4, 5} and total 9. Titles are trimmed, or
		 * replaced with a space when null, in the caller's array.
		 */
		public SectionIndex(String[] titles, int[] rowCounts) {
			if (titles == null || rowCounts == null) {
				throw new NullPointerException();
			}
			if (titles.length != rowCounts.length) {
				throw new IllegalArgumentException("The sections and counts arrays must have the same length");
			}
			this.titles = titles;
			sectionStarts = new int[rowCounts.length];
			
			int total = 0;
			int totalRows = 0;
			ArrayList<Integer> tempPositions = new ArrayList<Integer>();
			for (int i = 0; i < rowCounts.length; i++) { 
				if (titles[i] == null) {
					titles[i] = " "; // 如果其中一个section的title为null，则将其设置为" "
				} else {
					titles[i] = titles[i].trim();
				}
				sectionStarts[i] = total;
				total += rowCounts[i]; // 每一个section中item的总数
				final int sectionRowCount;
				// Ceiling division; a count of 0 adds no rows, but the section still gets a start.
				if (rowCounts[i] % 4 == 0) {
					sectionRowCount = rowCounts[i] / 4;
				} else {
					sectionRowCount = rowCounts[i] / 4 + 1;
				}
				totalRows += sectionRowCount;
				for (int sectionRow = 0; sectionRow < sectionRowCount; sectionRow++) {
					tempPositions.add(sectionStarts[i] + sectionRow * 4);
				}
			}
			this.total = total;
			rowPositions = new int[totalRows];
			for (int i = 0; i < rowPositions.length; i++) {
				rowPositions[i] = tempPositions.get(i);
			}
		}
		
		//===========实现SectionIndexer接口
		@Override
		public Object[] getSections() {
			return titles;
		}

		//给定一个section，返回该section在list中的位置(position),这个位置是列表项而不是RowPosition
		@Override
		public int getPositionForSection(int section) {
			if (section < 0 || section >= titles.length) {
				return -1;
			}
			return sectionStarts[section];
		}

		//根据列表的位置（position）计算所在的section
		@Override
		public int getSectionForPosition(int position) {
			if (position < 0 || position >= total) {
				return -1;
			}
			// Arrays.binarySearch needs sectionStarts in ascending order, which the running total
			// gives. A miss returns -ip-1 for insertion point ip, so -index-2 is ip-1, the section
			// whose start comes before the position. Example: starts {0, 5} and position 7 give
			// -3, then 1.
			int index = Arrays.binarySearch(sectionStarts, position);
			return index >= 0 ? index : -index - 2; // 二分查找
		}
	}
	
	/**
	 * 显示所有apps的Adapter，与SectionIndex一起使用
	 */
	public class AppsAdapter extends BaseAdapter implements SectionIndexer{
		private Context context;
		/**
		 * Rebuilt by applySections, and null when AppSections reports no titles; in that case the
		 * adapter has no rows.
		 */
		public AllappsListview.SectionIndex sectionIndex;

		public AppsAdapter(Context context) {
			this.context = context;
			ScreenUtils.reset(context);
		}

		@Override
		public int getCount() {
			// The count is in rows of four, not in apps.
			if (sectionIndex == null || sectionIndex.rowPositions == null) {
				return 0;
			} else {
				return sectionIndex.rowPositions.length;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 注意传入的position是View的Row的位置，而不是具体Item的位置
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// startRow and endRow are indices into shownApps: the row's first item, and the next
			// row's first item or the list end. Example: rowPositions {0, 4, 5} make row 1 cover
			// item 4 only.
			int startRow = sectionIndex.rowPositions[position];
			int endRow = (position < sectionIndex.rowPositions.length - 1 ? sectionIndex.rowPositions[position + 1] : shownApps.size());
			AppListItemView row;
			BubbleTextView[] items;
			// A new row stores its four cells as its tag, so recycled rows skip the lookup.
			if (convertView == null) {
				row = (AppListItemView) LayoutInflater.from(getContext()).inflate(R.layout.dx_appslist_item, null);
				row.setOnClickListener(emptyClickListener);
				// The row's own click listener does nothing; only the four cells act.
				row.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) rowHeight));
				items = new BubbleTextView[4];
				for (int i = 0; i < 4; i++) {
					items[i] = row.getItemView(i);
				}
				row.setTag(items);
			} else {
				row = (AppListItemView) convertView;
				items = (BubbleTextView[]) row.getTag();
			}
			
			for (int i = 0; i < 4; i++) {
				// A recycled cell may still carry an AppItem from its previous binding, whose view
				// link is cleared before rebinding.
				Object obj = items[i].getTag();
				if (obj instanceof AppItem) {// 初始化时必为false
					((AppItem) obj).setView(null);
					items[i].setTag(null);
				}
				
				int itemPosition = startRow + i;
				if (itemPosition < endRow) {
					
					items[i].setVisibility(View.VISIBLE);
					AppItem app = shownApps.get(itemPosition);
					ShortcutInfo info = app.getAppInfo();
					items[i].applyFromShortcutInfo(info, iconCache, false);
					items[i].setOnClickListener(appClickListener);
					items[i].setOnLongClickListener(appLongClickListener);
				} else {
					// INVISIBLE keeps the cell's space, so a short last row keeps its columns
					// lined up.
					items[i].setVisibility(View.INVISIBLE);
				}
			}
			// A section title appears only on a row whose first item starts a section.
			setHeader(row, startRow, true);
			return row;
		}

		private OnClickListener emptyClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		};

		private void setHeader(View row, int position, boolean isHeaderVisible) {
			// With the header on, the title shows only when this position is its section's start.
			// Example: starts {0, 5} show a title on item 5 but none on item 4. With the header
			// off, the title is cleared and the divider is shown.
			AppListItemView aivItem = (AppListItemView) row;
			if (!isHeaderVisible) {
				aivItem.getHeaderView().setAlphalBet(null);
				aivItem.setDividerVisible(true);
			} else {
				int section = getSectionForPosition(position);
				if (getPositionForSection(section) == position) {
					String title = (String) sectionIndex.getSections()[section];
					aivItem.getHeaderView().setAlphalBet(title);
				} else {
					aivItem.getHeaderView().setAlphalBet(null);
				}
			}
		}

		
		protected void applySections(AppSections stickySectionIndex) {
			// rebuildSections reads the outer sections field rather than this argument, so callers
			// set that field to the same object first, as setApps and updateApps do.
			Bundle stickyResult = stickySectionIndex.getResult();
			if (stickyResult.containsKey("titles")) {
				String[] titles = stickyResult.getStringArray("titles");
				int[] counts = stickyResult.getIntArray("counts");
				sectionIndex = new SectionIndex(titles, counts);
			} else {
				sectionIndex = null;
			}
			rebuildSections(); // 设置SectionIndex以映射到字母预览画廊
		}

		private void rebuildSections() {
			if (listView != null) {
				if (sections != null && alphabetView != null) {
					int[] sectionCounts;
					String[] sectionTitles;
					Bundle result = sections.getResult();
					if (result.containsKey("titles")) {
						sectionTitles = result.getStringArray("titles");
						sectionCounts = result.getIntArray("counts");
					} else {
						sectionTitles = null;
						sectionCounts=null;
					}
					if (sectionTitles == null) {
						sectionTitles = new String[0];
						sectionCounts = new int[0];
					}
					// The bar shows letters only when there is at least one section.
					boolean showAlphalbets = sectionTitles.length > 0;
					alphabetView.setSections(sectionTitles,AppSections.accumulate(sectionTitles, sectionCounts, true),sectionCounts, showAlphalbets);
				}
			}
		}

		//===========实现SectionIndexer
		@Override
		public Object[] getSections() {
			if (sectionIndex == null) {
				// A single blank section stands in while no index exists.
				return new String[] { " "}; // 避免SectionIndex为Null
			} else {
				return sectionIndex.getSections();
			}
		}
		
		@Override
		public int getPositionForSection(int section) {
			// Without an index, both lookups give -1.
			return sectionIndex == null ? -1 : sectionIndex.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return sectionIndex == null ? -1 : sectionIndex.getSectionForPosition(position);
		}
	}
	
	/**
	 * 显示搜索结果的Adapter，没有设置索引
	 */
	private class SearchResultAdapter extends BaseAdapter{
		
		/**
		 * Null until setApplist is first called; getCount then reports 0.
		 */
		List<AppItem> items;

		public SearchResultAdapter() {
		}
		
		public void setApplist(List<AppItem> items) {
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppItem item = items.get(position);
			final ShortcutInfo info = item.getAppInfo();
			BubbleTextView image = (BubbleTextView) inflater.inflate(R.layout.application, parent, false);
			image.applyFromShortcutInfo(info, iconCache, false);
			image.setGravity(Gravity.CENTER);
			// A new cell is inflated on every call.
			image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) rowHeight));
			// Same tap handling as appClickListener, but search cells have no long-press menu.
			image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (launcher != null) {
						launcher.onClick(v);
					}
					FlurryAgent.logEvent("Tap app in allapp");
				}
			});
			return image;
		}
		
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back while results are shown clears the text, which makes the watcher restore the list,
		// and the key is consumed.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && searchLayout.getVisibility() == RelativeLayout.VISIBLE) {
			searchEdit.setText("");
			return true;
		}
        return super.dispatchKeyEvent(event);
    }
	
	class SearchTask extends AsyncTask {
		/**
		 * The lowercased text that was in the field when the task was created.
		 */
		protected String query;
		
		public SearchTask(String query) {
			this.query = query;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// params are not used; the search reads query and allApps.
			return search((String[])params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// A task whose query is no longer the field's text is stale and shows nothing.
			if (query.equals(searchEdit.getText().toString().toLowerCase())) {
				showResults((ArrayList<AppItem>)result);
			}
		}
		
		protected ArrayList<AppItem> search(String ... queries) {
			return filterApps();
		}
		
		protected void showResults(ArrayList<AppItem> apps) {
			if (apps.size() >= 0) {
				// The first results attach searchAdapter to the grid; later ones replace its list
				// and notify it.
				if (firstLoad) {
					searchAdapter.setApplist(apps);
					searchGrid.setAdapter(searchAdapter);
					firstLoad = false;
				} else {
					searchAdapter.setApplist(apps);
					searchAdapter.notifyDataSetChanged();
				}
				appsLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
			}
		}
		
		private ArrayList<AppItem> filterApps() {
			// Keeps the order of allApps. Each SearchMatcher.match call also writes position,
			// keyword, sortOrder and, on a hit, matchType onto the app.
			ArrayList<AppItem> result = new ArrayList<AppItem>();
			for (int i = 0; i < allApps.size(); i++) {
				MatchType matchedType = SearchMatcher.match(query, allApps.get(i));
				if (matchedType != MatchType.TYPE_NO_MATCH) {
					result.add(allApps.get(i));
				}
			}
			return result;
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Drops the icon cache and launcher references; taps then skip launcher.onClick.
		iconCache = null;
		launcher = null;
	}

}
