/*
 * Holds only DownloadTask, an immutable description of one asset download: source URL, target
 * directory and file name. The example prints these and writes to that path.
 */
package io.presage.download;

/**
 * Downloads of campaign assets.
 */
public class AssetDownloader {

    /** What one download needs: where from, and the folder and file name to write. */
    public static class DownloadTask {
        public final String url;
        public final String destinationDir;
        public final String fileName;

        public DownloadTask(String url, String destinationDir, String fileName) {
            this.url = url;
            this.destinationDir = destinationDir;
            this.fileName = fileName;
        }
    }
}
