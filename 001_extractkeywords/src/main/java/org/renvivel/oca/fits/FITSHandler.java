/*
 * Reads the header cards of each HDU of a FITS file when the object is built, walking the file in
 * 2880-byte blocks. read gathers 80-character cards up to END, then uses dataSize to skip the data
 * unit, rounded up to whole blocks, to where the next header starts. Reading stops at a block that
 * does not start with SIMPLE for the first header or XTENSION for later ones. A file shorter than
 * one block, or whose first block does not start with SIMPLE, leaves the list empty, and the
 * constructor rejects it.
 */
package org.renvivel.oca.fits;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the headers of every HDU of a FITS file: 2880-byte blocks of 80-character cards up to
 * END, skipping each data unit (its size given by BITPIX, NAXISn, PCOUNT and GCOUNT) to the next
 * XTENSION.
 */
public class FITSHandler extends DataTransportFormatHandler {

  private static final int BLOCK = 2880;
  private static final int CARD = 80;

  /**
   * @throws FileHandlerException if the file cannot be read or is no FITS file
   */
  public FITSHandler(String path) throws FileHandlerException {
    super(path);
    try {
      RandomAccessFile file = new RandomAccessFile(path, "r");
      try {
        read(file);
      } finally {
        file.close();
      }
    } catch (IOException e) {
      throw new FileHandlerException("unable to read [" + path + "]: " + e.getMessage());
    }
    if (d_headers.isEmpty()) {
      throw new FileHandlerException("[" + path + "] is not a FITS file");
    }
  }

  private void read(RandomAccessFile file) throws IOException, FileHandlerException {
    byte[] block = new byte[BLOCK];
    long length = file.length();
    long pos = 0;
    // Each pass reads one HDU starting at a block boundary; a trailing part shorter than a block
    // is ignored.
    while (pos + BLOCK <= length) {
      List<String> cards = new ArrayList<String>();
      boolean end = false;
      file.seek(pos);
      while (!end) {
        // A header that runs to the end of the file without END is an error, not a silent stop.
        if (pos + BLOCK > length) {
          throw new FileHandlerException("header " + d_headers.size() + " of [" + d_path + "] has no END card");
        }
        file.readFully(block);
        pos += BLOCK;
        // Only a header's first block is checked. A mismatch there ends reading but keeps the
        // headers already collected.
        if (cards.isEmpty()) {
          String first = new String(block, 0, CARD, StandardCharsets.US_ASCII);
          if (!first.startsWith(d_headers.isEmpty() ? "SIMPLE" : "XTENSION")) {
            return;
          }
        }
        // Cards after END in the same block are not read.
        for (int i = 0; i < BLOCK / CARD && !end; i++) {
          String card = new String(block, i * CARD, CARD, StandardCharsets.US_ASCII);
          if (isEndCard(card)) {
            end = true;
          } else {
            cards.add(card);
          }
        }
      }
      d_headers.add(cards);
      long size = dataSize(cards);
      // Rounds up to whole blocks: 10000 bytes gives (10000 + 2879) / 2880 = 4 blocks, so 11520
      // bytes are skipped; 0 bytes skips nothing.
      pos += (size + BLOCK - 1) / BLOCK * BLOCK;
    }
  }

  /**
   * @return the size in bytes of the data unit that follows the header
   */
  private long dataSize(List<String> cards) throws FileHandlerException {
    // gcount starts at 1 so that a header without GCOUNT counts one group.
    long bitpix = 0, naxis = 0, pcount = 0, gcount = 1;
    // Indexed by the number n of NAXISn; index 0 is unused.
    long[] axes = new long[1000];
    boolean groups = false;
    try {
      for (String image : cards) {
        String key = image.substring(0, 8).trim();
        if (key.equals("BITPIX") || key.equals("PCOUNT") || key.equals("GCOUNT") || key.startsWith("NAXIS")
            || key.equals("GROUPS")) {
          String value = new TypedHeaderCard(image).getValue();
          if (key.equals("GROUPS")) {
            groups = "T".equals(value);
            continue;
          }
          long n = Long.parseLong(value);
          if (key.equals("BITPIX")) {
            bitpix = n;
          } else if (key.equals("PCOUNT")) {
            pcount = n;
          } else if (key.equals("GCOUNT")) {
            gcount = n;
          } else if (key.equals("NAXIS")) {
            naxis = n;
          } else {
            // A non-numeric n or an n of 1000 or more throws, and the catch below reports it.
            axes[Integer.parseInt(key.substring(5))] = n;
          }
        }
      }
    } catch (Exception e) {
      throw new FileHandlerException("invalid data description in header " + d_headers.size() + " of [" + d_path + "]");
    }
    long elements = 0;
    if (naxis > 0) {
      elements = 1;
      // For random groups (GROUPS = T with NAXIS1 = 0), axis 1 is left out of the product.
      for (int i = (groups && axes[1] == 0) ? 2 : 1; i <= naxis; i++) {
        elements *= axes[i];
      }
    }
    // With BITPIX = -32, NAXIS1 = 100, NAXIS2 = 50, PCOUNT = 0 and GCOUNT = 1, this gives 4 * 1 *
    // (0 + 5000) = 20000 bytes.
    return Math.abs(bitpix) / 8 * gcount * (pcount + elements);
  }
}
