/*
 * File helpers for theme data: recursive delete, zip extraction under a folder, and reading an
 * HTTP body as text. unzip streams each entry straight from the ZipInputStream into its own file.
 * readResponse drains a fresh stream over a body already held in memory.
 */
package com.ralsadex.applock.utils;

import com.ralsadex.applock.net.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. A missing file is left alone.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles gives null when the folder can't be listed. Then only the folder itself is
            // tried, and File.delete removes only an empty folder.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because a folder can be deleted only once it is empty.
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Extracts every entry of the zip under destDir, keeping the entries' folders. A file that
     * holds no entry at all (not a zip) fails with a ZipException.
     */
    public static void unzip(File zip, String destDir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            int entries = 0;
            while ((entry = in.getNextEntry()) != null) {
                entries++;
                // The entry name is taken relative to destDir, so "img/bg.png" becomes
                // destDir/img/bg.png.
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A zip may list a file before, or without, an entry for its folder, so the parent
                // folders are made here.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    int count;
                    // ZipInputStream.read stops with -1 at the end of the current entry, so this
                    // loop copies only one file. The next getNextEntry call moves on.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
            if (entries == 0) {
                throw new ZipException("no zip entries in " + zip.getName());
            }
        } finally {
            in.close();
        }
    }

    /**
     * The response body as UTF-8 text.
     */
    public static String readResponse(HttpResponse response) throws IOException {
        InputStream in = response.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding the whole buffer at once keeps a multi-byte character intact when it was
            // split across two 4096-byte reads.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
