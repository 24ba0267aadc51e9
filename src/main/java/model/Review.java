/*
 * Holds a review as plain fields that cover both the local row and the Firestore document. Each
 * constructor fills only the fields its source provides, and the others stay null or 0 until set.
 * The rating is kept as text, and a sync flag records whether the review has been uploaded.
 */
package model;

import android.net.Uri;

/**
 * A user's rating and review of a term, stored locally and in Firestore.
 */
public class Review {
    /**
     * The local row id, separate from documentId, which names the same review in Firestore.
     */
    private int id;
    private String documentId;
    private int termId;
    private String termName;
    private String tableName;
    private String imageName;
    private String detailViewType;
    private String userId;
    private String userName;
    /**
     * A Uri with no setter, so only the five-argument constructor fills it; otherwise it stays
     * null.
     */
    private Uri userPhotoUrl;
    /**
     * Kept as text, so callers must parse it before comparing or averaging.
     */
    private String rating;
    private String feedback;
    private String timestamp;
    private int syncStatus;
    private boolean unlocked;

    public Review() {
    }

    /** Another user's review as read from Firestore. */
    public Review(String userName, Uri userPhotoUrl, String rating, String feedback, String timestamp) {
        this.userName = userName;
        this.userPhotoUrl = userPhotoUrl;
        this.rating = rating;
        this.feedback = feedback;
        this.timestamp = timestamp;
    }

    /** A review as the reviews server sends it: the reviewer's email is its user id. */
    public Review(int termId, String userName, String userId, String tableName, String rating, String feedback,
            String timestamp, long time, int id, int syncStatus) {
        this.termId = termId;
        this.userId = userId;
        this.userName = userName;
        this.tableName = tableName;
        this.rating = rating;
        this.feedback = feedback;
        this.timestamp = timestamp;
        this.id = id;
        this.syncStatus = syncStatus;
    }

    /** The local row id. */
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    /** The id of the review's Firestore document, when known. */
    public String getDocumentId() { return documentId; }
    public void setDocumentId(String documentId) { this.documentId = documentId; }

    public int getTermId() { return termId; }
    public void setTermId(int termId) { this.termId = termId; }

    public String getTermName() { return termName; }
    public void setTermName(String termName) { this.termName = termName; }

    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }

    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }

    public String getDetailViewType() { return detailViewType; }
    public void setDetailViewType(String detailViewType) { this.detailViewType = detailViewType; }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public Uri getUserPhotoUrl() { return userPhotoUrl; }

    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }

    public String getFeedback() { return feedback; }
    public void setFeedback(String feedback) { this.feedback = feedback; }

    /** When the review was given, "yyyy-MM-dd HH:mm:ss". */
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    /** 1 once the review is in Firestore. */
    public int getSyncStatus() { return syncStatus; }
    public void setSyncStatus(int syncStatus) { this.syncStatus = syncStatus; }

    /** True when the reviewed term is free to open. */
    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean unlocked) { this.unlocked = unlocked; }
}
