/*
 * Shows a short result popup pinned near the top of the screen, sometimes with a native ad from
 * the Facebook ads library under the text. showCleanDialog decides on each call whether to ask for
 * fresh ads and whether to show one. loadAds only posts a message; AdHandler handles it on the
 * worker looper, creating the ads manager on first use and starting a load. AdsListener then
 * refills adList while holding the CleanDialog monitor, the same lock showCleanDialog takes, so a
 * refill never interleaves with a display.
 */
package net.obbenix.www.clean;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.obbenix.library.AppPaths;
import com.obbenix.library.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.obbenix.www.R;
import net.obbenix.www.ads.AdConfig;

public class CleanDialog {

    private View contentView;
    private Dialog dialog;
    private TextView titleView, subtitleView;
    private RelativeLayout adContainer;
    private ImageView adIcon;
    private TextView adTitle, adDescription, adCallToAction;
    private Context context;
    private Animation enterAnimation;

    private NativeAdsManager adsManager;
    private List<NativeAd> adList;

    /**
     * Counts ad-enabled calls since the last ad request; when it reaches 10, a new request is made
     * even though ads are still cached.
     */
    private int showCount = 0;
    /**
     * Counts ad-enabled calls since an ad was last shown, so an ad appears at most on every second
     * call.
     */
    private int adShowCount = 0;

    /**
     * Posts ad requests to the worker looper, so loading starts off the thread that called
     * showCleanDialog.
     */
    AdHandler handler = null;

    /**
     * The only message code AdHandler acts on; messages with any other code are ignored.
     */
    private static final int LOAD_AD_MSG = 0x1201;


    public CleanDialog(Context context) {
        this.context = context;
        initViews();
        handler = new AdHandler(AppPaths.Loopers.getWorkerLooper(), this);
    }

    private void initViews() {
        // Inflated with no parent because the view is handed to the dialog through setContentView
        // below.
        contentView = LayoutInflater.from(context).inflate(R.layout.clear_master_dialog, null);
        dialog = new Dialog(context, R.style.innjoo_widgets_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        titleView = (TextView) contentView.findViewById(R.id.tv_clear_master);
        subtitleView = (TextView) contentView.findViewById(R.id.tv_clear_master2);

        adContainer = (RelativeLayout) contentView.findViewById(R.id.facebook_ad);
        adIcon = (ImageView) contentView.findViewById(R.id.facebook_ad_icon);
        adTitle = (TextView) contentView.findViewById(R.id.facebook_ad_title);
        adDescription = (TextView) contentView.findViewById(R.id.facebook_ad_description);
        adCallToAction = (TextView) contentView.findViewById(R.id.nativeAdCallToAction);


        Window window = dialog.getWindow();
        // Top gravity makes attributes.y an offset from the top edge, here 50dp converted to
        // pixels.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.TOP;//设置对话框置顶显示
        attributes.y = ScreenUtils.dpToPx(50.0F);//设置y坐标
        window.setAttributes(attributes);
        dialog.setContentView(contentView);

        // Unregisters every cached ad from the ad container whenever the popup closes, whether by
        // timer, by cancel after an ad click or by the user, which releases the click handling set
        // up by registerViewForInteraction.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != adList && !adList.isEmpty()) {
                    Iterator iterator = adList.iterator();
                    while (iterator.hasNext()) {
                        NativeAd ad = (NativeAd) iterator.next();
                        ad.unregisterView();
                    }

                }
            }
        });
    }

    /**
     * Returns at once; the new ads arrive later through AdsListener, so the showCleanDialog call
     * that triggered this still works with the old list.
     */
    public  void loadAds(){
        handler.sendEmptyMessage(LOAD_AD_MSG);
    }

    /**
     * Example with ads enabled and one ad cached: the first call raises adShowCount to 1 and shows
     * the plain popup, and the second raises it to 2 and shows the ad. With ads disabled, neither
     * counter moves and only the plain popup is shown.
     */
    public synchronized void showCleanDialog(String result) {

        if (dialog != null) {
            boolean adEnabled = AdConfig.isAdEnabled(context);

            if (adEnabled) {
                showCount++;
                adShowCount++;
                // A request is made when nothing is cached yet or on every tenth ad-enabled call;
                // showCount restarts at 0, so the next refresh comes ten calls later.
                if (adList == null || adList.isEmpty() || showCount >= 10) {
                    showCount = 0;
                    loadAds();
                }

                // The ad branch returns before the timed dismiss, so this popup stays open until
                // the user closes it or clicks the ad.
                if (adList != null && adList.size()>0 && adList.get(0) != null && adShowCount >= 2) {
                    adShowCount = 0;
                    titleView.setText(Html.fromHtml(result));
                    NativeAd ad = adList.get(0);
                    adCallToAction.setText(ad.getAdCallToAction());
                    adCallToAction.setVisibility(View.VISIBLE);
                    adTitle.setText(ad.getAdTitle());
                    adDescription.setText(ad.getAdBody());
//			 Download and display the ad icon.
                    NativeAd.Image adIconImage = ad.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIconImage, adIcon);
                    dialog.show();
                    // Uses the one cached enter animation, so each ad display replays it on the
                    // container.
                    adContainer.startAnimation(getEnterAnimation());
                    adContainer.setVisibility(View.VISIBLE);
                    ad.registerViewForInteraction(adContainer);
                    return;
                }
            }
            // Plain path, also reached when ads are enabled but none is cached or it is not yet
            // this call's turn; the ad container is hidden so an earlier ad does not reappear.
            adContainer.setVisibility(View.GONE);
            titleView.setText(Html.fromHtml(result));
            dialog.show();
            // Closes the plain popup one second after it is shown.
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, 1000);
        }
    }

    private Animation getEnterAnimation() {
        if (enterAnimation == null) {
            enterAnimation = AnimationUtils.loadAnimation(context, R.anim.clean_dialog_enter);
        }

        return enterAnimation;
    }

    /**
     * Receives load results from the ads manager and copies the unique ads into adList.
     */
    private class AdsListener implements NativeAdsManager.Listener {

        private WeakReference<CleanDialog> dialogRef = null;

        private AdsListener(CleanDialog dialog) {
            dialogRef = new WeakReference(dialog);
        }

        @Override
        public void onAdsLoaded() {
            CleanDialog cleanDialog = dialogRef.get();

            if (cleanDialog != null) {
                synchronized (cleanDialog) {
                    // Takes as many ads as the manager reports unique, skipping any null it
                    // returns.
                    int count = cleanDialog.adsManager.getUniqueNativeAdCount();
                    ArrayList cache = new ArrayList(count);

                    for (int i = 0; i < count; ++i) {
                        NativeAd nativeAd = cleanDialog.adsManager.nextNativeAd();
                        if (nativeAd != null) {
                            // Autoplay is turned off for every ad before it is cached.
                            nativeAd.setMediaViewAutoplay(false);
                            nativeAd.setAdListener(new AdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    Log.e("CleanDialog", adError.getErrorMessage());
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    // Clicking an ad cancels the popup, which also runs the
                                    // dismiss listener that unregisters the ads.
                                    cleanDialog.dialog.cancel();
                                }
                            });
                            cache.add(nativeAd);
                        }
                    }

                    // An empty batch leaves the previous ads in place; a non-empty batch replaces
                    // the list contents rather than adding to them, so adList.get(0) is always
                    // from the newest batch.
                    if (!cache.isEmpty()) {
                        if (cleanDialog.adList == null) {
                            // Created lazily, on the first batch that holds at least one ad.
                            cleanDialog.adList = Collections.synchronizedList(new ArrayList());
                        }

                        cleanDialog.adList.clear();
                        cleanDialog.adList.addAll(cache);
                    }

                }
            }
        }

        @Override
        public void onAdError(AdError adError) {
            // A failed load only logs and shows a toast; adList keeps whatever it held before.
            Log.e("", adError.getErrorMessage() + "   " + adError.getErrorCode());
            Toast.makeText(CleanDialog.this.context, "Native ads manager failed to load: " + adError.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private class AdHandler extends Handler {
        private WeakReference<CleanDialog> dialogRef = null;

        public AdHandler(Looper looper, CleanDialog dialog) {
            super(looper);
            dialogRef = new WeakReference(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == LOAD_AD_MSG) {
                    CleanDialog cleanDialog = dialogRef.get();
                    if (cleanDialog != null) {
                        // The manager is built once, asking for one ad, and its listener is set
                        // only at that time; later messages reuse it and just request a reload.
                        if (cleanDialog.adsManager == null) {
                            cleanDialog.adsManager = new NativeAdsManager(cleanDialog.context, "YOUR_PLACEMENT_ID", 1);
                            cleanDialog.adsManager.setListener(new AdsListener(cleanDialog));
                        }
                        // MediaCacheFlag.ALL asks the library to cache all of an ad's media before
                        // reporting it as loaded.
                        cleanDialog.adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
                    }
                }
            }
        }
    }
}
