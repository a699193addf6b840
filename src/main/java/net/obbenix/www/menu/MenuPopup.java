/*
 * Base for the launcher's bottom menus. It builds a PopupWindow from menu_window and then lets the
 * subclass bind its views in initViews. toggle opens the popup at the bottom of the root layout
 * and dims the launcher with setMenuBlack(true). Closing by any path runs the dismiss listener,
 * which undoes the dimming while clearBlackOnDismiss is set. A key listener added on the first
 * show closes an open popup on the menu key.
 */
package net.obbenix.www.menu;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.helper.ScreenUtils;

public abstract class MenuPopup{
    public Launcher launcher;
    public PopupWindow popup;
    public View contentView;
    /**
     * Makes toggle attach the key listener only once across all showings.
     */
    private boolean firstShow = true;
    /**
     * Reset to true on every open in toggle, so clearing it affects only the current showing.
     */
    public boolean clearBlackOnDismiss = true;
    public MenuPopup(Launcher launcher){
        this.launcher = launcher;
        // initPopup must run first because initViews looks up its views in contentView.
        initPopup();
        initViews();
    }

    private void initPopup(){
        contentView = LayoutInflater.from(launcher).inflate(R.layout.menu_window, null);
        if(contentView != null){
            popup = new PopupWindow(
                    contentView,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                    );
            // A background together with outside-touchable lets taps outside the window close it.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setAnimationStyle(R.style.innjoo_menuAnimation);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            // Undoes the dimming started in toggle, unless a subclass cleared clearBlackOnDismiss.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener(){
                @Override
                public void onDismiss(){
                    if(clearBlackOnDismiss){
                        launcher.setMenuBlack(false);
                    }
                }
            });
            contentView.setFocusableInTouchMode(true);
            // Bottom padding equal to the navigation bar height keeps the items clear of it when
            // the popup sits at the bottom.
            contentView.setPadding(0, 0, 0, ScreenUtils.getNavigationBarHeight(launcher));
        }
    }

    public abstract void initViews();

    public boolean isShowing(){
        return popup.isShowing();
    }

    public void show(){
        // Only opens; unlike toggle, it never closes a popup that is already showing.
        if(!popup.isShowing()){
            toggle();
        }
    }

    public void toggle(){
        if(!popup.isShowing()){
            clearBlackOnDismiss = true;
            popup.dismiss();
            popup.showAtLocation(launcher.getRootLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, 0);
            launcher.setMenuBlack(true);
            if(firstShow){
                firstShow = false;
                contentView.setOnKeyListener(new View.OnKeyListener(){
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event){
                        if(event.getAction() == KeyEvent.ACTION_DOWN){
                            if ((keyCode == KeyEvent.KEYCODE_MENU)
                                    && popup.isShowing()) {
                                popup.dismiss();
                            }
                        }
                        // Returning false leaves the key event unconsumed for other handlers.
                        return false;
                    }
                });
            }
        }else{
            popup.dismiss();
        }
    }

    public void dismiss(){
        popup.dismiss();
    }
}
