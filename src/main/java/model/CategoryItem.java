/*
 * Holds one term of a category table as mutable fields filled through setters: identity, the table
 * it comes from, map position, flags and a list of detail headings with their texts. The details
 * are kept as two parallel lists that callers fill in place, and getLatLng turns the stored
 * coordinates into a map point.
 */
package model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * One term (entity) of a category table: a place, a list entry, a recipe, ...
 */
public class CategoryItem {
    private int id;
    private String name;
    private String tableName;
    private String category;
    private String imageName;
    private String viewType;
    private String city;
    /**
     * Both coordinates stay 0.0 until set, so an unset item maps to the point at latitude 0 and
     * longitude 0.
     */
    private double latitude;
    private double longitude;
    private int count;
    private boolean premium;
    private boolean isNew;
    private boolean noDataFlag;
    /**
     * keys and values are parallel: the heading at index i belongs to the text at index i. The
     * getters return these same lists, so callers add to them directly and must keep the two the
     * same length.
     */
    private final ArrayList<String> keys = new ArrayList<>();
    private final ArrayList<String> values = new ArrayList<>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }

    /** The category (sub-category) name the term is shown under. */
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }

    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }

    /** The detail screen of the term: map_view, list_view, food_view or route_view. */
    public String getViewType() { return viewType; }
    public void setViewType(String viewType) { this.viewType = viewType; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    /**
     * Builds a new LatLng from the current coordinates on every call, so later setter calls are
     * reflected in the next call.
     */
    public LatLng getLatLng() { return new LatLng(latitude, longitude); }

    /** How many terms (or locations) this item stands for. */
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }

    /** True when the term is free to open without a purchase. */
    public boolean isPremium() { return premium; }
    public void setPremium(boolean premium) { this.premium = premium; }

    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }

    /** Marks the "no data" row of a result list. */
    public void setNoDataFlag(boolean noDataFlag) { this.noDataFlag = noDataFlag; }

    /** The headings of the term's details, in order; getValues() holds the text of each. */
    public ArrayList<String> getKeys() { return keys; }

    public ArrayList<String> getValues() { return values; }
}
