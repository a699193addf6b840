/*
 * A vertical index bar that draws one letter per slot, dims letters outside the visible range, and
 * scrolls a ListView when touched. setSections stores each letter's item position and builds a
 * table of row starts from per-section counts, at four items per row. A touch maps y to a letter,
 * the letter to its item position, and that position to a row index, then calls setSelection.
 * setVisibleLetters drives the highlighting, and isScrollEnabled exposes the static flag that a
 * touch clears.
 */
package net.obbenix.www.appslist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.obbenix.www.appslist.AppslistActivity;

public class ScrollAlphalbetView extends ImageView {

	private Paint paint = null;
	private String[] letters = null;
	private int letterCount = 0;
	private int firstVisible = 0;
	private int lastVisible = 0;
	private int chosen = -1;
	private ListView listView;
	/**
	 * Static, so it is shared by every instance. A touch clears it and setVisibleLetters sets it
	 * again.
	 */
	private static boolean scrollEnabled = true;
	private int[] sectionStarts;
	private int[] itemPositions;	
	/**
	 * Blocks touch scrolling until setSections has built the tables; setLoading sets it again
	 * while the data reloads.
	 */
	private boolean loading = true;

	public ScrollAlphalbetView( Context context, AttributeSet attrs){
		super( context, attrs);
		paint = new Paint();
		paint.setTextSize(AppslistActivity.spacingLarge);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
	}
	
	public void setLoading(){
		loading = true;
	}

	public void setListView(ListView lv, TextView tv) { 
		listView = lv;
	}

	public void setSections( String[] letters, int[] positions, int[] counts, boolean enableScroll){
		if( letters != null)
			this.letters = letters;
		this.letterCount = letters.length;
		// When there are no positions, the bar is hidden and the earlier tables and loading state
		// are left untouched.
		if( positions == null || positions.length == 0){
			setVisibility(View.GONE);
			return;
		}
		if( enableScroll == true){
			setVisibility(View.VISIBLE);
		}else{
			setVisibility(View.GONE);
		}

		itemPositions = new int[positions.length];
		// The positions are copied, so later changes to the caller's array do not affect touch
		// lookup.
		System.arraycopy(positions, 0, itemPositions, 0, positions.length);
		// start position of every row, four items per row
		ArrayList<Integer> sections = new ArrayList<Integer>();
		int index = 0;
		int rowIndex = 0;
		// A section of n items takes ceil(n/4) rows, and each row records the running index of its
		// first item. For example, counts {5, 3} give rows starting at 0, 4 and 5.
		for (int i = 0; i < counts.length; i++) {
			int rows = 0;
			if (counts[i] % 4 == 0)
				rows = counts[i] / 4;
			else
				rows = (counts[i] / 4) + 1;
			index += rows;
			for (int r = 0; r < rows; r++) {
				sections.add((r * 4) + rowIndex);
			}
			rowIndex += counts[i];
		}
		int[] starts = new int[index];
		for (int i = 0; i < starts.length; i++) {
			starts[i] = sections.get(i);
		}
		sectionStarts = starts;
		loading = false;
	}

	public void setVisibleLetters(int firstVisible, int lastVisible, boolean enableScroll){
		this.firstVisible = firstVisible;
		this.lastVisible = lastVisible;
		this.scrollEnabled = enableScroll;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// Each letter gets an equal slice of the height and is drawn at the slice's middle,
		// centred on x = spacingLarge. Letters from firstVisible to lastVisible inclusive use
		// alpha 255, and the rest use 100.
		float letterHeight = (float)getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			if( firstVisible <= i && lastVisible >= i )
				paint.setAlpha(255);
			else
				paint.setAlpha(100);
			canvas.drawText(letters[i],  AppslistActivity.spacingLarge, letterHeight * i + letterHeight / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		switch( event.getAction() ){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int position = positionForY(y);
			// A touch that maps outside the letter range is ignored, but the event is still
			// consumed, so move events keep arriving.
			if (position < 0 || position > letterCount)
				break;
			chosen = position;
			scrollEnabled = false;
			scrollToLetter(chosen);
			break;
		}
		return true;
	}

	public static boolean isScrollEnabled() {
		return scrollEnabled;
	}

	public int positionForY(float y) {
		// Scales y across the height: 26 letters, height 520 and y 130 give 6.
		int position = (int) (y / (float) getHeight() * letters.length); 
		Log.i("position", "position:" + position);
		return position;
	}

	private void scrollToLetter(int position) { 
		// The section is a row index into sectionStarts; the row before it is selected, except
		// when it is row 0.
		int section = sectionForItem(position); 
		if (section != -1 && !loading) {
			int itemPosition = 0;
			if (section > 0)
				itemPosition = section - 1;
			else
				itemPosition = section;
			listView.setSelection(itemPosition);
		}

	}

	private int sectionForItem(int position) { 
		// Returns -1 before setSections has run or for an index with no stored position.
		if (itemPositions == null || position < 0 ||  position >= itemPositions.length)
			return -1;
		return findSectionIndex(itemPositions[position]);
	}

	/**
	 * A linear search for the first row whose start plus one equals position, so stored item
	 * positions are one above the row's first item index; it returns -1 when no row matches.
	 */
	public int findSectionIndex(int position) {
		int index = -1;
		int size = sectionStarts.length;
		for (int i = 0; i <= size - 1; i++) {
			int sectionStart = sectionStarts[i];
			if (position == sectionStart + 1) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	public void setChoose(int position){
		chosen = position;
	}
	public int getChoose(){
		return chosen;
	}
}
