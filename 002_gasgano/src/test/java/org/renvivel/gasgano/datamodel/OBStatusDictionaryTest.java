package org.renvivel.gasgano.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

import org.h2.tools.RunScript;
import org.junit.Test;

public class OBStatusDictionaryTest {

    @Test
    public void readsTheStatusOfTheProgramsOBs() throws Exception {
        String url = "jdbc:sybase:Tds:mem:obrep2";
        Class.forName("com.sybase.jdbc.SybDriver");
        // The in-memory database lives while this connection is open.
        try (Connection c = DriverManager.getConnection(url, "sa", "pw")) {
            RunScript.execute(c, new InputStreamReader(getClass().getResourceAsStream(
                "/org/renvivel/gasgano/datamodel/database/obrep2.sql")));
            c.createStatement().execute("insert into obs_blocks values "
                + "(200, '080.A-0001(A)', 'C'), (201, '080.A-0001(A)', 'Q'), (300, '081.B-0002(A)', 'S')");

            OBStatusDictionary dic = new OBStatusDictionary();
            Vector programs = new Vector();
            programs.addElement("080.A-0001(A)");
            assertTrue(dic.getErrorMessage(), dic.fillFromDatabase(url, "sa", "pw",
                "obrep2..obs_blocks", "status", "run_id", "ob_id", programs));

            assertEquals(2, dic.size());
            assertEquals("completed", dic.getStatusDescription((String) dic.get("200")));
            assertEquals("Q", dic.get("201"));
            assertNull(dic.getStatusDescription("Q"));
        }
    }
}
