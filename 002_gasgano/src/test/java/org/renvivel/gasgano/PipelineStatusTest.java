package org.renvivel.gasgano;

import static org.junit.Assert.assertEquals;
import static org.renvivel.gasgano.GasganoDisplayTest.find;
import static org.renvivel.gasgano.GasganoDisplayTest.onEdt;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.gasgano.dfspipeline.DFSPipelineEnvironment;

/**
 * In a pipeline environment the main window's RBS label is blue while
 * RBScheduler runs in daemon mode, and follows it when it stops.
 */
public class PipelineStatusTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The label's colour once it is the expected one, or after 30 s (the status is polled every 5 s). */
    static Color until(JLabel label, Color expected) throws Exception {
        Color c = null;
        for (int i = 0; i < 300 && !expected.equals(c); i++) {
            Thread.sleep(100);
            c = onEdt(() -> label.getForeground());
        }
        return c;
    }

    @Test
    public void rbsLabelFollowsTheScheduler() throws Exception {
        File root = tmp.getRoot();
        for (String d : new String[] {"rbs", "instruments", "work", "olas"}) new File(root, d).mkdir();
        File config = new File(root, "rbs.properties");
        Files.write(config.toPath(), Arrays.asList("rbs.rb.directory=" + root + "/rbs",
            "rbs.instrument.directory=" + root + "/instruments", "rbs.rb.root.working.directory=" + root + "/work",
            "rbs.olas.directory=" + root + "/olas", "rbs.default.instrument.name=INSTA"));
        Files.write(new File(root, "instruments/INSTA.properties").toPath(),
            Arrays.asList("rbs.instrument.name=INSTA", "rbs.instrument.main.job.command=true"));

        GasganoDisplay window = new WindowFixture(root, "PIPELINE_ENVIRONMENT=true").window;
        JLabel rbs = onEdt(() -> {
            for (JLabel l : find(window, JLabel.class)) if (l.getText().equals("RBS")) return l;
            return null;
        });

        Process scheduler = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), DFSPipelineEnvironment.RBS_MAIN_CLASS, "-c", config.getPath())
            .directory(root).redirectErrorStream(true).redirectOutput(new File(root, "rbs.log")).start();
        try {
            assertEquals(Color.blue, until(rbs, Color.blue));
        } finally {
            scheduler.destroy();
            scheduler.waitFor();
        }
        // Another scheduler may run on this machine: the label follows the status seen.
        Color expected = DFSPipelineEnvironment.getInstance().isRBSRunning() ? Color.blue : Color.white;
        assertEquals(expected, until(rbs, expected));
    }
}
