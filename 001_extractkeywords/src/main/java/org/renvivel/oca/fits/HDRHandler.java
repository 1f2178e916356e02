package org.renvivel.oca.fits;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a detached header file: the headers of a FITS file as text, one HDU after another, each
 * ending with END. Cards come one per line, or as a stream of 80-character records; blank lines
 * between END and the next header are ignored.
 */
public class HDRHandler extends DataTransportFormatHandler {

  private static final int CARD = 80;

  /**
   * @throws FileHandlerException if the file cannot be read or holds no header
   */
  public HDRHandler(String path) throws FileHandlerException {
    super(path);
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path),
          StandardCharsets.ISO_8859_1));
      try {
        List<String> cards = null;
        String line;
        while ((line = reader.readLine()) != null) {
          for (int start = 0; start == 0 || start < line.length(); start += CARD) {
            String card = line.substring(start, Math.min(line.length(), start + CARD));
            if (cards == null && card.trim().length() == 0) {
              continue;
            }
            if (cards == null) {
              cards = new ArrayList<String>();
            }
            if (isEndCard(card)) {
              d_headers.add(cards);
              cards = null;
            } else {
              cards.add(card);
            }
          }
        }
        if (cards != null) {
          d_headers.add(cards);
        }
      } finally {
        reader.close();
      }
    } catch (IOException e) {
      throw new FileHandlerException("unable to read [" + path + "]: " + e.getMessage());
    }
    if (d_headers.isEmpty()) {
      throw new FileHandlerException("no header found in [" + path + "]");
    }
  }
}
