/*
 * Shows a list of Folder views in a ViewPager, one folder per page, with each folder used directly
 * as its own page object. Because getItemPosition returns POSITION_NONE, every page is rebuilt
 * after setdata swaps in a new list and calls notifyDataSetChanged.
 */
package net.obbenix.www.folder;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.obbenix.www.Folder;
import net.obbenix.www.FolderInfo;

public class FolderPagerAdapter extends PagerAdapter {	
	
	 private Context context;
	 private ArrayList<Folder> folders;
	 
	 	
	
	 public FolderPagerAdapter(Context context,ArrayList<Folder> folders){
		 
		 this.context=context;
		 this.folders=folders;
		 
	 }
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	
	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return folders == null ? 0 : folders.size();
	}
	

	@Override
	public void destroyItem(ViewGroup container,int position, Object object) {
		
		container.removeView((View) object);
		
	}
	
	
	
	@Override
	public int getItemPosition(Object object) {	
		return PagerAdapter.POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// The title falls back to "Folder" when the folder, its info or its title is null or
		// empty.
		CharSequence title="Folder";
		final Folder folder=folders.get(position);
		if(folder!=null){
			FolderInfo info=folder.getInfo();
			if(info!=null){
				title = TextUtils.isEmpty(info.title) ?
						title : info.title;	
			}
		}
		return title;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Folder folder=folders.get(position);
		// The tag records the page position the folder was last added at.
		folder.setTag(position);
		// A view can have only one parent, so the folder is detached from any earlier container
		// first, or addView would throw.
		if(folder.getParent()!=null){
			((ViewGroup)folder.getParent()).removeView(folder);
		}
		container.addView(folder);
		return folder;
	}	
	
	public void setdata(ArrayList<Folder> folders){
		this.folders=folders;
		notifyDataSetChanged();
	}
}
