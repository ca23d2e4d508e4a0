// Stand-in for the app's modified copy of ImageSelector's FileUtils (com.yuyh.library.imgsel.utils):
// reads a picked file into memory and names its extension.
package com.yuyh.library.imgsel.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /** The whole file, or null when it cannot be read. */
    public static byte[] getFileOutputBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The text after the file name's last dot ("jpg" for "/a/b.jpg"), or "" when there is none. */
    public static String getExtensionName(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot <= filename.lastIndexOf('/') ? "" : filename.substring(dot + 1);
    }
}
