package org.renvivel.cpl.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.RecipeLibrary;

public class LibraryLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsTheRecipesOfALibrary() throws Exception {
        File lib = tmp.newFile("libtry.so");
        Files.write(lib.toPath(), "# made for the try\nrecipe try_bias\nrecipe try_flat\n".getBytes());

        LibraryLoader loader = new LibraryLoader();
        RecipeLibrary rl = loader.getLibrary(lib.getAbsolutePath());
        loader.close();

        assertEquals("libtry.so", rl.getName());
        assertEquals(lib.getAbsolutePath(), rl.getLocation());
        assertEquals(2, rl.getRecipes().length);
        assertEquals("try_bias", rl.getRecipes()[0].getName());
        assertEquals("try_flat", rl.getRecipes()[1].getName());
    }

    @Test
    public void aFileWithoutRecipesIsNotARecipeLibrary() throws Exception {
        File lib = tmp.newFile("libother.so");
        Files.write(lib.toPath(), "not a library\n".getBytes());

        LibraryLoader loader = new LibraryLoader();
        try {
            loader.getLibrary(lib.getAbsolutePath());
            fail("a file without recipes was loaded");
        } catch (CPLException e) {
            // expected
        } finally {
            loader.close();
        }
    }
}
