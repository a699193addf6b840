/*
 * Binds each grid cell to a themed icon, a label and an added-mark that is hidden when the key
 * already appears in the launcher favorites. getView runs a content-provider query for every row
 * it binds, on the calling thread. Items are the boxed label resource ids.
 */
package net.obbenix.www.component.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmera.personalise.theme.ThemeManager;

import net.obbenix.www.IconSize;
import net.obbenix.www.LauncherSettings;
import net.obbenix.www.R;

/**
 * Grid adapter for the add-widget dialog. labelIds and shortcutKeys are parallel arrays, and
 * shortcutKeys must be at least as long as labelIds.
 */
public class WidgetAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    // label的字符串资源id
    private int[] labelIds;
    // shortcut的key，如shortcut:deskclock
    private String[] shortcutKeys;

    public WidgetAdapter(Context context, int[] labelIds, String[] shortcutKeys) {
        this.context = context;
        this.labelIds = labelIds;
        this.shortcutKeys = shortcutKeys;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null labelIds gives an empty grid.
        return (null != labelIds) ? labelIds.length : 0;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for a position outside labelIds.
     */
    public Integer getLabelId(int i) {
        return labelIds[i];
    }

    @Override
    public Object getItem(int i) {
        return getLabelId(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    static class ViewHolder {
        ImageView addedMark;
        ImageView icon;
        TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.innjoo_add_widget_dialog_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.widget_icon);
            holder.label = (TextView) convertView.findViewById(R.id.widget_label);
            holder.addedMark = (ImageView) convertView.findViewById(R.id.widget_added);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The theme supplies the icon by key; a null bitmap clears the image.
        Bitmap replaceBitMap = ThemeManager.getInstance(context).getIconProvider().getIconByName(shortcutKeys[position], IconSize.width, IconSize.height);
        holder.icon.setImageBitmap(replaceBitMap);
        holder.label.setText(labelIds[position]);

        String shortcutKey = shortcutKeys[position];
        // shuffle_process按shuffle检查是否已添加
        if ("shortcut:shuffle_process".equals(shortcutKey)) {
            shortcutKey = "shortcut:shuffle";
        }
        // Reset on every bind because rows are recycled; otherwise a reused row could keep a
        // previous row's hidden mark.
        holder.addedMark.setVisibility(View.VISIBLE);
        if (isWidgetAdded(context, shortcutKey))
            holder.addedMark.setVisibility(View.GONE);

        // The last row, "more", always hides the mark, and onItemClick exempts that position from
        // the already-added check.
        if (position == getCount() - 1)
            holder.addedMark.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Matches the key as a substring of the favorites' intent column, so "shortcut:shuffle" also
     * matches a stored "shortcut:shuffle_process". Any failure, including a null cursor, returns
     * false; the cursor is closed in every case.
     */
    public Boolean isWidgetAdded(Context context, String str) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(LauncherSettings.Favorites.CONTENT_URI,
                    new String[]{"intent"},
                    "intent like ?",
                    new String[]{"%" + str + "%"},
                    null);

            if (c.moveToFirst())
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
