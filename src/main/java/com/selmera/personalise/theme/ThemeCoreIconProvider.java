/*
 * Supplies launcher icons from the current theme through ThemeManager. getComponentIcon and
 * getIconByName ask the ThemeCore first. Failing that, they take the app's activity icon or the
 * named drawable, which scaleBitmap wraps in the theme's back, top and mask layers. getDefaultIcon
 * returns only the theme's folder icon. Each method calls theme.setSize with the requested size
 * before asking the theme, so the theme works at that size. cropBitmap scales an icon into a new
 * bitmap of the given size and tints it with the theme's colour matrix.
 */
package com.selmera.personalise.theme;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Icon provider backed by the current theme. Icons the theme lacks are composed from the app's own
 * icon using the theme layers.
 */
public class ThemeCoreIconProvider implements IconProvider {

    /**
     * Source of the theme package name, the current theme and the unthemed activity icons and
     * drawables.
     */
    private ThemeManager resources;
    
    ThemeCoreIconProvider(ThemeManager resources)
    {
        this.resources  = resources;
    }
    /**
     * Under the fly theme package, the listed Google apps keep their unmodified activity icon. The
     * check is a substring test against the joined, comma-separated list.
     */
    @Override
    public Bitmap getComponentIcon(ComponentName originalComp,
            int width, int height) {
        String fly = "net.obbenix.www";
        String gooPackages = "com.google.android.googlequicksearchbox,com.android.chrome,"
                + "com.google.android.gm,com.google.android.apps.maps,com.google.android.youtube,"
                + "com.google.android.apps.docs,com.google.android.music,com.google.android.videos,"
                + "com.google.android.talk,com.google.android.apps.photos"; 
        if(resources.getThemePackage().equals(fly) && 
                gooPackages.contains(originalComp.getPackageName()))
            return resources.getActivityIcon(originalComp);
                                
        Bitmap icon = null;
        ThemeCore theme = (ThemeCore)resources.getTheme();
        if(theme != null)
        {
            // The size is set before the lookup so the theme produces its icon at the requested
            // size.
            theme.setSize(width,height);
            icon = theme.getComponentIcon(originalComp);         
        }
        
        // When the theme has no icon, the app's activity icon is put through the theme layers by
        // scaleBitmap.
        if(icon == null)
        {
            icon = resources.getActivityIcon(originalComp);
            if(icon != null)
               icon = scaleBitmap(icon, width, height);
        }
        return icon;
    }
 
    @Override
    public Bitmap getIconByName(String name, int width, int height) {
         ThemeCore theme = (ThemeCore)resources.getTheme();
         Bitmap icon = null;
         if(theme != null)
         {
             theme.setSize(width,height);
             icon = theme.getIconByName(name);   
         }
         
         if(icon == null)
         {
             // Same fallback as getComponentIcon, with the same null result when no theme is
             // loaded.
             icon = resources.getDrawableByName(name);
             if(icon != null)
                 icon = scaleBitmap(icon, width, height);
         } 
         return icon; 
    }

    /**
     * Returns the theme's folder icon. There is no other fallback, so this can be null.
     */
    @Override
    public Bitmap getDefaultIcon(int width, int height) {
        ThemeCore theme = (ThemeCore)resources.getTheme();
        Bitmap icon = null;
        if(theme != null)
        {
            theme.setSize(width,height);
            icon = theme.getFolderIcon();           
        }
        return icon;
    }

    /**
     * The icon is drawn between the theme's back and top layers and cut by its mask.
     */
    @Override
    public Bitmap scaleBitmap(Bitmap icon, int width, int height) {
        ThemeCore theme = (ThemeCore)resources.getTheme();
        Bitmap output = null;
        if(theme != null)
        {
            theme.setSize(width,height);
            Bitmap back = theme.getIconBack();
            Bitmap top = theme.getIconTop();
            Bitmap mask = theme.getIconMask();
            BaseIconComposer scaler = theme.getScaler();
            // The layers go to the composer in the order back, icon, top, mask, matching
            // composeLayers' parameters.
            output = scaler.composeLayers(back, icon, top, mask);
        }
        return output;
    }
    
    @Override
    public Bitmap cropBitmap(Bitmap icon, int width, int height) {
        if (icon == null)
            return null;
        ThemeCore theme = (ThemeCore)resources.getTheme();
        // A new ARGB_8888 bitmap of exactly width by height is made on each call; createBitmap
        // throws IllegalArgumentException unless both are positive.
        Bitmap cropped = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);

        // The theme scale is a fraction of the size. Inside (0, 0.99) the icon is shrunk
        // and centered; otherwise it is stretched to fill width x height.
        Matrix trans = new Matrix();
         // Scale the icon appropriately to fit in the cropped bitmap      
                            
            float scale = theme.getScale();         
            if(scale < 0.99f && scale > 0)
            {                
              // tempW by tempH is the box the icon is scaled into, and dx, dy centre it; for
              // example, width 100 and scale 0.8 give an 80-wide box with a 10-pixel margin on
              // each side.
              float tempW = width * scale;
              float tempH = height * scale;
              float scaleX = tempW / icon.getWidth();
              float scaleY = tempH / icon.getHeight();  
              float dx = ((float) width - tempW) / 2.0f;
              float dy = ((float) height - tempH) / 2.0f;                 
              // The translation is set before postScale, so it is given in unscaled units. For
              // example, with width 100, scale 0.8 and a 50-wide icon, scaleX is 1.6 and dx is 10,
              // stored as 6.25.
              trans.setTranslate(dx / scaleX, dy / scaleY);
              trans.postScale(scaleX, scaleY);
            }
            else
            {
                if (width != icon.getWidth() || height != icon.getHeight()) {
                    // The stretch ignores aspect ratio, so a 50x40 icon drawn into 100x100 scales
                    // by 2 across and 2.5 down. An icon already of the target size keeps the
                    // identity matrix.
                    trans.postScale((float) width / icon.getWidth(),
                           (float) height / icon.getHeight());
                }
            }
                
        
        // Anti-aliasing and bitmap filtering smooth the edges and pixels of the scaled icon.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setFilterBitmap(true);
        // When the theme supplies a colour matrix, it tints the drawn icon.
        ColorMatrix colorMatrix = theme.randomColorMatrix();
        if(colorMatrix != null)
        {
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            p.setColorFilter(colorFilter);
        }
        
        Canvas c = new Canvas(cropped);
        c.drawBitmap(icon, trans, p);
        // Detaches the canvas from the bitmap, leaving only the returned bitmap holding it.
        c.setBitmap(null);
        
        return cropped;       
    }
}
