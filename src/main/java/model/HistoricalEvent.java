/*
 * Pairs a title with its detail text; both are fixed at construction and have no setters.
 */
package model;

/**
 * An event of a term's history.
 */
public class HistoricalEvent {
    private final String title;
    private final String detail;

    public HistoricalEvent(String title, String detail) {
        this.title = title;
        this.detail = detail;
    }

    public String getTitle() { return title; }

    public String getDetail() { return detail; }
}
