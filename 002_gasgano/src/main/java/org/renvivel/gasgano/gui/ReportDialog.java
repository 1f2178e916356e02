package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;

/** 
 * Dialog for displaying a waiting message during report generation.
 */
public class ReportDialog extends javax.swing.JDialog 
		implements java.awt.event.ActionListener {
	
	/**
	 * A user label displaying a wait message.
	 */
	private javax.swing.JLabel userLabel;
	/**
	 * The message to display to user.
	 */
	private String userMessage;
	/**
	 * To cancel an action.
	 */
	private javax.swing.JButton cancelButton;
	/**
	 * Whether the action has been interrupted.
	 */
	private boolean interrupted = false;
	/**
	 * The thread on which the task is running.
	 */
	private Thread theThread;
	/**
	 * The report runner.
	 */
	private ReportRunner runner;
	/**
	 * Timer that checks thread every second.
	 */
	private javax.swing.Timer threadCheckTimer; 	
			
	
	/** 
	 * Constructor for displaying wait dialog while doing a report.
	 */
	public ReportDialog(java.awt.Frame parent, String title, String userMessage, 
			boolean modal, ReportRunner runner) {
		
		super(parent, title, modal);
		this.userMessage = userMessage;
		// The thread is created here but started only in run().
		theThread = new Thread(runner);
		this.runner = runner;
	}
	
	/** 
	 * Run method to display message, start (runnable) process,
	 * and deconstruct dialog when process complete.
	 */	
    public void run() {
    	setupDialog();
    	pack();
    	setLocation(400,400);
    	// The task is started before the check timer and before show, so it is already running
    	// when the first check fires.
    	theThread.start();
		threadCheckTimer = new javax.swing.Timer(1000, this);
		threadCheckTimer.start(); 
    	// When the dialog is modal, this blocks the caller until endDialog disposes it, and the
    	// timer keeps firing on the event thread meanwhile.
    	show();
    }		
    
    
    /** 
     * Allow external class to check for interrupted report.
     */
    public boolean cancelSelected() {
    	return interrupted;
	}
	
	/** 
	 * Timer check method; also handles the cancel button.
	 */    
	public void actionPerformed(java.awt.event.ActionEvent e) {
		if (e.getSource() == threadCheckTimer) {
			// The timer is stopped during the join so ticks cannot queue up; each check waits a
			// millisecond at most, so the event thread stays free for the cancel button and repaints.
			threadCheckTimer.stop();
			
			try {
				theThread.join(1);
			}
			catch (InterruptedException exp) {
				// if thread interrupted, then task cancelled, so...
				endDialog();
			}
			if (!theThread.isAlive()) {
				// if thread finished already, then time to...
				endDialog();
			}
			else
				threadCheckTimer.restart();
		}
		else if (e.getSource() == cancelButton) {
			
			// any thread interruptions done in the threaded operation
			try {
				// This only asks the report to stop; the dialog closes once the timer sees that
				// the thread has ended.
				runner.interruptReport();
			}
			catch (SecurityException exp) {
			    // Thread to be stopped not owned by the current 
			    // thread.
			    System.out.println("Security Exception stopping thread.");
			}
			// Set even if interruptReport threw.
			interrupted = true;
		}
	}
	
	/** 
	 * Shut down dialog.
	 */
	private void endDialog() {
		
		setVisible(false);
		dispose();
	}
	
	/**
	 * Set up dialog's contents (buttons and labels).
	 */
    private void setupDialog() {

		userLabel = new javax.swing.JLabel(userMessage);
		cancelButton = new javax.swing.JButton("Cancel");
		cancelButton.addActionListener(this);
		
		getContentPane().add(userLabel, BorderLayout.CENTER);
		
		javax.swing.JLabel animatedHourGlass = 
		    new javax.swing.JLabel(new javax.swing.ImageIcon(ReportDialog.class.getResource("/org/renvivel/gasgano/gui/icons/ib_hourglas.gif")));
		
		getContentPane().add(animatedHourGlass, BorderLayout.WEST);
		
		getContentPane().add(cancelButton, BorderLayout.SOUTH);
		
		
		
	}
}
