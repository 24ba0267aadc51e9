/*
 * Holds an ingredient's identity, image, amount and unit, plus the nutrients it supplies.
 * Everything is filled through setters. The nutrient list stays null until set, and Nutrient.merge
 * treats such a null list as empty.
 */
package model;

import java.util.List;

/**
 * An ingredient of a recipe, with its quantity and unit and, once looked up, its nutrients.
 */
public class Ingredient {
    private int id;
    /**
     * A second id next to id; both stay 0 until set.
     */
    private int variantId;
    private String name;
    private String imageName;
    /**
     * A float, so fractional amounts such as 0.5 are kept.
     */
    private float quantity;
    private String unit;
    private List<Nutrient> nutrients;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getVariantId() { return variantId; }
    public void setVariantId(int variantId) { this.variantId = variantId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }

    public float getQuantity() { return quantity; }
    public void setQuantity(float quantity) { this.quantity = quantity; }

    /** The unit of the quantity, or "as required". */
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }

    /**
     * Returns the stored list itself, or null when none was set.
     */
    public List<Nutrient> getNutrients() { return nutrients; }
    public void setNutrients(List<Nutrient> nutrients) { this.nutrients = nutrients; }
}
