/*
 * Runs DB mode twice against an in-memory H2 database created from keywords.sql, then counts the
 * product's rows. The header has five cards, not counting the END lines: SIMPLE, ARCFILE, the
 * HIERARCH card, XTENSION and EXTNAME. Deleting EXTNAME leaves 4 rows. A count of 4 after the
 * second run shows the product was skipped rather than stored again.
 */
package org.renvivel.extractkeywords;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.h2.tools.RunScript;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DB mode stores one row per card in the keyword table, and skips stored products.
 */
public class DBModeTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void storesRowsAndSkipsStoredProducts() throws Exception {
    // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so each run
    // sees the same table.
    String url = "jdbc:h2:mem:ekdb;DB_CLOSE_DELAY=-1";
    Connection db = DriverManager.getConnection(url, "sa", "");
    RunScript.execute(db, new InputStreamReader(
        getClass().getResourceAsStream("/org/renvivel/extractkeywords/keywords.sql"), StandardCharsets.UTF_8));
    File in = tmp.newFolder("in");
    Files.write(new File(in, "c.hdr").toPath(), String.join("\n", "SIMPLE  =                    T",
        "ARCFILE = 'INST.2010-01-04T02:00:00.000.fits'", "HIERARCH ESO DET DIT = 12345.1234567890123456789",
        "END", "XTENSION= 'BINTABLE'", "EXTNAME = 'TAB'", "END").getBytes(StandardCharsets.ISO_8859_1));
    File config = FileModeTest.config(tmp.getRoot(), "ek.output.mode=DB", "ek.input.file=" + in,
        "ek.database.url=" + url, "ek.database.username=sa", "ek.database.table=keywords");

    FileModeTest.run(config);
    // If the second run re-inserted the product, the count would be 5 instead of 4.
    db.createStatement().execute("DELETE FROM keywords WHERE name = 'EXTNAME'");
    FileModeTest.run(config);

    ResultSet rs = db.createStatement().executeQuery(
        "SELECT COUNT(*), MAX(value_numeric), MAX(extension_index) FROM keywords WHERE dp_id = 'INST.2010-01-04T02:00:00.000'");
    rs.next();
    assertEquals(4, rs.getInt(1));
    // Same numeric text that FILE mode writes for this value, so the numeric column does not keep
    // all 19 decimals.
    assertEquals("12345.123456789011000", rs.getBigDecimal(2).toPlainString());
    // The XTENSION unit is extension 1.
    assertEquals(1, rs.getInt(3));
    db.close();
  }
}
