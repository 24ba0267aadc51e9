/*
 * Plain mutable holder of a fact's id, app name, link and GIF addresses. Nothing here splits
 * gifUrl, so whoever reads it must split on "|" itself.
 */
package model;

/**
 * A fact shown as a GIF overlay; a tap opens its link. getGifUrl() may hold several addresses
 * separated by "|".
 */
public class Fact {
    private int id;
    private String appName;
    private String url;
    private String gifUrl;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getGifUrl() { return gifUrl; }
    public void setGifUrl(String gifUrl) { this.gifUrl = gifUrl; }
}
