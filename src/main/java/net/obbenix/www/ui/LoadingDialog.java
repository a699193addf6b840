/*
 * Wraps a Dialog that shows the progressbar_item layout with a message line. The constructor
 * builds and inflates everything, so setText and the other calls only forward to the dialog or its
 * message view. setBackCancle installs a key listener that can swallow Back and Home presses.
 */
package net.obbenix.www.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.obbenix.www.R;

/**
 * 加载动画
 */
public class LoadingDialog
{
	private Context context = null;
	private Dialog dialog;
	private View view;
	private TextView messageView;
	private boolean backCancelable = true;
	
	public LoadingDialog(Context context){
		this.context = context;
		dialog = new Dialog(context, R.style.innjoo_widgets_dialog);
		view = LayoutInflater.from(context).inflate(R.layout.progressbar_item, null);
		dialog.setContentView(view);
		messageView = (TextView) view.findViewById(R.id.msg);
	}
	
	public void setText(String txt){
		messageView.setText(txt);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
	
	public void setCanceledOnTouchOutside(boolean cancel){
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
	}
	
	/**
	 * The listener reads the field at each key event. While it is false, it consumes the first
	 * Back or Home event (repeat count 0) and lets all other events through.
	 */
	public void setBackCancle(boolean cancel) {
		this.backCancelable = cancel;
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if((backCancelable == false) && (keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)){
					return true;
				}else if((backCancelable == false) && (keyCode == KeyEvent.KEYCODE_HOME)&& (event.getRepeatCount() == 0)){
					return true;
				}else{
					return false;
				}
			}
		};
		dialog.setOnKeyListener(keyListener);
	}
	
}
