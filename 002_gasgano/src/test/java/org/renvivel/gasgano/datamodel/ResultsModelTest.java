package org.renvivel.gasgano.datamodel;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.renvivel.gasgano.datamodel.gui.ResultsContainer;

/**
 * The results buffer reader: references, labels, sub-labels and frames by tab
 * indentation; the end of the file inside a label ends it.
 */
public class ResultsModelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void settings() {
        System.setProperty("gasgano.properties", new File(tmp.getRoot(), "none.properties").getPath());
    }

    /** main prints the tree; a line before the first reference belongs to nothing, a blank line to no label. */
    @Test(timeout = 10000)
    public void mainPrintsTheTree() throws Exception {
        File buffer = tmp.newFile("results.txt");
        Files.write(buffer.toPath(), ("pack 66\n[REFERENCES] a\nf0\n\t[L1]\n\tf1\n\n\t[L2]\n\t\t[S1]\n\t\tf2\n"
                                      + "[REFERENCES] b\n\t[L3]\n\t\t[S2]\n\t\tf3").getBytes());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ResultsModel.main(new String[] {buffer.getPath()});
        } finally {
            System.setOut(out);
        }
        assertEquals(buffer.getPath() + "\nFile opened\nReferences: 2\nRef 0\n   f0\n"
                     + "       [L1]\n              f1\n       [L2]\nRef 1\n       [L3]\n",
                     printed.toString().replace(System.lineSeparator(), "\n"));
    }

    /** The last line of the file, a frame of a label, ends the label. */
    @Test(timeout = 10000)
    public void aLabelEndsWithTheFile() throws Exception {
        // The reader ends where the file is no longer ready(), as a FileReader is at its end.
        File buffer = tmp.newFile("results.txt");
        Files.write(buffer.toPath(), "[REFERENCES]\n\t[L]\n\tf1\n".getBytes());
        ResultsModel model = new ResultsModel(new BufferedReader(new FileReader(buffer)));
        ResultsContainer ref = model.getReferenceAt(0);
        assertEquals(0, ref.getFramesCount());
        assertEquals("f1", ref.getLabelAt(0).getFrameAt(0).getId());
    }

    /** A tab-indented line under a reference that is no label is a frame of the reference. */
    @Test(timeout = 10000)
    public void aTabIndentedFrameOfTheReference() throws Exception {
        File buffer = tmp.newFile("results.txt");
        Files.write(buffer.toPath(), "[REFERENCES]\n\tf0\n\t[L]\n\tf1\n".getBytes());
        ResultsContainer ref = new ResultsModel(new BufferedReader(new FileReader(buffer))).getReferenceAt(0);
        assertEquals("f0", ref.getFrameAt(0).getId());
        assertEquals("f1", ref.findLabel("[L]").getFrameAt(0).getId());
    }

    /** A label removed from its container is gone from it. */
    @Test(timeout = 10000)
    public void aRemovedLabelIsGone() throws Exception {
        File buffer = tmp.newFile("results.txt");
        Files.write(buffer.toPath(), "[REFERENCES]\n\t[L]\n\tf1\n".getBytes());
        ResultsContainer ref = new ResultsModel(new BufferedReader(new FileReader(buffer))).getReferenceAt(0);
        ref.removeLabel(ref.getLabelAt(0));
        assertEquals(0, ref.getLabelsCount());
    }

    /**
     * init2: lines before the first reference are skipped, a label may follow another at once,
     * and the file may end among a label's frames.
     */
    @Test(timeout = 10000)
    public void init2ReadsEveryLabel() throws Exception {
        File buffer = tmp.newFile("results.txt");
        Files.write(buffer.toPath(), "pack 66\n[REFERENCES] a\nf0\n[L1]\n[L2]\nf2\n[REFERENCES] b\n[L3]\nf3\n".getBytes());
        ResultsModel model = new ResultsModel();
        model.init2(new BufferedReader(new FileReader(buffer)));
        assertEquals(2, model.getReferenceCount());
        ResultsContainer ref = model.getReferenceAt(0);
        assertEquals(1, ref.getFramesCount());
        assertEquals("f0", ref.getFrameAt(0).getId());
        assertEquals(0, ref.findLabel("[L1]").getFramesCount());
        assertEquals("f2", ref.findLabel("[L2]").getFrameAt(0).getId());
        assertEquals("f3", model.getReferenceAt(1).findLabel("[L3]").getFrameAt(0).getId());
    }
}
