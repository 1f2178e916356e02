/*
 * Runs a Report as a Runnable, storing whether generateReport succeeded for reportStatus;
 * interruptReport forwards cancellation, and a null report stays unsuccessful.
 */
package org.renvivel.gasgano.gui;

import org.renvivel.gasgano.tools.Report;

public class ReportRunner implements Runnable {

	Report rep = null;
	
	boolean reportOk = false;
	
	public ReportRunner(Report rep) {
		
		this.rep = rep;
		
	}
	
	public boolean reportStatus() {
		return reportOk;
	}
	
	
	/**
	 * Run method.
	 */
	public void run() {
		if (rep != null)
			reportOk = rep.generateReport();		
	}
	
	
	public void interruptReport() {
		if (rep != null)
			rep.interrupt();
	}

	
	
}
