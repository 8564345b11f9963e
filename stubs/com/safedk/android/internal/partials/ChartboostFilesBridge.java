/*
 * Stand-in for SafeDK's file-access bridge for Chartboost (outside code that can't be had): does
 * the file operation itself, on java.io.
 */
package com.safedk.android.internal.partials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class ChartboostFilesBridge {
    private ChartboostFilesBridge() {
    }

    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }
}
