/*
 * Reads the data model's files on a background thread and reports progress in a non-modal dialog.
 * go() starts the thread that calls dataModel.update(), while getCurrent, getProgressMessage and
 * done report how many files have been read out of the total. The finished flag is set in a
 * finally block, so done() turns true even if update throws.
 */
package org.renvivel.gasgano.gui;

import java.awt.Frame;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;

/**
 * Shows the progress while the data model reads its files.
 */
public class DataModelUpdateDialog extends TaskDialog {

    private DFSDataModel dataModel;
    private int lengthOfTask;
    /**
     * Volatile because the reader thread writes it and callers on other threads read it.
     */
    private volatile boolean finished = false;

    public DataModelUpdateDialog(Frame f, DFSDataModel dataModel) {
        super(f, "Reading files", false);
        this.dataModel = dataModel;
        // The total is counted once, here; later changes to the file list do not change it.
        lengthOfTask = dataModel.getFileList().size();
    }

    /**
     * Reads the files in a thread of its own.
     */
    public void go() {
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    dataModel.update();
                } finally {
                    finished = true;
                }
            }
        }, "DataModelUpdate");
        reader.start();
    }

    public int getLengthOfTask() {
        return lengthOfTask;
    }

    public int getCurrent() {
        return dataModel.getFilesRead();
    }

    public String getProgressMessage() {
        return "Reading files: " + dataModel.getFilesRead() + " of " + lengthOfTask + "    ";
    }

    public boolean done() {
        return finished;
    }
}
