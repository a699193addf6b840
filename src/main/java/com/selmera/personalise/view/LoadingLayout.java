package com.selmera.personalise.view;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbenix.library.ConditionUtil;
import com.selmera.personalise.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Footer that shows a spinner while loading or a tip after a failure. A tap after a failure
 * retries if a network is available; otherwise it opens settings and retries once a connection
 * arrives.
 */
public class LoadingLayout extends LinearLayout implements View.OnClickListener, Observer {

    private TextView tipView;
    private ProgressBar progressBar;
    // 257 = loading, 258 = load failed, 259 = loaded / hidden
    private int status;

    private OnRefreshListener refreshListener;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tipView = (TextView) findViewById(R.id.loading_layout_tip);
        progressBar = (ProgressBar) findViewById(R.id.loading_layout_progress);
        setOnClickListener(this);
        // Starts in the hidden state, so taps do nothing until showLoadFailed is called.
        status = 259;
        refreshListener = null;
    }

    @Override
    public void onClick(View v) {
        // Taps only act after a failed load.
        if (status == 258) {
            if (ConditionUtil.isNetworkAvailable(getContext())) {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                    // Drops any observer added by an earlier offline tap, so a later reconnect
                    // does not refresh a second time.
                    ConditionUtil.getObservable().deleteObserver(this);
                }
            } else {
                try {
                    // If no activity handles the settings intent, the exception is caught before
                    // the observer is added, so nothing waits for the network.
                    getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                    // wait for the network to come back, then refresh
                    if (refreshListener != null) {
                        ConditionUtil.getObservable().addObserver(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof NetworkInfo) {
            NetworkInfo info = (NetworkInfo) data;
            // Only a connected NetworkInfo triggers the retry. The observer then removes itself,
            // so it fires once.
            if (info.isConnected()) {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                    ConditionUtil.getObservable().deleteObserver(this);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters so the shared observable no longer holds this view after it leaves the
        // window.
        ConditionUtil.getObservable().deleteObserver(this);
    }

    public void showLoading() {
        setVisibility(View.VISIBLE);
        status = 257;
        tipView.setText(R.string.loading__tip);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // The progress bar's visibility is left as is; showLoading turns it back on.
        setVisibility(View.GONE);
        status = 259;
        tipView.setText(R.string.loading__tip);
    }

    public void showLoadFailed() {
        setVisibility(View.VISIBLE);
        status = 258;
        tipView.setText(R.string.load_failed_tip);
        progressBar.setVisibility(View.GONE);
    }

    public int getStatus() {
        return status;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
