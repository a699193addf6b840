/*
 * Plays a 200 ms pop-in on a view: alpha goes from 0 to 1 while both scales run 0.3, 1.05, 0.9, 1,
 * overshooting and then settling. When the set ends, reset puts alpha, scale, translation,
 * rotation and pivot back to neutral so the next animation starts clean.
 */
package net.obbenix.www.folder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FolderAnimator {
	
	
	public static void folderIconAnimation(final View v){
		
		
		AnimatorSet as = new AnimatorSet();
		
		as.playTogether(
				ObjectAnimator.ofFloat(v, "alpha", 0f, 1f,1f,1f),
				ObjectAnimator.ofFloat(v, "scaleX", .3f, 1.05f,0.9f,1f),
				ObjectAnimator.ofFloat(v, "scaleY", .3f, 1.05f,0.9f,1f)
				);
		
		as.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				reset(v);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}

			
		});
		
		
		as.setDuration(200);
		as.start();
	}
	
	public static void reset(View target){
		ViewHelper.setAlpha(target, 1f);
		 ViewHelper.setScaleX(target, 1f); 
		 ViewHelper.setScaleY(target, 1f);
		 ViewHelper.setTranslationX(target, 0);
		 ViewHelper.setTranslationY(target, 0);
		 ViewHelper.setRotation(target, 0f);
		 ViewHelper.setRotationY(target, 0f);
		 ViewHelper.setRotationX(target, 0f);
		 // Pivots are recentred from the measured size, so on a view not yet measured they land at
		 // 0, the top-left corner.
		 ViewHelper.setPivotX(target, target.getMeasuredWidth()/2.0f);
		 ViewHelper.setPivotY(target, target.getMeasuredHeight()/2.0f);
	}

}
