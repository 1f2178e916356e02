package org.renvivel.gasgano.viewers;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExternalViewerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsTheViewerCommandWithTheFiles() throws Exception {
        File out = new File(tmp.getRoot(), "args");
        File script = tmp.newFile("viewer.sh");
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$@\" > " + out + ".part && mv "
                                      + out + ".part " + out + "\n").getBytes());
        script.setExecutable(true);

        String type = (String) ExternalViewerFactory.getInstance().getViewerTypes().elementAt(0);
        ExternalViewer viewer = ExternalViewerFactory.getInstance().getExternalViewer(type);
        viewer.setCommand(script.getPath() + " -cube");
        Vector files = new Vector();
        files.addElement("/data/a.fits ");
        files.addElement("/data/b.fits ");
        viewer.displayFiles(files);

        for (int i = 0; i < 100 && !out.exists(); i++) {
            Thread.sleep(50);
        }
        assertEquals("-cube /data/a.fits /data/b.fits\n", new String(Files.readAllBytes(out.toPath())));
    }
}
