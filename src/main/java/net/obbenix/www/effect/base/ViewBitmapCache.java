package net.obbenix.www.effect.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;

/**
 * Class to provide and cache bitmaps for views for performance critical
 * operations.
 */
public class ViewBitmapCache  {
	
	/**
	 * Keyed by View.hashCode() and static, so every caller shares one cache; two views with the
	 * same hash share a bitmap.
	 */
	protected static SparseArray<Bitmap> bitmapCache = null;
	protected static SparseBooleanArray dirtyFlags = null;

	/**
	 * Clears the internal bitmap cache, and dirty flags.
	 */
	public static void clearCache() {
		if(bitmapCache != null){
			for(int i=0;i<bitmapCache.size();i++){
				Bitmap bitmap = bitmapCache.valueAt(i);
				if(bitmap!=null && !bitmap.isRecycled()){
					// Recycling frees pixel memory; bitmaps handed out earlier become unusable
					// after this.
					bitmap.recycle();
				}
			}
			bitmapCache.clear();
		}
		if(dirtyFlags != null){
			dirtyFlags.clear();
		}
	}
	
	/**
	 * Returns a bitmap (from cache or new bitmap) for a view.
	 * @param source Source View
	 * @return The cached bitmap, redrawn if the view was dirty.
	 */
	public static Bitmap getViewBitmap(View source){
		if(bitmapCache == null){
			bitmapCache = new SparseArray<Bitmap>();
		}
		Bitmap bitmap = bitmapCache.get(source.hashCode());
		if(bitmap == null){
			// Size is fixed when the bitmap is first created, so later view resizes are not
			// reflected until clearCache. A zero width or height makes createBitmap throw.
			bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			bitmapCache.put(source.hashCode(), bitmap);
		}
		if(needsRedraw(source)){
			bitmap.eraseColor(Color.TRANSPARENT);
			source.draw(new Canvas(bitmap));
			setNeedsRedraw(source, false);
		}
		return bitmap;
	}
	
	/**
	 * Boolean flag as to whether this view needs to be redrawn.
	 * @param source View Source
	 * @return Boolean that flags this view as being dirty.
	 */
	protected static boolean needsRedraw(View source){
		if(dirtyFlags == null){
			dirtyFlags = new SparseBooleanArray();
		}
		// An unseen view defaults to dirty, so the first getViewBitmap always draws it.
		return dirtyFlags.get(source.hashCode(), true);
	}
	
	/**
	 * Marks a view as needing updating or not.
	 * @param source Source View
	 * @param needsRedraw Whether the view must be redrawn
	 */
	public static void setNeedsRedraw(View source, boolean needsRedraw){
		if(dirtyFlags == null){
			dirtyFlags = new SparseBooleanArray();
		}
		dirtyFlags.put(source.hashCode(), needsRedraw);
	}

	/**
	 * Clears all redraw flags, so every view is redrawn on next use.
	 */
	public static void clearNeedsRedraw() {
		if(dirtyFlags == null){
			dirtyFlags = new SparseBooleanArray();
		}
		// With no entries, every view reads as dirty and is redrawn on its next request.
		dirtyFlags.clear();
	}

}
