/*
 * Looks up named resources in a theme package, either an installed package opened through a
 * package context or a package loaded from a zip file by ThemePackageLoader. Each getter resolves
 * the name to an id with getIdentifier for one resource type within packageName, catches any
 * failure and returns null, or 0 for colours. Only the zip mode records a file path.
 */
package com.selmera.personalise.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ThemeResourcesExtractor {
    private String packageName;
    private Resources resources;
    private Context context;
    private ResourcesType type;
    private String zipPath;

    /**
     * Throws NameNotFoundException when no package of that name is installed; zipPath stays null
     * in this mode.
     */
    public ThemeResourcesExtractor(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        this.context = context;
        this.packageName = packageName;
        this.resources = this.context.createPackageContext(packageName,
                Context.CONTEXT_IGNORE_SECURITY).getResources();

        type = ResourcesType.INSTALL;
    }

    /**
     * Resources and package name come from the loader; getZipPath later returns the loader's apk
     * path, which ThemeBean.getFileSize measures.
     */
    public ThemeResourcesExtractor(Context context, ThemePackageLoader loader) {
        this.context = context;
        this.packageName = loader.getPackageName();
        this.resources = loader.getResources();

        type = ResourcesType.ZIP;
        zipPath = loader.getApkPath();
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getStringResource(String stringName) {
        String str = null;
        if (resources != null) {
            try {
                // getIdentifier returns 0 for an unknown name, and getString(0) then throws, which
                // the catch turns into a null result.
                int id = resources.getIdentifier(stringName, "string",
                        packageName);
                str = resources.getString(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    @Deprecated
    public Drawable getDrawableResource(String drawableName) {
        Drawable drawable = null;
        if (resources != null) {
            try {
                int id = resources.getIdentifier(drawableName, "drawable",
                        packageName);
                drawable = resources.getDrawable(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * 获取drawable资源对应的Bitmap对象
     */
    public Bitmap getBitmapResource(String resourceName) {
        Bitmap bitmap = null;
        if (resources != null) {
            try {
                int id = resources.getIdentifier(resourceName, "drawable",
                        packageName);
                // decodeResource returns null rather than throwing when the data cannot be
                // decoded, so null covers both a missing name and undecodable data.
                bitmap = BitmapFactory.decodeResource(resources, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public InputStream getRawStream(String resourceName) {
        InputStream ris = null;
        if (resources != null) {
            try {
                // Looks the name up as a drawable, not a raw resource; the caller owns the
                // returned stream and must close it.
                int id = resources.getIdentifier(resourceName, "drawable",
                        packageName);
                ris = resources.openRawResource(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ris;
    }

    public int getColorResource(String resourceName) {
        // A failed lookup returns 0, the same value as fully transparent black, so callers cannot
        // tell the two apart.
        int color = 0;
        if (resources != null) {
            try {
                int id = resources.getIdentifier(resourceName, "color",
                        packageName);
                color = resources.getColor(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return color;
    }

    public XmlPullParser getXmlResource(String resourceName) {
        XmlResourceParser xmlParser = null;
        if (resources != null) {
            try {
                int id = resources.getIdentifier(resourceName, "xml",
                        packageName);
                xmlParser = resources.getXml(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return xmlParser;
    }

    public AssetManager getAssets() {
        // Null only when no Resources were obtained.
        AssetManager result = null;
        if (resources != null) {
            result = resources.getAssets();
        }
        return result;
    }

    public String getZipPath() {
        return zipPath;
    }

    public enum ResourcesType {
        ZIP, INSTALL
    }

}
