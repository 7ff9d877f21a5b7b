/*
 * Opens the zip as a stream, skips directory entries, and copies the bytes of the first file entry
 * to dest. Both streams are closed in finally blocks, and any IOException turns into a false
 * result.
 */
package com.zenvivik.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompression {

    /**
     * Writes the first file entry of the zip to the file dest (its folders are created).
     *
     * @return false when zip is no zip, holds no file, or reading/writing fails
     */
    public static boolean unZipFirst(String zip, String dest) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zip));
            ZipEntry entry;
            // The loop stops either at the first file entry through break or with entry null at
            // the end of the archive.
            while ((entry = in.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    break;
                }
            }
            if (entry == null) {
                return false;
            }
            File out = new File(dest);
            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // Reads only the current entry's data and returns -1 at that entry's end, not the
                // archive's.
                while ((len = in.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                // Closed even when the copy fails partway through.
                os.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
