/*
 * Builds the field maps for three kinds of documents from one set of optional fields. Each
 * constructor fills only the fields its document needs, and the others keep their defaults: null,
 * 0 or 0.0. toMap gives the entity and app fields, toReviewMap adds the rating fields to those,
 * and toEntityMap gives the user, rating and app fields but no entity fields.
 */
package model;

import java.util.HashMap;
import java.util.Map;

/**
 * A Firestore document of a user about a term: a favourite (toMap), the user's own review
 * (toReviewMap, under user_collection/&lt;uid&gt;/review_collection) or the user's entry in the
 * term's list of reviews (toEntityMap, under entity_collection/&lt;term&gt;/user_list).
 */
public class ContributionData {
    /**
     * Defaults to 0 when built with the rating-only constructor.
     */
    private int entityId;
    private String entityName;
    private String entityTableName;
    private String entityImage;
    private String appId;
    private String appName;
    private String userId;
    private String userName;
    private String userImageUrl;
    /**
     * Defaults to 0.0, so a map built before a rating is set stores 0.0, not an absent value.
     */
    private double rating;
    private String feedback;
    private String rateTimestamp;
    /**
     * Defaults to 0; toEntityMap writes it as it stands, whatever the constructor.
     */
    private int guestUser;

    /**
     * Leaves every field at its default; callers fill it through setters.
     */
    public ContributionData() {
    }

    public ContributionData(int entityId, String entityName, String entityTableName, String entityImage,
            String appId, String appName) {
        this.entityId = entityId;
        this.entityName = entityName;
        this.entityTableName = entityTableName;
        this.entityImage = entityImage;
        this.appId = appId;
        this.appName = appName;
    }

    public ContributionData(int entityId, String entityName, String entityTableName, String entityImage,
            double rating, String feedback, String rateTimestamp, String appId, String appName, String userImageUrl) {
        // Reuses the entity constructor and then adds the review fields; userId and userName stay
        // null.
        this(entityId, entityName, entityTableName, entityImage, appId, appName);
        this.rating = rating;
        this.feedback = feedback;
        this.rateTimestamp = rateTimestamp;
        this.userImageUrl = userImageUrl;
    }

    /**
     * Fills only the reviewer and rating fields; the entity fields stay null or 0.
     */
    public ContributionData(double rating, String feedback, String rateTimestamp, String appId, String appName,
            String userId, String userName, String userImageUrl) {
        this.rating = rating;
        this.feedback = feedback;
        this.rateTimestamp = rateTimestamp;
        this.appId = appId;
        this.appName = appName;
        this.userId = userId;
        this.userName = userName;
        this.userImageUrl = userImageUrl;
    }

    /** The favourite document. */
    public Map<String, Object> toMap() {
        // Keys are written exactly as spelled here, mixed case such as entity_tableName included,
        // and anything reading these documents must use the same spelling.
        Map<String, Object> map = new HashMap<>();
        map.put("entity_id", entityId);
        map.put("entity_name", entityName);
        map.put("entity_tableName", entityTableName);
        map.put("entity_image", entityImage);
        map.put("app_id", appId);
        map.put("app_name", appName);
        return map;
    }

    /** The user's own review document: the favourite fields with the rating. */
    public Map<String, Object> toReviewMap() {
        // Starts from toMap, so the review document always holds the six favourite keys plus the
        // four below.
        Map<String, Object> map = toMap();
        map.put("entity_rating", rating);
        map.put("entity_feedback", feedback);
        map.put("entity_rate_timeStamp", rateTimestamp);
        map.put("user_image_url", userImageUrl);
        return map;
    }

    /** The user's entry in the term's list of reviews. */
    public Map<String, Object> toEntityMap() {
        // Starts from a new map, not toMap, so the entity fields are never in this document.
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("user_name", userName);
        map.put("user_image_url", userImageUrl);
        map.put("entity_rating", rating);
        map.put("entity_feedback", feedback);
        map.put("entity_rate_timeStamp", rateTimestamp);
        map.put("app_id", appId);
        map.put("app_name", appName);
        map.put("guest_user", guestUser);
        return map;
    }

    public int getEntityId() { return entityId; }
    public void setEntityId(int entityId) { this.entityId = entityId; }

    public void setEntityName(String entityName) { this.entityName = entityName; }

    public String getEntityTableName() { return entityTableName; }
    public void setEntityTableName(String entityTableName) { this.entityTableName = entityTableName; }

    public void setEntityImage(String entityImage) { this.entityImage = entityImage; }

    public void setAppId(String appId) { this.appId = appId; }

    public void setAppName(String appName) { this.appName = appName; }

    public void setUserId(String userId) { this.userId = userId; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getUserImageUrl() { return userImageUrl; }
    public void setUserImageUrl(String userImageUrl) { this.userImageUrl = userImageUrl; }

    public double getRating() { return rating; }
    public void setRating(double rating) { this.rating = rating; }

    public String getFeedback() { return feedback; }
    public void setFeedback(String feedback) { this.feedback = feedback; }

    public void setRateTimestamp(String rateTimestamp) { this.rateTimestamp = rateTimestamp; }

    /** 1 for an anonymous (guest) user. */
    public void setGuestUser(int guestUser) { this.guestUser = guestUser; }
}
