/*
 * Shows the transition effects as a grid. Labels and stored values come from two string arrays and
 * icons from two parallel drawable arrays, all indexed by position. Cells are sized so four rows
 * fill the screen below the status bar and the toolbar. The cell matching the effect stored in
 * default shared preferences is drawn highlighted. Tapping a cell stores its value, raises
 * SettingsChangeFlags.effectChanged for SettingsChangeFlags.onResume to apply, and finishes the
 * host activity.
 */
package net.obbenix.www.preference;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import net.obbenix.www.R;
import net.obbenix.www.helper.ScreenUtils;

public class EffectGridView extends GridView {

    private int itemHeight;
    private EffectAdapter adapter;
    private int selectedIndex = 0;

    /**
     * One icon per effect, in the same order as the entries and values arrays. getView indexes
     * these arrays by entry position, so there must be at least as many icons as entries.
     */
    private int[] normalIcons = {
            R.drawable.effects_stacking_normal,
            R.drawable.effects_classic_normal,
            R.drawable.effects_scaling_normal,
            R.drawable.effects_cube_normal,
            R.drawable.effects_rotation_normal,
            R.drawable.effects_cylinder_normal,
            R.drawable.effects_swirl_normal,
            R.drawable.effects_herd_normal,
            R.drawable.effects_reverse_normal,
            R.drawable.effects_push_normal,
            R.drawable.effects_gradual_change_normal,
            R.drawable.effects_sector_normal,
    };

    private int[] selectedIcons = {
            R.drawable.effects_stacking_h,
            R.drawable.effects_classic_h,
            R.drawable.effects_scaling_h,
            R.drawable.effects_cube_h,
            R.drawable.effects_rotation_h,
            R.drawable.effects_cylinder_h,
            R.drawable.effects_swirl_h,
            R.drawable.effects_herd_h,
            R.drawable.effects_reverse_h,
            R.drawable.effects_push_h,
            R.drawable.effects_gradual_change_h,
            R.drawable.effects_sector_h,
    };

    private String[] entries;
    private String[] values;

    /**
     * values[i] is the string stored in preferences for the label entries[i].
     */
    public EffectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        entries = getContext().getResources().getStringArray(R.array.transition_effect_entries);
        values = getContext().getResources().getStringArray(R.array.transition_effect_values);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        adapter = new EffectAdapter();
        this.setAdapter(adapter);

        this.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FlurryAgent.logEvent("change slide effects");
                setPreferenceEffectValue(i);
                SettingsChangeFlags.effectChanged = true;
                // Redraws the highlight; the host activity, which the context must be, is finished
                // next.
                adapter.notifyDataSetChanged();
                ((Activity) EffectGridView.this.getContext()).finish();
            }
        });
    }

    /**
     * Computed once and cached, with 0 meaning not yet computed. Example: screen 1920, status bar
     * 72, toolbar 168 and decoration 80 give (1920-72-168-80)/4 = 400. The context must be an
     * EffectActivity.
     */
    private int getItemHeight() {
        if (itemHeight == 0) {
            float decorationHeight = getContext().getResources().getDimension(R.dimen.setting_effect_grid);
            itemHeight = (int) ((ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.getStatusBarHeight(getContext()) - ((EffectActivity) getContext()).getToolbarHeight() - decorationHeight) / 4.0f);
        }

        return itemHeight;
    }

    /**
     * Reads the stored effect on every call. The last matching value wins; with no match,
     * selectedIndex keeps its previous value, 0 at first, so the first effect is highlighted.
     */
    private int getCurrentPosition() {
        String key = getContext().getString(R.string.preference_key_effect);
        String defVal = getContext().getString(R.string.preference_default_effect);
        String value = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(key, defVal);
        int i = 0;

        for (String aValue : values) {
            if (aValue.equals(value)) {
                selectedIndex = i;
            }

            i += 1;
        }

        return selectedIndex;
    }

    private void setPreferenceEffectValue(int i) {
        // commit() writes synchronously, so the value is stored before the flag is raised and the
        // activity closes.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(getContext().getString(R.string.preference_key_effect), this.values[i]).commit();
    }

    class EffectAdapter extends BaseAdapter {
        /**
         * Holder of the row being bound; it is reassigned on every getView call.
         */
        private ViewHolder viewHolder;

        @Override
        public int getCount() {
            return entries.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent, so the root's layout_ attributes are not applied; the
                // minimum height set below sizes the cell.
                view = LayoutInflater.from(getContext()).inflate(R.layout.effect_grid_item, null);
                viewHolder.title = (TextView) view.findViewById(R.id.tv_effect_name);
                viewHolder.icon = (ImageView) view.findViewById(R.id.iv_effect_image);
                view.setMinimumHeight(getItemHeight());
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Queried for each item, so a changed preference shows at the next refresh.
            int currentPosition = getCurrentPosition();
            int icon = currentPosition == i ? selectedIcons[i] : normalIcons[i];
            viewHolder.icon.setImageResource(icon);
            viewHolder.title.setText(entries[i]);
            // Bold and color are set in both branches because a recycled view keeps the previous
            // item's styling.
            if(currentPosition == i) {
                viewHolder.title.getPaint().setFakeBoldText(true);
                viewHolder.title.setTextColor(Color.parseColor("#0091EA"));
            } else {
                viewHolder.title.getPaint().setFakeBoldText(false);
                viewHolder.title.setTextColor(Color.parseColor("#37474F"));
            }

            return view;
        }

        class ViewHolder {
            TextView title;
            ImageView icon;
        }
    }
}
