/*
 * Immutable value holding a related app's name, logo URL and store URL, read by the related-app
 * adapters.
 */
package com.briledor.gardenphotoframe.sa1.data;

/**
 * An entry of a server list: a related app (its id, name, logo url and store url).
 */
public class FrameItem {
    /**
     * Shown as the cell's text by the adapters.
     */
    private final String name;
    private final String logo;
    private final String url;

    public FrameItem(int id, String name, String logo, String url) {
        this.name = name;
        this.logo = logo;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }
}
