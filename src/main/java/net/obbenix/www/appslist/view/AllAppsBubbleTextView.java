/*
 * BubbleTextView variant for the apps list whose enable() override always returns false and which
 * otherwise behaves as its parent.
 */
package net.obbenix.www.appslist.view;

import android.content.Context;
import android.util.AttributeSet;

import net.obbenix.www.BubbleTextView;

public class AllAppsBubbleTextView extends BubbleTextView {
    public AllAppsBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enable() {
        return false;
    }
}
