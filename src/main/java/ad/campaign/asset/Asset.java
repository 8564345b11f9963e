/*
 * Immutable value holding the URL that one campaign asset is fetched from.
 */
package ad.campaign.asset;

/**
 * One file of a campaign, fetched from its URL.
 */
public class Asset {
    private final String url;

    public Asset(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
