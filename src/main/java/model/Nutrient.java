/*
 * Holds one nutrient amount with its unit. merge adds up two nutrient lists into a new one by
 * matching names.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * The amount of one nutrient in an ingredient or a recipe.
 */
public class Nutrient {
    private String name;
    private float value;
    private String unit;

    public Nutrient(String name, float value, String unit) {
        this.name = name;
        this.value = value;
        this.unit = unit;
    }

    /**
     * The nutrients of both lists, with the amounts of a nutrient found in both (by name, ignoring
     * case) added up. A null list counts as empty; neither list is changed.
     */
    public static List merge(List first, List second) {
        // Each name is looked up in the list built so far, so the work grows with the square of
        // the list size.
        List<Nutrient> merged = new ArrayList<>();
        for (List list : new List[] {first, second}) {
            if (list == null) {
                continue;
            }
            for (Object o : list) {
                Nutrient n = (Nutrient) o;
                Nutrient same = null;
                for (Nutrient m : merged) {
                    // Names are compared ignoring case, and a null name never matches, so entries
                    // without a name always stay separate.
                    if (m.name != null && m.name.equalsIgnoreCase(n.name)) {
                        same = m;
                        break;
                    }
                }
                if (same == null) {
                    // The first occurrence is copied and its unit kept; the units of later matches
                    // are not compared. For example, [Protein 2 g] and [protein 3 g, Fat 1 g] give
                    // [Protein 5 g, Fat 1 g].
                    merged.add(new Nutrient(n.name, n.value, n.unit));
                } else {
                    same.value += n.value;
                }
            }
        }
        return merged;
    }

    public String getName() { return name; }

    public float getValue() { return value; }

    public String getUnit() { return unit; }
}
