/*
 * Stores one string per cache file on disk and reads it back, with a one-week freshness window
 * shared by every method. The write methods create the directory if needed, keep a file younger
 * than EXPIRY_MS, delete an older one and write the new data; they return false for null data or
 * for a still-fresh file. The primary file and the untagged secondary file are read back with no
 * age check, while readFreshCache reads a tagged secondary file only inside the window. Tagged
 * files are named "data" plus the flag, so each flag gets its own file and its own age.
 */
package com.selmera.personalise.cache;

import android.content.Context;

import com.obbenix.library.AppPaths;
import com.obbenix.library.FileNames;

import java.io.File;

public class FileCache {

    // Cached files count as fresh for one week
    private static final Long EXPIRY_MS = 7*24*60*60*1000L;

    public static boolean writeCache(Context context, String data){
        boolean writed = false;

        if(data != null){
            String folderpath = AppPaths.CachePaths.getCacheDirPath(context.getApplicationContext());
            File folder = new File(folderpath);

            if(!folder.exists()){
                folder.mkdirs();
            }

            // The name is appended straight to the returned directory path; no separator is added
            // here.
            String filepath = folderpath + "data";
            File file = new File(filepath);

            if(file.exists()){
                Long timestamp = file.lastModified();
                long time = System.currentTimeMillis() - timestamp;
                // Example: a file written three days ago is 259,200,000 ms old, below 604,800,000,
                // so the new data is dropped and false returned; at eight days the file is deleted
                // and rewritten. A lastModified in the future gives a negative age and also counts
                // as fresh.
                if(time < EXPIRY_MS){
                	return writed;
                }else{
                	file.delete();
                }
            }

            FileNames.writeFile(filepath, data);
            // Set once writeFile returns without throwing.
            writed = true;
        }

        return writed;
    }

    public static String readCache(Context context){
        String data = null;

        String filepath = AppPaths.CachePaths.getCacheDirPath(context.getApplicationContext()) + "data";
        File file = new File(filepath);

        // There is no age check here, so an expired file is still returned until a later write
        // replaces it.
        if(file.exists()){
            try {
				data = FileNames.readFile(filepath);
			} catch (Exception e) {
				// A read failure is logged and null returned, just as for a missing file.
				e.printStackTrace();
			}
        }

        return data;
    }

    public static boolean writeSecondaryCache(Context context, String data){
        boolean writed = false;

        if(data != null){
            String folderpath = AppPaths.CachePaths.getSecondaryCacheDir(context.getApplicationContext());
            File folder = new File(folderpath);

            if(!folder.exists()){
                folder.mkdirs();
            }

            String filepath = folderpath + "data";
            File file = new File(filepath);

            if(file.exists()){
                Long timestamp = file.lastModified();
                long time = System.currentTimeMillis() - timestamp;
                if(time < EXPIRY_MS){
                    return writed;
                }else{
                    file.delete();
                }
            }

            FileNames.writeFile(filepath, data);
            writed = true;
        }

        return writed;
    }

    public static boolean writeTaggedCache(Context context, String data, String flag){
        boolean writed = false;

        if(data != null){
            String folderpath = AppPaths.CachePaths.getSecondaryCacheDir(context.getApplicationContext());
            File folder = new File(folderpath);

            if(!folder.exists()){
                folder.mkdirs();
            }

            // A null flag becomes the text "null" through string concatenation, so it still names
            // one fixed file.
            String filepath = folderpath + "data" + flag;
            File file = new File(filepath);

            if(file.exists()){
                Long timestamp = file.lastModified();
                long time = System.currentTimeMillis() - timestamp;
                if(time < EXPIRY_MS){
                    return writed;
                }else{
                    file.delete();
                }
            }

            FileNames.writeFile(filepath, data);
            writed = true;
        }

        return writed;
    }

    public static String readSecondaryCache(Context context){
        String data = null;

        String filepath = AppPaths.CachePaths.getSecondaryCacheDir(context.getApplicationContext()) + "data";
        File file = new File(filepath);

        if(file.exists()){
            try {
                data = FileNames.readFile(filepath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    public static String readFreshCache(Context context, String flag){
        String data = null;

        String filepath = AppPaths.CachePaths.getSecondaryCacheDir(context.getApplicationContext()) + "data" + flag;
        File file = new File(filepath);

        // Returns null both when the file is missing and when it is older than EXPIRY_MS, so
        // callers cannot tell the two apart.
        if(file.exists()){
            Long timestamp = file.lastModified();
            long time = System.currentTimeMillis() - timestamp;
            if(time < EXPIRY_MS){
                try {
                    data = FileNames.readFile(filepath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }
}
