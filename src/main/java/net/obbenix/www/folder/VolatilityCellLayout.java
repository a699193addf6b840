/*
 * A cell grid whose measured height grows with its child count instead of filling its parent, with
 * an optional extra slot for a pending drop. canAcceptDrop stores the placeholder flag, the target
 * item and the cell index that onMeasure reads later, so it has to be called before a layout pass
 * for the extra slot to be counted. The cell gap and the half-grid threshold come from the shared
 * GridConfig when the view is built.
 */
package net.obbenix.www.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.obbenix.www.AppContext;
import net.obbenix.www.CellLayout;
import net.obbenix.www.GridConfig;
import net.obbenix.www.ShortcutInfo;

public class VolatilityCellLayout extends CellLayout{
	private int pageThreshold;
	private boolean showPlaceholder = false;
	private ShortcutInfo placement = null;
	private int cellIndex = 0;
	
	
	public VolatilityCellLayout(Context context) {
		super(context);
		applyGridMetrics();
	}

	public VolatilityCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyGridMetrics();
	}

	public VolatilityCellLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		applyGridMetrics();
	}
	private void applyGridMetrics(){
		GridConfig grid=AppContext.getInstance().getGridManager().getGridConfig();
		heightGap=widthGap=grid.cellGap;
		// Integer half of the cell count: 16 cells give 8, and 9 cells give 4.
		pageThreshold = grid.cellCount / 2;

	}
	public boolean canAcceptDrop(boolean showPlaceholder,ShortcutInfo placement,int cellIndex) {
		
		this.showPlaceholder = showPlaceholder;
		this.placement = placement;
		this.cellIndex = cellIndex;
		if(placement == null){
			return false;
		}else if (placement.cellY >= 4 || cellIndex > pageThreshold) {
			return true;
		}
		return false;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	      GridConfig grid=AppContext.getInstance().getGridManager().getGridConfig();
	        int widthMode=View.MeasureSpec.getMode(widthMeasureSpec);
	        int heightMode=View.MeasureSpec.getMode(heightMeasureSpec);
	        int widthSize=View.MeasureSpec.getSize(widthMeasureSpec);
	        int heightSize=View.MeasureSpec.getSize(heightMeasureSpec);
	        // Padding is taken off before the cell sizes are computed from the space that is left.
	        widthSize=widthSize-(getPaddingLeft()+getPaddingRight());
	        heightSize=heightSize-(getPaddingTop()+getPaddingBottom());

	        // A negative fixed size means the size must be derived from the spec, which cannot be
	        // done in UNSPECIFIED mode.
	        if(widthMode==MeasureSpec.UNSPECIFIED&&fixedCellWidth<0){
	            throw new RuntimeException("CellLayout cannot have UNSPECIFIED width dimensions");
	        }
	        if(heightMode==MeasureSpec.UNSPECIFIED&&fixedCellHeight<0){
	            throw new RuntimeException("CellLayout cannot have UNSPECIFIED width dimensions");
	        }
	        if(fixedCellWidth<0){
	            int cellwidth = grid.calculateCellWidth(widthSize,countX);
	            if (cellwidth != cellWidth)
	                cellWidth=cellwidth;
	        }else {
	            cellWidth=fixedCellWidth;
	        }

	        if(fixedCellHeight<0){
	            int cellheight=	grid.calculateCellHeight(heightSize,countY);
	            if(cellheight!=cellHeight)
	                cellHeight=cellheight;
	        }else {
	            cellHeight=fixedCellHeight;
	        }
	        int childCount=getChildCount();
	        // The row count rounds up: 9 children with countX 4 give 2 + 1 = 3 rows.
	        int rows=childCount/countX+(childCount%countX>0?1:0);
	        if(showPlaceholder){
	        	int count=childCount+1;
	        	// The placeholder takes one more slot, so 8 children with countX 4 become 9 slots
	        	// and 3 rows.
	        	rows=count/countX+(count%countX>0?1:0);
				// The caps apply only below the threshold: a target in row 0 limits the grid to 3
				// rows, and a target in rows 1 to 3 limits it to 4.
				if(cellIndex < pageThreshold){
					if(placement!=null){
						if(placement.cellY == 0 && rows > 3){
							rows = 3;
						}else if(placement.cellY < 4 && rows > 4){
							rows = 4;
						}
					}	
				}
	        }
	        // The width is the cells alone, with no gaps or padding. The height gives each row one
	        // cell height plus one gap.
	        setMeasuredDimension(cellWidth*countX, rows*(cellHeight+heightGap));

	        // GONE children are not measured, but they still count toward the row total above.
	        for (int i = 0; i < childCount; i++) {
	            View child = getChildAt(i);
	            if (child.getVisibility() != View.GONE) {
	                measureChild(child);
	            }
	        }

	    }
}
