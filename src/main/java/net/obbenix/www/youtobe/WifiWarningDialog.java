/*
 * Dialog shown before playing a video when the device is not on Wi-Fi. One button opens the system
 * settings screen, and the other runs the listener set through setOnContinueClickListener; both
 * then dismiss the dialog. The overridden show first removes any fragment that holds the same tag,
 * so repeated taps do not stack copies.
 */
package net.obbenix.www.youtobe;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obbenix.library.ConditionUtil;

import net.obbenix.www.R;
import net.obbenix.www.update.NetworkChecker;

public class WifiWarningDialog extends DialogFragment implements View.OnClickListener{
    private Button connectButton;
    private Button continueButton;
    private OnContinueClickListener continueListener;
    public static WifiWarningDialog newInstance() {
        return new WifiWarningDialog();
    }

    /**
     * True for every network type ConditionUtil reports except Wi-Fi.
     */
    public boolean shouldShowWarning(Context context) {
        return (ConditionUtil.getNetworkType(context) != NetworkChecker.TYPE_WIFI);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is created, which is why this is in onCreate;
        // STYLE_NO_TITLE hides the title.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wifi_warning, container, false);
        connectButton = (Button)view.findViewById(R.id.connet_wifi);
        connectButton.setOnClickListener(this);
        continueButton = (Button)view.findViewById(R.id.go_on);
        continueButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The earlier fragment with this tag is removed in its own transaction, committed before
        // super.show adds this one.
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.commit();
        super.show(manager, tag);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.connet_wifi:
                try {
                    // A failure to open the settings screen is ignored, and the dialog is
                    // dismissed either way.
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }catch(Exception e) {
                    
                }
                dismiss();
                break;
            case R.id.go_on:
                // With no listener set, the continue button only dismisses.
                if(continueListener != null) {
                    continueListener.onClick(v);
                }
                dismiss();
                break;
        }
    }

    public interface OnContinueClickListener {
        public void onClick(View v);
    }

    /**
     * Replaces any earlier listener; YouTubeLayout sets it on every click so it plays the position
     * tapped last.
     */
    public void setOnContinueClickListener(OnContinueClickListener listener) {
    	continueListener = listener;
    }    
}
