/*
 * Exercises CampaignCache, which keeps downloaded campaign assets under files/presage/cached.
 * There is one folder per owner id, one per campaign inside it, and a _locked suffix on locked
 * campaign folders. The cache is built for owner p1, so its own-campaign lookups read root/p1,
 * while other calls name an owner explicitly. The tests plan downloads from asset URLs, look
 * campaigns up, delete incomplete or unlisted ones, unlock them and copy one owner's campaign into
 * another. write() lays files out directly under the root to set up each case.
 */
package io.presage.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ad.campaign.asset.Asset;
import ad.campaign.asset.AssetList;
import io.presage.download.AssetDownloader.DownloadTask;

@RunWith(RobolectricTestRunner.class)
public class CampaignCacheTest {
    private Context context;
    private File root;
    private CampaignCache cache;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // This matches the directory the cache works in, so files written here are what the cache
        // sees.
        root = new File(context.getFilesDir(), "presage/cached");
        cache = new CampaignCache(context, "p1");
    }

    private File write(String path, String text) throws IOException {
        File file = new File(root, path);
        // Creates any missing parent folders, so nested paths such as p1/camp1/img/a.png can be
        // written in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static AssetList assets(String... urls) {
        List<Asset> list = new ArrayList<>();
        for (String url : urls) {
            list.add(new Asset(url));
        }
        return new AssetList(list);
    }

    /**
     * Sorts in place, because the listing order of directories is not fixed.
     */
    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    @Test
    public void plansOneDownloadPerAsset() {
        AssetList assets = assets("http://cdn.test/c/img/a.png", "http://cdn.test/b.mp4");
        DownloadTask[] tasks = cache.toCachedAssets(assets, "camp1", "p1", false);
        // The destination is root/owner/campaign/owner followed by the directory part of the URL
        // path: /c/img/a.png puts a.png in .../p1/c/img, while a top-level /b.mp4 goes straight
        // into .../p1.
        assertEquals(root + "/p1/camp1/p1/c/img", tasks[0].destinationDir);
        assertEquals("a.png", tasks[0].fileName);
        assertEquals("http://cdn.test/c/img/a.png", tasks[0].url);
        assertEquals(root + "/p1/camp1/p1", tasks[1].destinationDir);
        assertEquals("b.mp4", tasks[1].fileName);

        DownloadTask locked = cache.toCachedAssets(assets, "camp1", "p1", true)[0];
        // Planning a locked campaign adds _locked to the campaign folder only.
        assertEquals(root + "/p1/camp1_locked/p1/c/img", locked.destinationDir);

        // getDirectories returns each URL's path directory, and null for a string that is not a
        // URL.
        assertArrayEquals(new String[] {"/c/img", null}, cache.getDirectories(assets("http://cdn.test/c/img/a.png", "no url")));
    }

    @Test
    public void planDropsEscapingAssetsAndStopsAtEmptyUrl() {
        // The first URL climbs out of the cache with .., so it is dropped and later tasks move up
        // a slot; the empty URL ends planning, so late.png gets no task and the remaining slots
        // stay null.
        DownloadTask[] tasks = cache.toCachedAssets(
                assets("http://cdn.test/../../../../../x.png", "http://cdn.test/ok.png", "", "http://cdn.test/late.png"),
                "camp1", "p1", false);
        assertEquals("ok.png", tasks[0].fileName);
        assertNull(tasks[1]);
        assertNull(tasks[2]);

        AssetList one = assets("http://cdn.test/ok.png");
        // An empty campaign id or a null owner plans nothing.
        assertNull(cache.toCachedAssets(one, "", "p1", false)[0]);
        assertNull(cache.toCachedAssets(one, "camp1", null, false)[0]);
    }

    @Test
    public void looksUpCachedCampaigns() throws IOException {
        write("p1/camp1/index.html", "<html>");
        write("p1/camp1/img/a.png", "png");
        write("p1/camp2_locked/index.html", "<html>");
        write("p2/camp3/video.mp4", "mp4");

        // campaignExists looks only under p1, so camp3 under p2 is found through findCampaignOf
        // instead.
        assertTrue(cache.campaignExists("camp1"));
        assertFalse(cache.campaignExists("camp9"));
        assertEquals(Arrays.asList("p1", "p2"), sorted(cache.listCampaigns()));
        // Own campaigns leave out the locked camp2_locked folder.
        assertEquals(Arrays.asList("camp1"), cache.listOwnCampaigns());
        assertEquals(Arrays.asList("camp3"), cache.listChildren("p2"));
        assertEquals("p2", cache.findCampaignOf("camp3"));
        assertNull(cache.findCampaignOf("camp9"));
        // A cache built for p2 is used to read camp3's first file, video.mp4.
        assertEquals("video.mp4", new CampaignCache(context, "p2").getFirstFileName("camp3"));
        assertNull(cache.getFirstFileName("camp9"));

        // Listing a missing owner returns an empty list and creates that owner's folder as a side
        // effect.
        assertTrue(cache.listChildren("p9").isEmpty());
        assertTrue(new File(root, "p9").isDirectory());
    }

    @Test
    public void incompleteCampaignIsDeleted() throws IOException {
        write("p1/camp1/index.html", "<html>");
        write("p1/camp1/img/a.png", "png");
        assertTrue(cache.isCampaignComplete("camp1", new String[] {".html", ".png"}));
        assertTrue(cache.campaignExists("camp1"));

        // The .png file falls outside the allowed extensions, so the campaign counts as incomplete
        // and its folder is deleted; asking again with both extensions then fails, because nothing
        // is left.
        assertFalse(cache.isCampaignComplete("camp1", new String[] {".html"}));
        assertFalse(cache.campaignExists("camp1"));
        assertFalse(cache.isCampaignComplete("camp1", new String[] {".html", ".png"}));
    }

    @Test
    public void maintainsCampaignFolders() throws IOException {
        write("p1/camp1/index.html", "<html>");
        write("p1/old/img/a.png", "png");
        write("p1/gone/index.html", "<html>");
        write("p1/camp2_locked/index.html", "<html>");

        // Folders not in the list are removed except locked ones: old goes, while gone and
        // camp2_locked stay.
        cache.deleteUnlisted(new ArrayList<>(Arrays.asList("camp1", "gone")));
        assertFalse(new File(root, "p1/old").exists());
        assertTrue(cache.campaignExists("gone"));
        assertTrue(cache.campaignExists("camp2_locked"));

        cache.deleteCampaign("gone");
        assertFalse(new File(root, "p1/gone").exists());

        // Unlocking renames camp2_locked to camp2.
        cache.unlockCampaign("camp2");
        assertTrue(cache.campaignExists("camp2"));
        assertFalse(cache.campaignExists("camp2_locked"));
        assertEquals(Arrays.asList("camp1", "camp2"), sorted(cache.listOwnCampaigns()));
    }

    @Test
    public void moveCopiesCampaignReplacingOlderContents() throws IOException {
        write("p2/camp3/video.mp4", "new");
        write("p2/camp3/img/a.png", "png");
        File older = write("p1/camp3/video.mp4", "older and longer");

        // Copies p2/camp3 into p1/camp3: an existing file is fully replaced, so the 16-character
        // older text becomes new with nothing left over, missing subfolders are created, and the
        // source stays in place.
        cache.moveCampaign("camp3", "p2");
        assertEquals("new", new String(Files.readAllBytes(older.toPath()), StandardCharsets.UTF_8));
        assertEquals("png", new String(Files.readAllBytes(new File(root, "p1/camp3/img/a.png").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(root, "p2/camp3/video.mp4").exists());
    }
}
