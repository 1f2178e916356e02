package org.renvivel.cpl;

/**
 * A recipe offered by a CPL recipe library.
 */
public class Recipe {

    private String name;

    /**
     * @param name the recipe's name.
     */
    public Recipe(String name) {
        this.name = name;
    }

    /**
     * @return the recipe's name.
     */
    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
