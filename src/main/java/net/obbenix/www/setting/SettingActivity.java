/*
 * Hosts the settings screen. onCreate adds SettingFragment to the setting_fragment container and
 * wires the back icon to the same path as the system Back key. Sub-screens set the header through
 * setTitle, and onBackPressed restores the settings title before popping, so leaving the about
 * screen shows the main title again.
 */
package net.obbenix.www.setting;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.obbenix.www.R;
import net.obbenix.www.setting.fragment.SettingFragment;

/**
 * 设置页面
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    private SettingFragment settingFragment;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        settingFragment = new SettingFragment();
        fragmentTransaction.add(R.id.setting_fragment, settingFragment, "Setting");
        fragmentTransaction.commit();

        titleView = (TextView) findViewById(R.id.tv_setting_title);

        findViewById(R.id.iv_setting_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        setTitle(getString(R.string.launcher_settings_text));
        super.onBackPressed();
    }

    /**
     * Overloads Activity.setTitle with a String parameter, so String arguments change the header
     * view rather than the window title; titleView exists only after onCreate.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void showToast(String title) {
        // Delegates to the fragment's single reusable toast and requires onCreate to have created
        // the fragment.
        settingFragment.showToast(title);
    }
}
