/*
 * Splits paths and URLs at their last slash, and reads and writes whole files as UTF-8 text.
 * readFile throws its IOException, while writeFile prints it and returns false.
 */
package com.obbenix.library;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File names of paths and URLs, and whole-file text reads and writes (UTF-8).
 */
public class FileNames {

    /**
     * The last segment of a path or URL, without a query.
     */
    public static String getFileName(String path) {
        // The query is cut off first so that a slash inside it is not taken as the last one:
        // a/b.png?x=c/d gives b.png. A path with no slash is returned whole.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The folder of a path, ending with a separator.
     */
    public static String getSavePath(String path) {
        // With no slash, lastIndexOf gives -1, so the result is the empty string.
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    public static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the file; the loop also stops on 0, which a file
            // stream does not return for a non-empty buffer.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static boolean writeFile(String path, String data) {
        File parent = new File(path).getParentFile();
        // Missing parent folders are made first; the result of mkdirs is not checked, and a folder
        // that still cannot be made shows up as the open's FileNotFoundException, which returns
        // false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(data.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
