package org.renvivel.dfs.util;

import java.io.IOException;
import java.util.Vector;

import org.renvivel.oca.fits.FITSHandler;
import org.renvivel.oca.fits.FileHandlerException;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.TypedHeaderCardException;

/**
 * Reads the header cards of a FITS file and hands each one, as a
 * KeywordToken, to the registered listeners: the primary header, and the
 * headers of the extensions when asked for. The headers are read by the FITS
 * header reader of org.renvivel.oca.fits.
 */
public class FitsTokenizer {

    /** Memory mapping of the files read (a setting kept for the callers). */
    private static boolean useMemoryMapping = false;

    /** The file to read. */
    private String path;

    /** Read the extension headers too? */
    private boolean readExtensions;

    /** The listeners. */
    private Vector listeners = new Vector();

    /**
     * @param path the FITS file
     * @param readExtensions read the extension headers as well as the primary one
     */
    public FitsTokenizer(String path, boolean readExtensions) {
        this.path = path;
        this.readExtensions = readExtensions;
    }

    public void addKeywordListener(KeywordListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Read the headers and hand their cards to the listeners, until the last
     * card or until a listener asks to stop.
     *
     * @throws IOException if the file cannot be read or is not a FITS file
     */
    public void read() throws IOException {
        FITSHandler handler;
        try {
            handler = new FITSHandler(path);
        } catch (FileHandlerException e) {
            throw new IOException(e.getMessage());
        }
        int hdus = readExtensions ? handler.getNumberOfHDUs() : 1;
        for (int hdu = 0; hdu < hdus; hdu++) {
            TypedHeaderCard[] cards;
            try {
                cards = handler.getFITSCards(hdu);
            } catch (FileHandlerException e) {
                throw new IOException(e.getMessage());
            } catch (TypedHeaderCardException e) {
                throw new IOException(e.getMessage());
            }
            for (int i = 0; i < cards.length; i++) {
                KeywordToken token = createToken(cards[i], hdu);
                if (token != null && fireTokenRead(token)) {
                    return;
                }
            }
        }
    }

    /**
     * Make the token of a card: the full FITS name (a hierarchical name gets
     * its HIERARCH prefix and blanks back), and the value with the quotes of
     * a string value. Cards without a keyword give null.
     */
    private static KeywordToken createToken(TypedHeaderCard card, int hdu) {
        String key = card.getKey();
        if (key == null || key.length() == 0) {
            return null;
        }
        String name = key;
        if (card.getCardImage().startsWith("HIERARCH")) {
            // e.g. "ESO.TPL.ID" gives "HIERARCH ESO TPL ID", which Keyword turns into "TPL.ID"
            name = "HIERARCH " + key.replace('.', ' ');
        }
        String value = card.getValue();
        if (value != null && card.getType() == TypedHeaderCard.TYPE_STRING) {
            value = "'" + value + "'";
        }
        return new KeywordToken(name, value, hdu);
    }

    /** @return true if a listener asks to stop */
    private boolean fireTokenRead(KeywordToken token) {
        boolean stop = false;
        for (int i = 0; i < listeners.size(); i++) {
            if (((KeywordListener) listeners.elementAt(i)).tokenRead(token)) {
                stop = true;
            }
        }
        return stop;
    }

    public static boolean isUseMemoryMapping() {
        return useMemoryMapping;
    }

    public static void setMemoryMappingEnabled(boolean enabled) {
        useMemoryMapping = enabled;
    }
}
