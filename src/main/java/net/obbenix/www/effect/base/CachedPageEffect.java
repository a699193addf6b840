/*
 * Base for page effects that draw pages from cached bitmaps. getPageBitmap renders a page view
 * into a bitmap and redraws it only while that view is flagged dirty. onTouchDown clears all
 * flags, so every page is re-rendered on its next request. The cache, flags and page numbers are
 * static and shared by all instances, and clearEffect frees the bitmaps only when the incoming
 * effect is a ready cached effect.
 */
package net.obbenix.www.effect.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

public abstract class CachedPageEffect extends PageEffect {

	protected static SparseArray<Bitmap> bitmapCache = null;
	protected static SparseBooleanArray dirtyFlags = null;
	protected static SparseIntArray pageIndexes = null;
	protected boolean ready = false;
	protected Bitmap snapshot = null;
	
	/**
	 * Entries are keyed by the view's hashCode. w, h and pageNumber are stored only when a view's
	 * bitmap is first created; later calls with other sizes get the old bitmap back.
	 */
	public Bitmap getPageBitmap(View source, int pageNumber, int w, int h, int defDens, int interpolatorType){
		if (bitmapCache == null) {
			bitmapCache = new SparseArray<Bitmap>();
		}
		Bitmap bitmap = bitmapCache.get(source.hashCode());
		if (bitmap == null) {
			bitmap =  Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmapCache.put(source.hashCode(), bitmap);
			if (pageIndexes == null) {
				pageIndexes = new SparseIntArray();
			}
			pageIndexes.put(source.hashCode(), pageNumber);
		}
		if (isBitmapDirty(source)) {
			bitmap.eraseColor(Color.TRANSPARENT);
			source.draw(new Canvas(bitmap));
			setBitmapDirty(source, false);
		}
		return bitmap;
	}
	
	protected boolean isBitmapDirty(View source){
		if(dirtyFlags == null){
			dirtyFlags = new SparseBooleanArray();
		}
		// A view with no entry counts as dirty, so a new bitmap is drawn on first use.
		return dirtyFlags.get(source.hashCode(), true);
	}
	
	public void setBitmapDirty(View source, boolean dirty){
		if(dirtyFlags == null){
			dirtyFlags = new SparseBooleanArray();
		}
		dirtyFlags.put(source.hashCode(), dirty);
	}

	/** Index of the page (a cell layout) among the paged view's pages. */
	protected static int pageIndexOf(ViewGroup page){
		// The page must be attached to a ViewGroup parent; otherwise the cast or the getParent
		// result makes this throw.
		return ((ViewGroup) page.getParent()).indexOfChild(page);
	}

	public boolean isReady(){
		return ready;
	}
	
	public static void clearDirtyFlags(){
		if(dirtyFlags == null){
			dirtyFlags = new SparseBooleanArray();
		}
		dirtyFlags.clear();
	}
	
	@Override
	public void clearEffect(PageEffect newEffect) {
		// Bitmaps are kept when switching to a non-cached effect or to one not yet ready. Dirty
		// flags are not touched here.
		if(newEffect == null || !(newEffect instanceof CachedPageEffect) || !((CachedPageEffect) newEffect).isReady()){
			return;
		}
		if(bitmapCache != null){
			for(int i=0;i<bitmapCache.size();i++){
				Bitmap bitmap = bitmapCache.valueAt(i);
				if(bitmap!=null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			bitmapCache.clear();
			bitmapCache = null;
		}
		if (pageIndexes != null) {
			pageIndexes.clear();
		}
	}

    @Override
	public boolean transformPage(ViewGroup parent, View child, Transformation t,
                                 float scroll, int padding, int pageCenter, boolean isLandscape) {
		int width = child.getMeasuredWidth();
		int height = child.getMeasuredHeight();
		Matrix matrix = t.getMatrix();
		if(isLandscape){
			// padding is added directly as pixels; e.g. width 720, scroll -0.5, padding 2
			// gives -358.
			matrix.postTranslate(width * scroll + padding, 0.0F);
		}else{
			matrix.postTranslate(0.0F, height * scroll + padding);
		}
		t.setTransformationType(Transformation.TYPE_MATRIX);
		return true;
	}
	
	@Override
	public void onTouchDown(boolean isLandscape) {
		if(dirtyFlags != null){
			// Forces every cached page to be redrawn on its next getPageBitmap call.
			dirtyFlags.clear();
		}
	}
	
	@Override
	public void onTouchUpCancel(boolean isLandscape) {
	}
}
