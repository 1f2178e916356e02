package org.renvivel.cpl.jni;

import java.util.ArrayList;
import java.util.List;

import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.RecipeLibrary;

/**
 * Loads CPL recipe libraries through the dynamic loader (LTDL) and reads the
 * list of recipes each one offers. The libraries stay open until
 * {@link #close} is called.
 */
public class LibraryLoader {

    /** Handles of the libraries opened by this loader. */
    private List<Long> handles = new ArrayList<Long>();

    /**
     * Start the dynamic loader.
     *
     * @throws LTDLException if the loader cannot be started.
     */
    public LibraryLoader() throws LTDLException {
        if (NativeLoader.init() != 0) {
            throw new LTDLException("Cannot initialise the library loader: " + NativeLoader.error());
        }
    }

    /**
     * Load a recipe library.
     *
     * @param absPath the absolute path of the library file.
     * @return the library with its recipes.
     * @throws LTDLException if the file cannot be loaded as a library.
     * @throws CPLException if the library offers no CPL recipes.
     */
    public RecipeLibrary getLibrary(String absPath) throws LTDLException, CPLException {
        long handle = NativeLoader.open(absPath);
        if (handle == 0) {
            throw new LTDLException("Cannot load " + absPath + ": " + NativeLoader.error());
        }
        handles.add(Long.valueOf(handle));

        String[] recipeNames = NativeLoader.recipeNames(handle);
        if (recipeNames == null) {
            throw new CPLException(absPath + " is not a CPL recipe library: " + NativeLoader.error());
        }
        return new RecipeLibrary(absPath, recipeNames);
    }

    /**
     * Close every library opened by this loader and stop the dynamic loader.
     *
     * @throws LTDLException if a library cannot be closed.
     */
    public void close() throws LTDLException {
        String failed = null;

        for (Long handle : handles) {
            if (NativeLoader.close(handle.longValue()) != 0) {
                failed = NativeLoader.error();
            }
        }
        handles.clear();
        NativeLoader.exit();
        if (failed != null) {
            throw new LTDLException("Cannot close library: " + failed);
        }
    }
}
