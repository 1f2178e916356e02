package org.renvivel.gasgano.dfspipeline;

/**
 * Told whether the pipeline daemons run on this machine. The calls arrive on
 * the Swing event thread: at registration, and whenever a status changes.
 */
public interface DFSPipelineStatusListener {

    /**
     * @param running true if the DO daemon runs.
     */
    public void notifyDORunning(boolean running);

    /**
     * @param running true if the reduction block scheduler (RBS) runs.
     */
    public void notifyRBSRunning(boolean running);
}
