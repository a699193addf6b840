/*
 * Fills the shared bottom menu popup with six entries. A tap on each one opens an activity, the
 * system settings screen or the widget panel, and logs a Flurry event for that entry. MenuPopup's
 * constructor calls initViews, so listeners are attached as soon as the popup exists. Every click
 * ends by dismissing the popup.
 */
package net.obbenix.www.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.selmera.personalise.PersonalizeActivity;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.feedback.FeedBackActivity;
import net.obbenix.www.preference.EffectActivity;
import net.obbenix.www.setting.SettingActivity;

public class MainMenuPopup extends MenuPopup implements View.OnClickListener{

    /**
     * These fields are assigned in initViews, which the superclass constructor calls before this
     * class's constructor body runs. They must keep no initializer, or it would reset them after
     * initViews has set them.
     */
    private TextView launcherSettingItem;
    private TextView systemSettingItem;
    private TextView widgetsItem;
    private TextView themesItem;
    private TextView feedbackItem;
    private TextView effectsItem;

    /**
     * All views are already bound with listeners once super returns.
     */
    public MainMenuPopup(Launcher launcher){
        super(launcher);
    }

    @Override
    public void initViews(){
        // contentView is null only when inflation gave no view, in which case no item gets a
        // listener.
        if(contentView != null){
            launcherSettingItem = (TextView) contentView.findViewById(R.id.rl_launcher_setting);
            systemSettingItem = (TextView) contentView.findViewById(R.id.rl_system_setting);
            widgetsItem = (TextView) contentView.findViewById(R.id.rl_widgets);
            themesItem = (TextView) contentView.findViewById(R.id.rl_themes);
            feedbackItem = (TextView) contentView.findViewById(R.id.rl_feedback);
            effectsItem = (TextView) contentView.findViewById(R.id.rl_effects);
            launcherSettingItem.setOnClickListener(this);
            systemSettingItem.setOnClickListener(this);
            widgetsItem.setOnClickListener(this);
            themesItem.setOnClickListener(this);
            feedbackItem.setOnClickListener(this);
            effectsItem.setOnClickListener(this);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v){
        // Items are told apart by view id; a click on any other view only dismisses the popup.
        switch (v.getId()) {
            case R.id.rl_themes:
                launcher.startActivity(new Intent(launcher,
                        PersonalizeActivity.class));
                FlurryAgent.logEvent("Menu - personalize");
                break;
            case R.id.rl_effects:
                launcher.startActivity(new Intent(launcher,
                        EffectActivity.class));
                FlurryAgent.logEvent("Menu- effect");
                break;
            case R.id.rl_widgets:
                    // With this flag cleared, closing the menu does not call setMenuBlack(false)
                    // after the widget panel opens.
                    clearBlackOnDismiss = false;
                    launcher.showWidgets();
                    FlurryAgent.logEvent("Menu - widget");
                break;
            case R.id.rl_feedback:
                launcher.startActivity(new Intent(launcher,
                        FeedBackActivity.class));
                FlurryAgent.logEvent("Menu- feedback");
                break;
            case R.id.rl_launcher_setting:
                launcher.startActivity(new Intent(launcher,
                        SettingActivity.class));
                FlurryAgent.logEvent("Menu - launcher settings");
                break;
            case R.id.rl_system_setting:
                launcher.startActivity(new Intent(
                        android.provider.Settings.ACTION_SETTINGS));
                FlurryAgent.logEvent("Menu - system settings");
                break;
            default:
                break;
        }
        // Dismissing fires the dismiss listener. Every case but widgets leaves clearBlackOnDismiss
        // true, so the dimming is undone as the menu closes.
        if(popup != null){
            popup.dismiss();
        }
    }

}
