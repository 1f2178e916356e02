package org.renvivel.gasgano.datamodel;

/**
 * Where a frame is filed in the data model: its program, observation and telescope.
 */
public class FrameInfo {

    public String programId = null;
    public String obsId = null;
    public String telescopeId = null;

    public FrameInfo() {
    }
}
