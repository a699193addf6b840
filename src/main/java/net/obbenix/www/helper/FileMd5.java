/*
 * Computes a file's MD5 as lowercase hex, streaming the file through one digest that is created
 * when the class loads and shared by every call.
 */
package net.obbenix.www.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class FileMd5 {

    static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    public static String computeFileMd5(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The shared digest is reset so bytes from an earlier call cannot carry into this
            // hash.
            digest.reset();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // digest() yields 16 bytes, which encodeHex turns into 32 lowercase hex characters.
            return new String(Hex.encodeHex(digest.digest()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when opening or reading failed; an empty string signals that no hash was
        // computed.
        return "";
    }

}
