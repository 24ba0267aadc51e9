/*
 * Holds one user-entered value for a concept together with the session and user it came from.
 * toMap turns it into the field map that is stored. All fields are set by the constructor and
 * there are no setters.
 */
package model;

import java.util.HashMap;
import java.util.Map;

/**
 * A value a user contributed for a concept of a term, saved to Firestore or kept pending offline.
 */
public class Contribution {
    private String conceptName;
    private String conceptValue;
    private String enteredText;
    private String sessionKey;
    private String userId;

    public Contribution(String conceptName, String conceptValue, String enteredText, String sessionKey,
            String userId) {
        this.conceptName = conceptName;
        this.conceptValue = conceptValue;
        this.enteredText = enteredText;
        this.sessionKey = sessionKey;
        this.userId = userId;
    }

    /**
     * Builds a new HashMap on each call with snake_case keys; null fields are put in as null
     * values.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("concept_name", conceptName);
        map.put("concept_value", conceptValue);
        map.put("entered_text", enteredText);
        map.put("session_key", sessionKey);
        map.put("user_id", userId);
        return map;
    }

    public String getConceptName() { return conceptName; }

    public String getConceptValue() { return conceptValue; }

    public String getEnteredText() { return enteredText; }

    public String getSessionKey() { return sessionKey; }

    public String getUserId() { return userId; }
}
