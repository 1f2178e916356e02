/*
 * Builds on disk the sample data the main-window tests read. unit and hierarch turn cards into
 * header text, fits joins a primary header and an image extension, and write stores the text. make
 * uses them for four FITS files, a table header, a text note and a reduction block, then writes a
 * three-rule classification table and a properties file that points at the data and the rules.
 * WindowFixture loads the settings file that make returns and adds to it.
 */
package org.renvivel.gasgano;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.renvivel.gasgano.keyword.ClassificationRule;
import org.renvivel.gasgano.keyword.EqKeywordExpr;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordExpression;
import org.renvivel.gasgano.keyword.RuleTable;

/**
 * Writes a small data directory for the main-window tests: FITS files of two
 * programs and observations, a table FITS, a text file and a reduction block,
 * a rule file and a settings file naming them.
 * <code>main(dir)</code> writes the same set for a try by hand.
 */
public class TestData {

    /** A header unit of the given cards, padded to whole FITS blocks. */
    static String unit(String... cards) {
        StringBuilder sb = new StringBuilder();
        for (String card : cards) {
            // %-80s pads a card to 80 characters but never shortens it, so each card must be at
            // most 80 characters long or the block arithmetic below is off.
            sb.append(String.format("%-80s", card));
        }
        sb.append(String.format("%-80s", "END"));
        // A FITS block is 2880 characters, or 36 cards; for example, five cards plus END fill 480
        // characters and get 2400 spaces.
        while (sb.length() % 2880 != 0) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * For example, hierarch("OBS ID", "100") gives the card HIERARCH ESO OBS ID = '100', with the
     * value as a quoted string.
     */
    static String hierarch(String name, String value) {
        return "HIERARCH ESO " + name + " = '" + value + "'";
    }

    /** A FITS file of a program, observation and telescope, with an image extension. */
    static File fits(File dir, String name, String prog, String obs, String tel, String dprType,
                     String proCatg) throws IOException {
        // Twelve cards plus END take 1040 characters, so this header fits in one block. The last
        // character of obs becomes the last digit of DATE-OBS, so observations 100 and 101 get
        // different dates. A null proCatg puts a COMMENT card where PRO CATG would go.
        String[] cards = {
            "SIMPLE  =                    T", "BITPIX  =                    8",
            "NAXIS   =                    0", "EXTEND  =                    T",
            "TELESCOP= '" + tel + "'", "INSTRUME= 'UVES    '",
            "DATE-OBS= '2004-01-1" + obs.charAt(obs.length() - 1) + "'",
            "ARCFILE = '" + name + "'",
            hierarch("OBS PROG ID", prog), hierarch("OBS ID", obs),
            hierarch("DPR TYPE", dprType),
            (proCatg == null) ? "COMMENT raw frame" : hierarch("PRO CATG", proCatg)};
        // NAXIS1 of 10 at BITPIX 8 is 10 bytes of data, and one whole block of spaces stands for
        // them padded to 2880.
        String content = unit(cards)
            + unit("XTENSION= 'IMAGE   '", "BITPIX  =                    8",
                   "NAXIS   =                    1", "NAXIS1  =                   10",
                   "EXTNAME = 'CHIP1   '")
            + new String(new char[2880]).replace('\0', ' ');
        return write(new File(dir, name), content);
    }

    static File write(File f, String content) throws IOException {
        // US-ASCII gives one byte per character, so the lengths counted above are also the file's
        // byte lengths.
        Files.write(f.toPath(), content.getBytes(StandardCharsets.US_ASCII));
        return f;
    }

    /**
     * Writes the data files into dir/data, the rule file and the settings
     * file into dir, and returns the settings file.
     */
    public static File make(File dir) throws IOException {
        File data = new File(dir, "data");
        data.mkdirs();
        // bias1, flat1 and mbias share program 060.A-9001(A); bias1 and mbias also share
        // observation 100, while sci1 is alone in another program.
        fits(data, "bias1.fits", "060.A-9001(A)", "100", "ESO-VLT-U2", "BIAS", null);
        fits(data, "flat1.fits", "060.A-9001(A)", "101", "ESO-VLT-U2", "FLAT", null);
        fits(data, "sci1.fits", "070.B-0002(B)", "200", "ESO-NTT", "OBJECT", null);
        fits(data, "mbias.fits", "060.A-9001(A)", "100", "ESO-VLT-U2", "BIAS", "MASTER_BIAS");
        write(new File(data, "tab1.tfits"), unit(
            "SIMPLE  =                    T", "BITPIX  =                    8",
            "NAXIS   =                    0", "EXTEND  =                    T",
            "TELESCOP= 'ESO-NTT '", hierarch("OBS PROG ID", "070.B-0002(B)"),
            hierarch("OBS ID", "200"), hierarch("PRO CATG", "TABLE")));
        // Shares its base name with sci1.fits, like the text and FITS pair that DFSDataModelTest
        // files together.
        write(new File(data, "sci1.txt"), "notes on the science frame\n");
        // Names the mbias output and, between braces, bias1.fits, both as full paths under the
        // canonical data directory.
        write(new File(data, "mbias.rb"), "recipe: uves_cal_mbias\ninstrument: UVES\n\n\n"
              + data.getCanonicalPath() + "/mbias\n{\n" + data.getCanonicalPath() + "/bias1.fits\n}\n");

        RuleTable rules = new RuleTable(new File(dir, "rules.rul").getPath());
        // Each pair is a DPR TYPE value and the class it gives; the dotted name DPR.TYPE is
        // matched against the HIERARCH ESO DPR TYPE cards written above, as KeywordExpressionTest
        // shows.
        String[][] classes = {{"BIAS", "BIAS"}, {"FLAT", "FLAT"}, {"OBJECT", "SCIENCE"}};
        for (String[] c : classes) {
            ClassificationRule rule = new ClassificationRule();
            rule.setInstrument("UVES");
            rule.setClassification(c[1]);
            rule.setRule(new KeywordExpression(new EqKeywordExpr(new Keyword("DPR.TYPE", null), c[0])));
            rules.addElement(rule);
        }
        // Called after every addElement, so all three rules go into the one file written here.
        rules.writeFile();

        Properties settings = new Properties();
        settings.setProperty("DATA_FILES", data.getPath());
        settings.setProperty("CLASSRULE_FILE", new File(dir, "rules.rul").getPath());
        // Column names are joined with semicolons.
        settings.setProperty("FS_DISPLAY_COLUMNS", "CLASSIFICATION;DPR.TYPE;DATE-OBS");
        settings.setProperty("SHORT_FILENAME", "true");
        settings.setProperty("SHOW_EXTENSIONS", "true");
        File file = new File(dir, "gasgano.properties");
        FileOutputStream out = new FileOutputStream(file);
        settings.store(out, "Gasgano test settings");
        out.close();
        return file;
    }

    /**
     * Takes the target directory as its only argument and prints the path of the settings file.
     */
    public static void main(String[] args) throws IOException {
        System.out.println(make(new File(args[0])));
    }
}
