/*
 * Plain holder of an id, an app name and a link, the same first three fields as Fact without any
 * GIF address.
 */
package model;

/**
 * The record that a fact was shown and opened.
 */
public class FactRecord {
    private int id;
    private String appName;
    private String url;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
