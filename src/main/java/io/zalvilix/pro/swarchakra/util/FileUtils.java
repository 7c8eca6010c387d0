/*
 * Filesystem helpers for tutorial content: recursive delete, file name from URL, whole-file text
 * reading, and zip packing and unpacking. Every unzip entry point ends in the package-private
 * stream version. That version creates the destination, copies each entry through a fixed buffer
 * and closes the input when done. readFile(File) wraps the path version and turns its builder into
 * a String.
 */
package io.zalvilix.pro.swarchakra.util;

import android.content.Context;

import io.zalvilix.pro.swarchakra.model.TutorialModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File helpers for tutorial folders and their zip archives (.tips files and gesture zips).
 */
public class FileUtils {

    /**
     * The chunk size for copying bytes in both zip directions.
     */
    private static final int BUFFER_SIZE = 2048;

    /**
     * Deletes a file, or a folder with everything in it. Returns false when file is null or
     * something could not be deleted; never throws.
     */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        // listFiles() is null for a plain file or an unlistable folder, so recursion only descends
        // into folders. Children go first because delete() refuses a non-empty folder, and a child
        // that fails shows up as the parent's delete() returning false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteQuietly(child);
            }
        }
        return file.delete();
    }

    /**
     * The part after the last '/', e.g. "http://host/files/934/step1.png" gives "step1.png".
     */
    public static String getFileNameFromUrl(String url) {
        // With no '/', lastIndexOf gives -1 and the whole string comes back; a trailing '/' gives
        // an empty string.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * False for null and for paths that are not an existing folder.
     */
    public static boolean isDirectory(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static StringBuilder readFile(String path) {
        // Stays null when the file is missing, so callers can tell an absent file from an empty
        // one, which gives an empty builder.
        StringBuilder contents = null;
        File file = new File(path);
        if (file.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                contents = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line gets a '\n', including the last one, so the text always ends with
                    // a newline and any line endings become '\n'.
                    contents.append(line).append('\n');
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A read error throws away any partial text, so the result is either all of the
                // file or null.
                contents = null;
            }
        }
        return contents;
    }

    public static String readFile(File file) {
        StringBuilder contents = readFile(file.getAbsolutePath());
        return contents == null ? null : contents.toString();
    }

    /**
     * Extracts the zip at zipPath into destDir, creating it when missing.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        unzip(new FileInputStream(zipPath), destDir);
    }

    /**
     * Extracts assets/tippies/fileName (a bare name such as "930.tips") into destDir.
     */
    public static void unzipFromAssets(String fileName, String destDir, Context context) throws IOException {
        InputStream inputStream = context.getAssets().open(TutorialModel.ASSETS_DIR + File.separator + fileName);
        unzipFromInputStream(inputStream, destDir, context);
    }

    /**
     * Extracts a zip read from inputStream into destDir and closes the stream.
     */
    public static void unzipFromInputStream(InputStream inputStream, String destDir, Context context) throws IOException {
        unzip(inputStream, destDir);
    }

    /**
     * Extracts a zip read from inputStream into destDir, creating it when missing, and closes the stream.
     */
    static void unzip(InputStream inputStream, String destDir) throws IOException {
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // Entry names are resolved under dir, so a name such as "a/b.png" lands in a
                // matching subfolder.
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are made first because a zip need not hold separate directory
                    // entries for them.
                    out.getParentFile().mkdirs();
                    FileOutputStream outputStream = new FileOutputStream(out);
                    int count;
                    // read() returns -1 at the end of the current entry, not of the whole archive,
                    // so each file gets only its own bytes.
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                    outputStream.close();
                }
                zipInputStream.closeEntry();
            }
        }
    }

    /**
     * Writes the given files into a zip at zipFilePath, each at the zip's root under its own name.
     */
    public static void zip(String[] files, String zipFilePath) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFilePath));
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            for (String path : files) {
                File file = new File(path);
                // Only the file's name is kept, so two paths with the same name collide, and
                // ZipOutputStream rejects the second one with a ZipException.
                zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
                FileInputStream inputStream = new FileInputStream(file);
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    zipOutputStream.write(buffer, 0, count);
                }
                inputStream.close();
                zipOutputStream.closeEntry();
            }
        } finally {
            // Closing writes the archive's central directory, so the zip is readable only after
            // this runs.
            zipOutputStream.close();
        }
    }

}
