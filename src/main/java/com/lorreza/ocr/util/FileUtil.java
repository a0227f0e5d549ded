package com.lorreza.ocr.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folders and files the app writes into.
 */
public class FileUtil {

    /**
     * Writes the whole stream into the file and closes both.
     */
    static void copy(InputStream is, File file) throws IOException {
        OutputStream os = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } finally {
            os.close();
            is.close();
        }
    }

    public static void mkDirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The file folder/name, made empty (with its folder) when missing, so it can always be read.
     */
    public static File createFile(String folder, String name) {
        mkDirs(folder);
        File file = new File(folder, name);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Where the camera screen writes the photo to recognize; each photo replaces the last.
     */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }

    /**
     * Where the camera screen writes the photo of one ID-card side (type 0 front, 1 back).
     */
    public static File getSaveFileForCard(Context context, int type) {
        return new File(context.getFilesDir(), "card_" + type + ".jpg");
    }
}
