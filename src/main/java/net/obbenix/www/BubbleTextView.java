/*
 * Text view that shows a shortcut's icon as its top compound drawable above the title.
 * applyFromShortcutInfo gets the bitmap from the ShortcutInfo through the IconCache, sizes it to
 * IconSize, sets the title and content description and stores the info as the tag. It then calls
 * applyState when a fixed size is asked for or the info needs it. Only the single-argument
 * constructor sets the centred, single-line, white, shadowed style; views inflated from XML get
 * their look from their attributes.
 */
package net.obbenix.www;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import net.obbenix.www.component.IconCache;

/**
 * An app or shortcut icon: the item's icon above its title. The ShortcutInfo becomes the tag.
 */
public class BubbleTextView extends TextView {

	public BubbleTextView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		setTextColor(Color.WHITE);
		// A 2-pixel shadow, 1 pixel down, in black at alpha 0xAA keeps the white text readable on
		// light backgrounds.
		setShadowLayer(2f, 0f, 1f, 0xAA000000);
	}

	public BubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Whether the icon takes part in the home screen's own handling (clicks by the Launcher). */
	public boolean enable() {
		return true;
	}

	public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache, boolean promptUserToAddFolder) {
		applyFromShortcutInfo(info, iconCache, promptUserToAddFolder, false);
	}

	public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache, boolean promptUserToAddFolder,
			boolean setFixedSize) {
		Drawable icon = new BitmapDrawable(getResources(), info.getIcon(iconCache));
		// setCompoundDrawables uses the drawable's bounds as given, so they are set to IconSize
		// first.
		icon.setBounds(0, 0, IconSize.width, IconSize.height);
		setCompoundDrawables(null, icon, null, null);
		if (info.contentDescription != null) {
			setContentDescription(info.contentDescription);
		}
		setText(info.title);
		setTag(info);
		if (setFixedSize || info.needsApplyState()) {
			applyState(setFixedSize);
		}
	}

	/** With a fixed size the icon keeps the size of IconSize whatever the drawable's own size. */
	protected void applyState(boolean setFixedSize) {
		// Index 1 is the top drawable, in the order left, top, right, bottom.
		Drawable top = getCompoundDrawables()[1];
		if (setFixedSize && top != null) {
			top.setBounds(0, 0, IconSize.width, IconSize.height);
			setCompoundDrawables(null, top, null, null);
		}
	}
}
