/*
 * Stand-in for SafeDK's file-access bridge for Ogury (outside code that can't be had): each call
 * does the file operation its name says, on java.io.
 */
package com.safedk.android.internal.partials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Each method hands its argument straight to java.io and records nothing, so results and
 * exceptions come back unchanged; fileListFiles and fileList give null when dir is not a readable
 * directory.
 */
public final class OguryFilesBridge {
    private OguryFilesBridge() {
    }

    public static boolean fileExists(File file) {
        return file.exists();
    }

    public static File[] fileListFiles(File dir) {
        return dir.listFiles();
    }

    public static String[] fileList(File dir) {
        return dir.list();
    }

    public static String fileGetName(File file) {
        return file.getName();
    }

    public static String fileGetPath(File file) {
        return file.getPath();
    }

    public static boolean fileDelete(File file) {
        return file.delete();
    }

    public static boolean fileMkdirs(File dir) {
        return dir.mkdirs();
    }

    public static boolean fileRenameTo(File from, File to) {
        return from.renameTo(to);
    }

    public static boolean fileCreateNewFile(File file) throws IOException {
        return file.createNewFile();
    }

    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }
}
