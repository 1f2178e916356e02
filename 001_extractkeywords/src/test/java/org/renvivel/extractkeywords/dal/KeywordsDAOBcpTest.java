/*
 * Turns the three cards of a header file into Keyword rows and passes them twice to
 * KeywordsDAOBcp. The DAO runs the command given by the command-line template, and the test then
 * reads the result over JDBC. The H2 database is file-based with AUTO_SERVER, so the external
 * command can open it while this test holds a connection. Three cards (SIMPLE, DATE, COMMENT) and
 * a count of 3 after two inserts show the second insert added nothing.
 */
package org.renvivel.extractkeywords.dal;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.RunScript;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.oca.fits.HDRHandler;
import org.renvivel.oca.fits.TypedHeaderCard;

/**
 * KeywordsDAOBcp runs the bulk-copy command, here the stand-in stubs/bcp, on its row file.
 */
public class KeywordsDAOBcpTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void bulkCopyCommandLoadsTheRowFile() throws Exception {
    // AUTO_SERVER=TRUE lets a second process connect while this connection keeps the database file
    // open.
    String url = "jdbc:h2:" + new File(tmp.getRoot(), "db").getAbsolutePath() + ";AUTO_SERVER=TRUE";
    Connection db = DriverManager.getConnection(url, "sa", "");
    RunScript.execute(db, new InputStreamReader(
        getClass().getResourceAsStream("/org/renvivel/extractkeywords/keywords.sql"), StandardCharsets.UTF_8));
    File hdr = tmp.newFile("a.hdr");
    Files.write(hdr.toPath(), String.join("\n", "SIMPLE  =                    T", "DATE    = '2010-01-02T15:04:05'",
        "COMMENT hello", "END").getBytes(StandardCharsets.ISO_8859_1));
    List<Keyword> keywords = new ArrayList<Keyword>();
    for (TypedHeaderCard card : new HDRHandler(hdr.getPath()).getFITSCards(0)) {
      Keyword kw = Keyword.fromCard(card);
      kw.setDpId("INST.2010-01-02T15:04:05.678");
      kw.setDpPrefix("INST");
      kw.setDpTime(Timestamp.valueOf("2010-01-02 15:04:05.678"));
      // Indexes run 0, 1, 2 in card order.
      kw.setIndex(keywords.size());
      keywords.add(kw);
    }
    // Location of the H2 driver's jar or class directory, passed as CLASSPATH so the external
    // command can load H2.
    String h2 = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    // The template carries $TABLE, $FILE, $SRV, $USER and $PASSWORD. The later arguments give the
    // URL, user, empty password, table and the temporary directory.
    KeywordsDAOBcp dao = new KeywordsDAOBcp("env CLASSPATH=" + h2 + " " + new File("stubs/bcp").getAbsolutePath()
        + " $TABLE in $FILE -c -S $SRV -U $USER -P $PASSWORD", url, "sa", "", "keywords", tmp.getRoot().getPath());

    dao.insert(keywords);
    dao.insert(keywords);

    ResultSet rs = db.createStatement().executeQuery(
        "SELECT COUNT(*), MAX(dp_time), MAX(value_datetime) FROM keywords WHERE dp_id = 'INST.2010-01-02T15:04:05.678'");
    rs.next();
    assertEquals(3, rs.getInt(1));
    // dp_time keeps its milliseconds, while value_datetime comes from the DATE card.
    assertEquals(Timestamp.valueOf("2010-01-02 15:04:05.678"), rs.getTimestamp(2));
    assertEquals(Timestamp.valueOf("2010-01-02 15:04:05"), rs.getTimestamp(3));
    db.close();
  }
}
