/*
 * Supplies icon bitmaps by asking the theme from ThemeManager first and, when the theme is absent
 * or returns null, falling back to bitmaps that the manager provides. Before each request the
 * theme's size is set to the requested width and height, so that size is shared state kept on the
 * theme. Fallback component and named icons go through scaleBitmap, which composes them with the
 * theme's back, top and mask layers.
 */
package com.selmera.personalise.theme;

import android.content.ComponentName;
import android.graphics.Bitmap;

public class FallbackIconProvider implements IconProvider {

    private ThemeManager resources;
    
    FallbackIconProvider(ThemeManager resources)
    {
        this.resources  = resources;
    }
    @Override
    public Bitmap getComponentIcon(ComponentName originalComp,
            int width, int height) {
        
        ThemeIconProvider theme = resources.getTheme();
        Bitmap icon = null;
        if(theme != null)
        {
            // The size has to be set before the request, because the theme builds its bitmap at
            // its current size.
            theme.setSize(width,height);
            icon = theme.getComponentIcon(originalComp);         
        }
        
        if(icon == null)
        {
            // The activity's own icon is passed through scaleBitmap so that it matches the look of
            // themed icons.
            icon = resources.getActivityIcon(originalComp);
            if(icon != null)
               icon = scaleBitmap(icon, width, height);
        }
        return icon;
    }

    @Override
    public Bitmap getIconByName(String name, int width, int height) {
         ThemeIconProvider theme = resources.getTheme();
         Bitmap icon = null;
         if(theme != null)
         {
             theme.setSize(width,height);
             icon = theme.getIconByName(name);   
         }
         
         if(icon == null)
         {
             icon = resources.getDrawableByName(name);
             if(icon != null)
                 icon = scaleBitmap(icon, width, height);
         } 
         return icon; 
    }

    @Override
    public Bitmap getDefaultIcon(int width, int height) {
        ThemeIconProvider theme = resources.getTheme();
        Bitmap icon = null;
        if(theme != null)
        {
            theme.setSize(width,height);
            // The default icon is the theme's folder icon, not an application icon.
            icon = theme.getFolderIcon();     
        }
        
        // Without a theme folder icon, the built-in "shortcut:folder" drawable is used.
        if(icon == null)
            icon = resources.getDrawableByName("shortcut:folder");
        return icon;
    }

    /**
     * The icon is drawn between the theme's back and top layers and cut by its mask.
     */
    @Override
    public Bitmap scaleBitmap(Bitmap icon, int width, int height) {
        ThemeIconProvider theme = resources.getTheme();
        Bitmap output = null;
        if(theme != null)
        {
            theme.setSize(width,height);
            Bitmap back = theme.getIconBack();
            Bitmap top = theme.getIconTop();
            Bitmap mask = theme.getIconMask();
            // The composer takes the back, icon, top and mask layers and combines them at the size
            // set just before.
            BaseIconComposer scaler = theme.getScaler();
            output = scaler.composeLayers(back, icon, top, mask);
        }
        return output;
    }

    @Override
    public Bitmap cropBitmap(Bitmap icon, int width, int height) {
        return null;
    }

}
