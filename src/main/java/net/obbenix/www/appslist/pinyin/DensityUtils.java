package net.obbenix.www.appslist.pinyin;

import android.content.Context;

public class DensityUtils {  
private static float density = 0;
  
    /** 
     * Converts a size to pixels using the cached scaled density.
     */  
    public static int spToPx(Context context, float sp) {  
        // The first context's scaledDensity is cached for the whole process, and later font-scale
        // changes are not seen.
        if (density <= 0) {  
            density = context.getResources().getDisplayMetrics().scaledDensity;  
        }  
        // Adding 0.5 rounds to nearest, so 6 at density 0.75 gives 5 rather than 4.
        return (int) (sp * density + 0.5f);  
    }  
 
}
