/*
 * Shows a shortcut icon with a spinning shuffle overlay and animates it from wallpaper-shuffle
 * status callbacks. applyFromShortcutInfo builds the rotating drawable, attaching to a window
 * registers the view as the shuffler's listener, and onStart and onFinish set flags that onDraw
 * turns into a per-frame rotation. onDraw keeps invalidating while spinning, so each frame
 * schedules the next.
 */
package net.obbenix.www.onekeywallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.selmera.personalise.theme.ThemeManager;

import net.obbenix.www.AppContext;
import net.obbenix.www.BubbleTextView;
import net.obbenix.www.IconSize;
import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.ShortcutInfo;
import net.obbenix.www.component.IconCache;

class ShuffleTextView extends BubbleTextView implements WallpaperShuffler.StatusListener {
    private RotatingBitmapDrawable shuffleDrawable = null;

    private boolean spinning = false;
    private boolean stopping = false;
    private float angle = 0f;
    private float speed = 0f;
    private int frameCount = 0;

    public ShuffleTextView(Context context) {
        super(context);
    }

    public ShuffleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShuffleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache,
                                      boolean promptUserToAddFolder, boolean setFixedSize) {

    	Bitmap b = info.getIcon(iconCache);
    	
        AppContext app = AppContext.getInstance();

        Bitmap back;
        {
            // The shuffle artwork is decoded and scaled to the shared icon size before being
            // combined with the shortcut icon.
            Bitmap decoded = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_shuffle);
            back = ThemeManager.getInstance(getContext()).getIconProvider()
                    .scaleBitmap(decoded, IconSize.width, IconSize.height);
        }

        // shuffleDrawable must be set here before any onStart or spinning onDraw, because both
        // dereference it.
        shuffleDrawable = IconSize.createShuffleDrawable(b, back,
                ThemeManager.getInstance(getContext()).getTheme().getIconTop());
        setCompoundDrawables(null, shuffleDrawable, null, null);
        if (promptUserToAddFolder) {
            setCompoundDrawablePadding(app.getGridManager().getGridConfig().iconDrawablePaddingPx);
        }
        if (info.contentDescription != null) {
            setContentDescription(info.contentDescription);
        }
        setText(info.title);
        setTag(info);

        if (setFixedSize || info.needsApplyState()) {
            applyState(setFixedSize);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getContext() must be a Launcher for this cast; detaching clears the listener again.
        WallpaperShuffler.getInstance((Launcher)getContext()).setOnStatusListener(this);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WallpaperShuffler.getInstance((Launcher)getContext()).setOnStatusListener(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // 旋转时逐帧加速,停止时逐帧减速直到停下
        if (spinning) {
            
            // Spin-up: speed is 0.5 times the frame count, reaching 50 on frame 100 and then held.
            // Spin-down: speed drops 0.8 per frame, so from 50 it takes about 62 frames to fall to
            // roughly 0.4, and the next frame clears spinning.
            frameCount++;
            
            if (stopping) {
                if (speed > 1f) {
                    speed -= 0.8f;
                } else {
                    spinning = false;
                }
            } else {
                if (speed < 50f) {
                    speed = 0.5f * frameCount;
                }
            }
            
            // angle is never reset, so a new spin resumes from where the last one stopped.
            angle += speed;
            
            shuffleDrawable.rotate(angle);
            
            invalidate();
        }
    }

    @Override
    public void onStart() {
        spinning = true;
        stopping = false;
        speed = 0f;
        frameCount = 0;
        // Pushes the current angle and requests a frame so that onDraw begins the spin.
        shuffleDrawable.rotate(angle);
        invalidate();
    }

    @Override
    public void onFinish() {
        // Only flags the slowdown; onDraw decelerates and ends the spin.
        stopping = true;
    }
}
