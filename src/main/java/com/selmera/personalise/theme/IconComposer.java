package com.selmera.personalise.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import com.obbenix.library.BitmapSizes;

/**
 * Builds one icon bitmap from up to four layers: the back at the bottom, then the icon, then the
 * top, and finally the mask, which cuts the result to its shape.
 */
public class IconComposer extends ColorSampler{
    
    public IconComposer(float padding, float scale)
    {
        super(padding,scale);
    }

    /**
     * With no back layer there is nothing to compose onto, so the icon itself is returned, or null
     * if there is none.
     */
    @Override
    public Bitmap composeLayers(Bitmap back, Bitmap icon, Bitmap top,
            Bitmap mask)
    {
       int x = 0;
       int y = 0;
       Bitmap output;
       int avgColor;
       
       if(back == null)
       {
          if(icon != null)
          {
              if(hasSize() && (icon.getWidth() != width && icon.getHeight() != height))
                  icon = BitmapSizes.scaleBitmap(icon, width, height);
              output = icon;    
          }
          else
              output = null;  
       }
       else
       {
        int newWidth,newHeight;
        if(hasSize())
            newWidth  = width;
        else
            newWidth = back.getWidth();
        if(hasSize())
            newHeight = height;
        else
            newHeight = back.getHeight();

        output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Canvas canvas = new Canvas(output);
        
        // The canvas size comes from the target size when one is set. The back layer is stretched
        // to that size so that it covers the canvas exactly.
        if(newWidth != back.getWidth() || newHeight != back.getHeight())
            back = BitmapSizes.scaleBitmap(back, newWidth, newHeight);

        canvas.drawBitmap(back, 0, 0, paint);
        
        // without an icon only the scaled back layer is returned
        if(icon != null)
        { 
          // A scale inside (0, 0.99) shrinks the icon and centers it. For example, a 100x100
          // canvas at 0.8 gives an 80x80 icon drawn at (10, 10).
          if(scale < 0.99f && scale > 0)
          {
            int tempW = (int) (newWidth * scale);
            int tempH = (int) (newHeight * scale);            
            x = (newWidth - tempW)  / 2;
            y = (newHeight - tempH) / 2;   
            
            icon = BitmapSizes.scaleBitmap(icon, tempW, tempH);
          }
          else
          {
              boolean hasTransparent = hasTransparentEdge(icon);
              if(!hasTransparent)
              {
                  avgColor = averageEdgeColor(icon);              
                  // The edge colour fills the whole canvas over the back layer, but only when a
                  // mask will later trim that fill to its shape.
                  if(avgColor != 0 && mask != null)
                  {
                      canvas.drawColor(avgColor);
                  }
              }
              
              // Icons close to the canvas size are stretched to fill it, and smaller ones are
              // centered at their own size. On a 100-high canvas the limit is 18, so a 90-wide
              // icon (gap 10) is stretched and a 60-wide icon (gap 40) is centered. With
              // transparent edges the limit is 0, so only icons at least as wide as the canvas are
              // resized.
              int iconSize = icon.getWidth() > icon.getHeight() ? 
                      icon.getWidth() : icon.getHeight();
              
              // limit the big icons from full icon to mask
              int max = hasTransparent ? 0 : (int) (0.18f * newHeight); 
              if(newWidth - iconSize > max)
              {
                x = (newWidth - icon.getWidth()) / 2;
                y = (newHeight - icon.getHeight()) / 2;
              }
              else
              {
                 if(newWidth != icon.getWidth() || newHeight != icon.getHeight())
                 {
                     icon = BitmapSizes.scaleBitmap(icon, newWidth, newHeight); 
                 }
              }
          }  

          canvas.drawBitmap(icon, x, y, paint);
        
          // The top layer is drawn after the icon, so it covers it.
          if(top != null)
          {                    
              // match to the new canvas
              if(newWidth != top.getWidth() || newHeight != top.getHeight())
                  top = BitmapSizes.scaleBitmap(top, newWidth, newHeight);            
              canvas.drawBitmap(top, 0, 0, paint);
          }
        
          if(mask != null)
          {
              Bitmap tempMask = mask;
              if(newWidth != mask.getWidth() || newHeight != mask.getHeight())
              {
                  tempMask = BitmapSizes.scaleBitmap(mask, newWidth, newHeight);
              }

              // DST_IN keeps what is already drawn only where the mask has alpha, scaling each
              // pixel's alpha by the mask's. The mode is put back afterwards so the paint is not
              // left in it.
              Xfermode oldMode = paint.getXfermode();
              paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
              canvas.drawBitmap(tempMask, 0, 0, paint);
              paint.setXfermode(oldMode); // restore
            
          }
        }
       }
       return output;
    }
    
}
