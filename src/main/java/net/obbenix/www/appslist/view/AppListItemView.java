/*
 * A row container holding four BubbleTextView cells and an AlphalBetLabel header, all found by id
 * once the layout is inflated. Callers get the cells by index and the header through
 * getHeaderView, and then fill them.
 */
package net.obbenix.www.appslist.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.obbenix.www.BubbleTextView;
import net.obbenix.www.R;

public class AppListItemView extends LinearLayout {

    private String sectionHeader = null;
    private Drawable icon = null;
    private AlphalBetLabel headerLabel;
    /**
     * There are exactly four slots, matching the four ids looked up in onFinishInflate and the 0
     * to 3 range that getItemView accepts.
     */
    private BubbleTextView itemViews[] = new BubbleTextView[4];

    public AppListItemView(Context context , AttributeSet attrs) {
        super(context , attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation, so both getters return null until this method has
        // run.
        super.onFinishInflate();
        itemViews[0] = (BubbleTextView) findViewById(R.id.item1);
        itemViews[1] = (BubbleTextView) findViewById(R.id.item2);
        itemViews[2] = (BubbleTextView) findViewById(R.id.item3);
        itemViews[3] = (BubbleTextView) findViewById(R.id.item4);
        headerLabel = (AlphalBetLabel) findViewById(R.id.alphalLabel);
    }

    public void setDividerVisible( boolean visible ){

    }

    public void setSectionHeader(String header) {
        this.sectionHeader = header;
    }

    /**
     * An index outside 0 to 3 returns null rather than throwing, so callers must check the result
     * before using it.
     */
    public BubbleTextView getItemView( int index ){
        if( index < 0 || index > 3)
            return null;
        else return itemViews[index];
    }

    public AlphalBetLabel getHeaderView(){
        return this.headerLabel;
    }
}
