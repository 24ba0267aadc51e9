/*
 * Holds a recipe as plain mutable fields: its name, image, rating, summary and description, its
 * cooking details, and its list of Ingredient objects. Every field is filled through setters, and
 * unset object fields stay null.
 */
package model;

import java.util.List;

/**
 * A recipe: its details, and the ingredients it is made of.
 */
public class ContentItem {
    private int id;
    private String name;
    private String imageName;
    /**
     * Kept as text, so callers must parse it before any arithmetic.
     */
    private String rating;
    /**
     * An int that stays 0 until set.
     */
    private int count;
    private String summary;
    private String description;
    /**
     * Stays 0 until set.
     */
    private int servings;
    private String taste;
    private String cookingType;
    private String cookingTime;
    private String method;
    /**
     * Null until setIngredients is called.
     */
    private List<Ingredient> ingredients;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }

    /** The average rating, as text ("4.5"). */
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }

    /** How many ratings the average is made of. */
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }

    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public int getServings() { return servings; }
    public void setServings(int servings) { this.servings = servings; }

    public String getTaste() { return taste; }
    public void setTaste(String taste) { this.taste = taste; }

    public String getCookingType() { return cookingType; }
    public void setCookingType(String cookingType) { this.cookingType = cookingType; }

    public String getCookingTime() { return cookingTime; }
    public void setCookingTime(String cookingTime) { this.cookingTime = cookingTime; }

    /** The preparation text. */
    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }

    /**
     * Returns the stored list itself, so changes made through it show up in this recipe.
     */
    public List<Ingredient> getIngredients() { return ingredients; }
    public void setIngredients(List<Ingredient> ingredients) { this.ingredients = ingredients; }
}
