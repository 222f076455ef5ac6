package com.bravato.apt.model;

/**
 * A subtitle found online. from tells its source: 2 for a page whose download link is still to be
 * fetched, 3 for SubSource, anything else for a direct download url.
 */
public class Subtitle {
    private String name;
    private String id;
    private String url;
    private String encoding;
    private String countryName = "";
    private String linkNameSubSource;
    private int from;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getLinkNameSubSource() {
        return linkNameSubSource;
    }

    public void setLinkNameSubSource(String linkNameSubSource) {
        this.linkNameSubSource = linkNameSubSource;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
