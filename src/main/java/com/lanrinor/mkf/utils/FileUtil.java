/*
 * Small file helpers that report failures through LogUtil instead of throwing.
 */
package com.lanrinor.mkf.utils;

import com.lanrinor.mkf.common.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static void writeFile(String content, String path) {
        // Replaces any existing content; a failed open or write is only logged.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtil.LOGE("writeFile " + path + ": " + e);
        }
    }

    /** The file's text, or null when it can't be read. */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoded once at the end, so a multi-byte character split across two 1024-byte reads
            // stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.LOGE("readFile " + path + ": " + e);
            return null;
        }
    }
}
