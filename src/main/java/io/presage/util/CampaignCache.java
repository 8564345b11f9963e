package io.presage.util;

import android.content.Context;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.OguryFilesBridge;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

import ad.campaign.asset.Asset;
import ad.campaign.asset.AssetList;
import io.presage.download.AssetDownloader;

public class CampaignCache {
    public static final String TAG = "ChinGentsai";
    static String CACHE_DIR = "/presage/cached/";
    public static String LOCKED_SUFFIX = "_locked";

    private Context context = null;
    private String placementId = null;

    private final String SEPARATOR = "/";

    static {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/goto/ChinGentsai;-><clinit>()V");
        if (DexBridge.isSDKEnabled("io.presage")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("io.presage", "Lio/presage/goto/ChinGentsai;-><clinit>()V");
            staticInit();
            instance.stopMeasure("Lio/presage/goto/ChinGentsai;-><clinit>()V");
        }
    }

    public CampaignCache(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    private String parseDirectory(String url) {
        try {
            URL link = new URL(url);
            if (link.getPath().lastIndexOf(File.separator) < 0) {
                return null;
            }
            return link.getPath().substring(0, link.getPath().lastIndexOf(File.separator));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Results keep the asset order. A malformed URL, or one with an empty path, gives a null entry
     * in its slot.
     */
    public String[] getDirectories(AssetList assets) {
        if (assets == null) {
            return new String[0];
        }
        String[] directories = new String[assets.count()];
        int i = 0;
        for (Asset asset : assets) {
            directories[i] = parseDirectory(asset.getUrl());
            i++;
        }
        return directories;
    }

    public AssetDownloader.DownloadTask[] toCachedAssets(AssetList assets, String subPath, String placementId, boolean isLocked) {
        // The array is sized to the asset count, but skipped assets leave no entry, so callers get
        // null slots at the end.
        AssetDownloader.DownloadTask[] tasks = new AssetDownloader.DownloadTask[assets != null ? assets.count() : 0];

        if (assets == null || assets.count() == 0) {
            return tasks;
        }
        if (subPath == null || subPath.isEmpty() || placementId == null || placementId.isEmpty()) {
            return tasks;
        }
        int i = 0;
        for (Asset asset : assets) {
            try {
                // An empty URL stops the whole loop, so later assets are not returned either.
                if (asset.getUrl().isEmpty()) {
                    return tasks;
                }
                URL url = new URL(asset.getUrl());
                // A URL with an empty path names no file, so its asset is skipped.
                if (url.getPath().lastIndexOf(File.separator) < 0) {
                    continue;
                }
                String dest;
                if (isLocked) {
                    dest = this.context.getFilesDir() + CACHE_DIR + this.placementId + SEPARATOR + subPath + LOCKED_SUFFIX + SEPARATOR + placementId + url.getPath().substring(0, url.getPath().lastIndexOf(File.separator));
                } else {
                    dest = this.context.getFilesDir() + CACHE_DIR + this.placementId + SEPARATOR + subPath + SEPARATOR + placementId + url.getPath().substring(0, url.getPath().lastIndexOf(File.separator));
                }

                String filename = url.getPath().substring(url.getPath().lastIndexOf(File.separator) + 1);
                // Assets whose resolved path would fall outside this placement's cache, for
                // example through "..", are dropped.
                if (!isInsidePlacementCache(new File(dest, filename))) {
                    continue;
                }
                tasks[i++] = new AssetDownloader.DownloadTask(asset.getUrl(), dest, filename);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
        }
        return tasks;
    }

    private boolean isInsidePlacementCache(File file) {
        try {
            String base = new File(this.context.getFilesDir() + CACHE_DIR + this.placementId).getCanonicalPath();
            // The trailing separator keeps a sibling folder with a longer name, such as "p12" for
            // base "p1", from passing the prefix test.
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void deleteUnlisted(ArrayList<String> campaigns) {
        String path = this.context.getFilesDir() + CACHE_DIR + this.placementId;
        File dir = new File(path);
        if (!OguryFilesBridge.fileExists(dir))
            return;

        File[] cachedCampaigns = OguryFilesBridge.fileListFiles(dir);
        for (int i = 0; i < cachedCampaigns.length; i++) {
            String cachedCampaignName = OguryFilesBridge.fileGetName(cachedCampaigns[i]);
            // Entries whose name contains "_locked" are always kept, whatever the list holds.
            if (cachedCampaignName.contains(LOCKED_SUFFIX))
                continue;

            int j = 0;
            // Names must match exactly. This is a linear scan per cached entry.
            while (j < campaigns.size() && !cachedCampaignName.equals(campaigns.get(j)))
                j++;

            if (j == campaigns.size()) {
                deleteCampaign(cachedCampaignName);
            }
        }
    }

    public void deleteCampaign(String campaignId) {
        String sDir = this.context.getFilesDir() + CACHE_DIR + this.placementId + SEPARATOR + campaignId;
        File directory = new File(sDir);
        if (!OguryFilesBridge.fileExists(directory)) {
            return;
        }

        try {
            deleteRecursively(directory);
        } catch (Exception e) {
            PresageLog.logError(TAG, "deleteCampaign exception", e);
        }
    }

    private void deleteRecursively(File fileOrDirectory) {
        // Children go first because a directory can only be deleted once it is empty.
        if (fileOrDirectory.isDirectory() && OguryFilesBridge.fileListFiles(fileOrDirectory) != null) {
            for (File child : OguryFilesBridge.fileListFiles(fileOrDirectory)) {
                deleteRecursively(child);
            }
        }

        OguryFilesBridge.fileDelete(fileOrDirectory);
    }

    /**
     * Check to see if a given Campaign is presently cached for your app.
     *
     * @param id the campaign ID
     * @return true if a campaign with the given ID is available.
     */
    public boolean campaignExists(String id) {

        File filesDir = this.context.getFilesDir();
        if (filesDir == null) {
            return false;
        }
        String path = OguryFilesBridge.fileGetPath(filesDir);

        if (path.isEmpty()) {
            return false;
        }

        String sDir = path + CACHE_DIR + this.placementId + SEPARATOR + id;
        File directory = new File(sDir);

        return OguryFilesBridge.fileExists(directory);
    }

    /**
     * Starting from a given campaign ID, iterate recursively to check that
     * every cached file contains one of the given extensions. The campaign
     * is deleted if one does not.
     *
     * Removes the campaign folder as a side effect when it fails the check. Extensions are matched
     * with contains, anywhere in the absolute path, not only at the end. A folder with no files
     * counts as complete, and an empty extensions array fails any folder that holds a file.
     *
     * @param id Id of the campaign to check
     * @return true is a complete campaign
     */
    public boolean isCampaignComplete(String id, String[] extensions) {
        if (!campaignExists(id))
            return false;

        String sDir = OguryFilesBridge.fileGetPath(this.context.getFilesDir()) + CACHE_DIR + this.placementId + SEPARATOR + id;
        File campaignFolder = new File(sDir);

        String[] files = listFilePaths(OguryFilesBridge.fileListFiles(campaignFolder));
        for (String path : files) {
            boolean isExtensionExist = false;

            for (String ext : extensions) {
                if (path.contains(ext)) {
                    isExtensionExist = true;
                }
            }
            if (!isExtensionExist) {
                deleteCampaign(id);
                return false;
            }

        }
        return true;
    }

    /**
     * Find the entry at the cache root that holds an entry named child.
     * Only the first match in listing order is returned.
     *
     * @param child The ID of the child entry.
     * @return The name of the holding entry. null if it could not be found
     */
    public String findCampaignOf(String child) {
        for (String parent : listCampaigns()) {
            for (String subcampaign : listChildren(parent)) {
                if (subcampaign.equals(child))
                    return parent;
            }
        }
        return null;
    }

    /**
     * Return absolute paths of all files and subdirectories' files.
     * Only regular files are listed. Directories are descended into but their own paths are not
     * included.
     * @param root
     * @return an array with all file paths found in root and subdirectories
     */
    private String[] listFilePaths(File[] root) {
        String[] files = new String[0];
        for (File file : root) {

            if (file.isDirectory()) {
                String[] dirs = listFilePaths(OguryFilesBridge.fileListFiles(file));
                String[] newFiles = new String[files.length + dirs.length];
                System.arraycopy(files, 0, newFiles, 0, files.length);
                System.arraycopy(dirs, 0, newFiles, files.length, dirs.length);
                files = newFiles;
            } else {
                files = Arrays.copyOf(files, files.length + 1);
                files[files.length - 1] = file.getAbsolutePath();
            }
        }

        return files;
    }

    private ArrayList<String> listEntries(String path) {
        File dir = new File(path);
        File[] files = OguryFilesBridge.fileListFiles(dir);

        ArrayList<String> result = new ArrayList<String>();
        // A missing or unreadable directory is created and reported as empty.
        if (files == null) {
            OguryFilesBridge.fileMkdirs(dir);
            PresageLog.logMessage(TAG, dir.getAbsolutePath() + " is NULL");
            return result;
        }

        for (int i = 0; i < files.length; i++) {
            if (OguryFilesBridge.fileGetName(files[i]).contains(LOCKED_SUFFIX))
                continue;
            result.add(OguryFilesBridge.fileGetName(files[i]));
        }

        return result;
    }

    /**
     * Return the names of all unlocked entries at the cache root.
     *
     * @return a list of entry names
     */
    public ArrayList<String> listCampaigns() {
        return listEntries(this.context.getFilesDir() + CACHE_DIR);
    }

    /**
     * Return the IDs of all cached campaigns for the current PlacementId.
     *
     * @return an array of campaign IDs
     */
    public ArrayList<String> listOwnCampaigns() {
        return listEntries(this.context.getFilesDir() + CACHE_DIR + this.placementId);
    }

    /**
     * Return the names of all unlocked entries cached under the given ID.
     *
     * @return a list of entry names
     */
    public ArrayList<String> listChildren(String id) {
        return listEntries(this.context.getFilesDir() + CACHE_DIR + id);
    }

    /**
     * Unlocks campaign by removing "_locked" extension from the folder
     *
     * The result of the rename is ignored, so a failed unlock is silent.
     *
     * @param campaignId ID of campaign to unlock
     */
    public void unlockCampaign(String campaignId) {
        File lockedFile = new File(this.context.getFilesDir() + CACHE_DIR + this.placementId + SEPARATOR
                + campaignId + LOCKED_SUFFIX + SEPARATOR);
        File unlockedFile = new File(this.context.getFilesDir() + CACHE_DIR + this.placementId + SEPARATOR
                + campaignId + SEPARATOR);

        OguryFilesBridge.fileRenameTo(lockedFile, unlockedFile);
    }

    /**
     * "First" follows the order the file listing returns, which is not sorted.
     */
    public String getFirstFileName(String id) {
        if (id == null)
            return null;

        String sDir = this.context.getFilesDir() + CACHE_DIR + this.placementId + SEPARATOR + id + SEPARATOR;

        File directory = new File(sDir);
        if (directory == null || !OguryFilesBridge.fileExists(directory)) {
            return null;
        }

        File[] files = OguryFilesBridge.fileListFiles(directory);
        if (files.length < 1)
            return null;
        return OguryFilesBridge.fileGetName(files[0]);
    }

    /**
     * Copy a campaign from the cache folder of another placement into the
     * cache folder of the current one.
     */
    public void moveCampaign(String campaignId, String previousPid) {
        copyRecursively(this.context.getFilesDir() + CACHE_DIR + previousPid + SEPARATOR + campaignId,
                this.context.getFilesDir() + CACHE_DIR + this.placementId + SEPARATOR);
    }

    /**
     * dest is destPath plus the source's name, so each level recreates its own folder name under
     * the target. Errors are caught per call, so one failed file does not stop its siblings. An
     * empty directory is never created, because only copyFile makes parent folders.
     */
    private static void copyRecursively(String srcPath, String destPath) {
        try {
            File src = new File(srcPath);
            File dest = new File(destPath, OguryFilesBridge.fileGetName(src));

            if (src.isDirectory()) {
                String[] files = OguryFilesBridge.fileList(src);

                for (String filename : files) {
                    String srcFile = OguryFilesBridge.fileGetPath(new File(src, filename));
                    copyRecursively(srcFile, OguryFilesBridge.fileGetPath(dest));
                }
            } else {
                copyFile(src, dest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!OguryFilesBridge.fileExists(destFile.getParentFile())) {
            OguryFilesBridge.fileMkdirs(destFile.getParentFile());
        }
        if (!OguryFilesBridge.fileExists(destFile)) {
            OguryFilesBridge.fileCreateNewFile(destFile);
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            // Opening the output stream truncates an existing file, so the copy fully replaces
            // earlier contents.
            source = OguryFilesBridge.fileInputStreamCtor(sourceFile).getChannel();
            destination = OguryFilesBridge.fileOutputStreamCtor(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    static void staticInit() {}
}
