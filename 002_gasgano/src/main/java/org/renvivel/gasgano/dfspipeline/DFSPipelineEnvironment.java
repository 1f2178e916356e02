package org.renvivel.gasgano.dfspipeline;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.renvivel.gasgano.properties.PropertyDB;

/**
 * Knows whether Gasgano runs in a DFS pipeline environment and watches the
 * pipeline daemons of this machine: the reduction block scheduler (RBS, the
 * program org.renvivel.rbscheduler.RBScheduler in daemon mode) and the DO. The processes
 * are looked at every few seconds while listeners are registered.
 * <p>
 * The setting PIPELINE_ENVIRONMENT ("true" or "false", default "false") says
 * whether this is a pipeline environment.
 */
public class DFSPipelineEnvironment {

    /** Main class of the reduction block scheduler. */
    public static final String RBS_MAIN_CLASS = "org.renvivel.rbscheduler.RBScheduler";

    /** Scheduler options that choose the single-pass or the named-RB mode. */
    private static final String[] NON_DAEMON_OPTIONS = { "-s", "--single-pass", "-n", "--named-rbs" };

    /** Scheduler options that name its configuration file. */
    private static final String[] CONFIGURATION_OPTIONS = { "-c", "--config" };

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
     * @return true if a reduction block scheduler runs on this machine in
     *         daemon mode.
     */
    public boolean isRBSRunning() {
        Iterator processes = ProcessHandle.allProcesses().iterator();
        while (processes.hasNext()) {
            if (isRBSDaemon((ProcessHandle) processes.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is the process a reduction block scheduler in daemon mode? The scheduler
     * runs as a daemon unless its command line (the options of
     * RBSMetaConfiguration.properties, or Java system properties) or its
     * configuration file chooses the single-pass or the named-RB mode.
     */
    static boolean isRBSDaemon(ProcessHandle p) {
        String[] args = p.info().arguments().orElse(null);
        int main = (args == null) ? -1 : Arrays.asList(args).indexOf(RBS_MAIN_CLASS);

        if (main < 0) {
            return false;
        }
        for (int i = 0; i < main; i++) {
            // Settings given as Java system properties.
            if (args[i].equalsIgnoreCase("-Drbs.single.pass.mode=true")
                || args[i].equalsIgnoreCase("-Drbs.named.rb.mode=true")) {
                return false;
            }
        }
        for (int i = main + 1; i < args.length && !args[i].equals("--"); i++) {
            if (Arrays.asList(NON_DAEMON_OPTIONS).contains(args[i])) {
                return false;
            }
            if (Arrays.asList(CONFIGURATION_OPTIONS).contains(args[i]) && i + 1 < args.length) {
                File file = new File(args[++i]);
                if (!file.isAbsolute()) {
                    // Relative to the scheduler's working directory.
                    file = new File("/proc/" + p.pid() + "/cwd", file.getPath());
                }
                Properties configuration = new Properties();
                try {
                    InputStream in = new FileInputStream(file);
                    try {
                        configuration.load(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    continue;
                }
                if ("true".equalsIgnoreCase(configuration.getProperty("rbs.single.pass.mode", "").trim())
                    || "true".equalsIgnoreCase(configuration.getProperty("rbs.named.rb.mode", "").trim())) {
                    return false;
                }
            }
        }
        return true;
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
        final boolean rbsNow = isRBSRunning();
        final boolean doNow = isDORunning();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                listener.notifyRBSRunning(rbsNow);
                listener.notifyDORunning(doNow);
            }
        });
    }

    /**
     * Look at the processes and tell the listeners of each change.
     */
    private void poll() {
        final boolean rbsNow = isRBSRunning();
        final boolean doNow = isDORunning();
        final boolean rbsChanged;
        final boolean doChanged;
        final Vector current;

        synchronized (this) {
            rbsChanged = (rbsRunning == null || rbsRunning.booleanValue() != rbsNow);
            doChanged = (doRunning == null || doRunning.booleanValue() != doNow);
            rbsRunning = Boolean.valueOf(rbsNow);
            doRunning = Boolean.valueOf(doNow);
            current = (Vector) listeners.clone();
        }
        if (rbsChanged || doChanged) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < current.size(); i++) {
                        DFSPipelineStatusListener l = (DFSPipelineStatusListener) current.elementAt(i);
                        if (rbsChanged) l.notifyRBSRunning(rbsNow);
                        if (doChanged) l.notifyDORunning(doNow);
                    }
                }
            });
        }
    }
}
