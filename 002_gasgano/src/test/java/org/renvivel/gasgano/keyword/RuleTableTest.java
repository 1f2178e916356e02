package org.renvivel.gasgano.keyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rule lister, and rule tables written when the keyword classes lived in
 * the package above.
 */
public class RuleTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String writeTable() throws Exception {
        String path = new File(tmp.getRoot(), "rules.rul").getPath();
        RuleTable table = new RuleTable(path);
        ClassificationRule rule = new ClassificationRule();
        rule.setInstrument("UVES");
        rule.setClassification("BIAS");
        rule.setRule(new KeywordExpression(new EqKeywordExpr(new Keyword("DPR.TYPE", null), "BIAS")));
        table.addElement(rule);
        table.writeFile();
        return path;
    }

    @Test
    public void mainListsTheRulesOfATable() throws Exception {
        String path = writeTable();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            RuleTable.main(new String[] {path});
        } finally {
            System.setOut(stdout);
        }
        assertEquals("UVES           BIAS                (DPR.TYPE = \"BIAS\")",
                     out.toString().trim());
    }

    @Test
    public void aTableWithTheOldPackageNamesStillLoads() throws Exception {
        File file = new File(writeTable());
        byte[] old = rename(Files.readAllBytes(file.toPath()), "org.renvivel.gasgano.keyword.",
                            "org.renvivel.gasgano.");
        old = rename(old, "Lorg/renvivel/gasgano/keyword/", "Lorg/renvivel/gasgano/");
        Files.write(file.toPath(), old);

        RuleTable table = RuleTable.readFileEx(file.getPath());
        assertEquals(1, table.getRowCount());
        KeywordBlock header = new KeywordBlock();
        header.addKeyword(new Keyword("INSTRUME", "'UVES'"));
        header.addKeyword(new Keyword("HIERARCH ESO DPR TYPE", "'BIAS'"));
        assertTrue(table.elementAt(0).match(header));
    }

    /**
     * Replace a prefix in every length-prefixed string of a serialised stream
     * (class names and field types), fixing the length.
     */
    private static byte[] rename(byte[] in, String from, String to) {
        byte[] f = from.getBytes(StandardCharsets.UTF_8);
        byte[] t = to.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            if (i + 2 + f.length <= in.length && startsWith(in, i + 2, f)) {
                int len = ((in[i] & 0xff) << 8) | (in[i + 1] & 0xff);
                int newLen = len - f.length + t.length;
                out.write(newLen >> 8);
                out.write(newLen & 0xff);
                out.write(t, 0, t.length);
                i += 2 + f.length;
            } else {
                out.write(in[i++]);
            }
        }
        return out.toByteArray();
    }

    private static boolean startsWith(byte[] in, int at, byte[] prefix) {
        for (int j = 0; j < prefix.length; j++) {
            if (in[at + j] != prefix[j]) {
                return false;
            }
        }
        return true;
    }
}
