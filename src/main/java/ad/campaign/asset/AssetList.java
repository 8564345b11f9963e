/*
 * Keeps a campaign's assets in the order given, so callers can count them and walk them with
 * for-each.
 */
package ad.campaign.asset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The assets of a campaign, in order.
 */
public class AssetList implements Iterable<Asset> {
    private final List<Asset> assets;

    public AssetList(List<Asset> assets) {
        // The list is copied, so later changes to the caller's list do not show here; a null list
        // throws.
        this.assets = new ArrayList<>(assets);
    }

    public int count() {
        return assets.size();
    }

    @Override
    public Iterator<Asset> iterator() {
        return assets.iterator();
    }
}
