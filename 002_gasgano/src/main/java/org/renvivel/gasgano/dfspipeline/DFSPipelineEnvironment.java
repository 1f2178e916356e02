package org.renvivel.gasgano.dfspipeline;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.renvivel.gasgano.properties.PropertyDB;

/**
 * Knows whether Gasgano runs in a DFS pipeline environment and watches the
 * pipeline daemons of this machine: the reduction block scheduler (RBS, the
 * program org.renvivel.rbscheduler.RBScheduler) and the DO. The processes
 * are looked at every few seconds while listeners are registered.
 * <p>
 * The setting PIPELINE_ENVIRONMENT ("true" or "false", default "false") says
 * whether this is a pipeline environment.
 */
public class DFSPipelineEnvironment {

    /** Main class of the reduction block scheduler. */
    public static final String RBS_MAIN_CLASS = "org.renvivel.rbscheduler.RBScheduler";

    /** Milliseconds between two looks at the processes. */
    private static final long POLL_PERIOD = 5000;

    /** Singleton instance. */
    private static DFSPipelineEnvironment instance = null;

    private Vector listeners = new Vector();
    private Timer timer = null;
    private Boolean rbsRunning = null;
    private Boolean doRunning = null;

    private DFSPipelineEnvironment() {
    }

    /**
     * @return the only instance of this class.
     */
    public static synchronized DFSPipelineEnvironment getInstance() {
        if (instance == null) {
            instance = new DFSPipelineEnvironment();
        }
        return instance;
    }

    /**
     * @return true if the setting PIPELINE_ENVIRONMENT is "true".
     */
    public boolean isPipelineEnvironment() {
        return "true".equalsIgnoreCase(PropertyDB.getInstance().getProperty("PIPELINE_ENVIRONMENT"));
    }

    /**
     * @return true if a reduction block scheduler runs on this machine. A
     *         scheduler in named-RB or single-pass mode ends by itself once its
     *         reduction blocks are done; the daemon keeps running.
     */
    public boolean isRBSRunning() {
        return ProcessHandle.allProcesses().anyMatch(p -> {
            String[] args = p.info().arguments().orElse(null);
            if (args != null) {
                for (String arg : args) {
                    if (arg.equals(RBS_MAIN_CLASS)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * @return false: no DO daemon is part of this installation.
     */
    public boolean isDORunning() {
        return false;
    }

    /**
     * Register a listener. It is told the current status at once, and every
     * change afterwards.
     *
     * @param listener the listener to add.
     */
    public synchronized void addDFSPipelineStatusListener(final DFSPipelineStatusListener listener) {
        listeners.addElement(listener);
        if (timer == null) {
            timer = new Timer("DFSPipelineStatus", true);
            timer.schedule(new TimerTask() {
                public void run() {
                    poll();
                }
            }, POLL_PERIOD, POLL_PERIOD);
        }
        final boolean rbs = isRBSRunning();
        final boolean dOr = isDORunning();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                listener.notifyRBSRunning(rbs);
                listener.notifyDORunning(dOr);
            }
        });
    }

    /**
     * Remove a listener; the polling stops with the last one.
     *
     * @param listener the listener to remove.
     */
    public synchronized void removeDFSPipelineStatusListener(DFSPipelineStatusListener listener) {
        listeners.removeElement(listener);
        if (listeners.isEmpty() && timer != null) {
            timer.cancel();
            timer = null;
            rbsRunning = null;
            doRunning = null;
        }
    }

    /**
     * Look at the processes and tell the listeners of each change.
     */
    private void poll() {
        final boolean rbs = isRBSRunning();
        final boolean dOr = isDORunning();
        final boolean rbsChanged;
        final boolean doChanged;
        final Vector current;

        synchronized (this) {
            rbsChanged = (rbsRunning == null || rbsRunning.booleanValue() != rbs);
            doChanged = (doRunning == null || doRunning.booleanValue() != dOr);
            rbsRunning = Boolean.valueOf(rbs);
            doRunning = Boolean.valueOf(dOr);
            current = (Vector) listeners.clone();
        }
        if (rbsChanged || doChanged) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < current.size(); i++) {
                        DFSPipelineStatusListener l = (DFSPipelineStatusListener) current.elementAt(i);
                        if (rbsChanged) l.notifyRBSRunning(rbs);
                        if (doChanged) l.notifyDORunning(dOr);
                    }
                }
            });
        }
    }
}
