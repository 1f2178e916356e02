package org.renvivel.cpl;

/**
 * A recipe offered by a CPL recipe library.
 */
public class Recipe {

    private String name;
    private RecipeLibrary library;

    /**
     * @param name the recipe's name.
     * @param library the library that holds the recipe.
     */
    public Recipe(String name, RecipeLibrary library) {
        this.name = name;
        this.library = library;
    }

    /**
     * @return the recipe's name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the library that holds the recipe.
     */
    public RecipeLibrary getLibrary() {
        return library;
    }

    public String toString() {
        return name;
    }
}
