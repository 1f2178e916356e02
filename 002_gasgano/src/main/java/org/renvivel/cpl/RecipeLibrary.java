package org.renvivel.cpl;

/**
 * A CPL recipe library: a shared library file that offers one or more
 * recipes. Libraries are loaded by {@link org.renvivel.cpl.jni.LibraryLoader}.
 */
public class RecipeLibrary {

    private String name;
    private String location;
    private Recipe[] recipes;

    /**
     * @param location the absolute path of the library file.
     * @param recipeNames the names of the recipes the library offers.
     */
    public RecipeLibrary(String location, String[] recipeNames) {
        this.location = location;
        this.name = new java.io.File(location).getName();
        this.recipes = new Recipe[recipeNames.length];
        for (int i = 0; i < recipeNames.length; i++) {
            recipes[i] = new Recipe(recipeNames[i]);
        }
    }

    /**
     * @return the library's name (the name of its file).
     */
    public String getName() {
        return name;
    }

    /**
     * @return the absolute path of the library file.
     */
    public String getLocation() {
        return location;
    }

    /**
     * @return the recipes of this library, in the order the library lists them.
     */
    public Recipe[] getRecipes() {
        return recipes;
    }

    public String toString() {
        return name;
    }
}
