package org.renvivel.rbscheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.filesystem.FileExtensionFilter;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/*****************************************************************************************************************************
Task that receives new reduction blocks and sends them on for processing (extends ProcessingTask)
******************************************************************************************************************************/

public class RBReceiverTask
		extends ProcessingTask {
	// Class variables:

	// Class Logger:
	static final Logger logger = Logger.getLogger(RBReceiverTask.class);
	// Class log name:
	private static final String classLogName = "RBReceiverTask";

	// Instance variables:
	// Reference to RBS configuration object:
	private final RBSConfiguration configuration;
	// Temporary field holding required configuration setting:
	private final boolean daemonMode;
	// Temporary fields holding required configuration settings:
	private final File rbDirectory;
	/**
	 * Seconds between directory polls in daemon mode. process() multiplies it by 1000 to get
	 * milliseconds, so 30 puts the next poll 30000 ms after the current one starts.
	 */
	private final int pollingInterval;
	private final FileExtensionFilter rbFileExtensionFilter;

	// Time at or after which the reduction block directory should be checked:
	private final Date nextPollingTime;
	// Simple date format used for debug output:
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

	// Constructor:

	RBReceiverTask(final RBSConfiguration configuration)
			throws NullPointerException {
		// Call common constructor with appropriate parameters:
		super(classLogName, 1,
				configuration.getBoolean("rbs.daemon.mode").booleanValue() ? configuration.getInteger("rbs.rb.directory.polling.interval").intValue() : 1);

		// Log method entry:
		final String methodLogName = classLogName + "::" + classLogName + "()";
		logger.trace(methodLogName);

		// Cache reference to RBS configuration:
		this.configuration = configuration;

		// Cache frequently accessed configuration settings:
		this.daemonMode = configuration.getBoolean("rbs.daemon.mode").booleanValue();
		this.rbDirectory = new File(configuration.getString("rbs.rb.directory"));
		this.pollingInterval = configuration.getInteger("rbs.rb.directory.polling.interval").intValue();
		this.rbFileExtensionFilter = new FileExtensionFilter(configuration.getString("rbs.rb.received.file.extension"));

		// Allocate next polling time (initialise to now):
		this.nextPollingTime = new Date();
	}

	// Inherited methods from ProcessingTask (in order of Javadocs):

	protected boolean canProcessMessage(final Message message) {
		// Log method entry:
		final String methodLogName = classLogName + "::canProcessMessage()";
		logger.trace(methodLogName);

		// This task does not consume any messages:
		final boolean acceptMessage = false;

		// Log method exit:
		logger.debug(methodLogName + " - cannot process message [" + message.getMessageTypeString() + "].");
		// Always false, so no incoming message is ever handed to process(). This is why process()
		// treats a non-empty list as fatal.
		return acceptMessage;
	}

	// In daemon mode this method polls the reduction block directory whenever the polling interval has elapsed. In the
	// other modes it collects the reduction blocks once, sends MSG_FINISH and closes the task.
	protected void process(final List<Message> msgList) {
		// Log method entry:
		final String methodLogName = classLogName + "::process()";
		logger.trace(methodLogName);

		// This method only handles RBSMessages and so the message list should be empty at invocation:
		if (!msgList.isEmpty()) {
			final String logMessage = methodLogName + " - message list not empty [" + msgList.size() + " elements]" + " at start of method.";
			logger.fatal(logMessage);
			throw new AssertionError(logMessage);
		}

		// Variable to hold the reduction blocks:
		File[] rbArray = null;

		// Modes are tested in this order: daemon mode wins over single-pass mode, which wins over
		// named-RB mode. nextPollingTime starts at construction time, so the first daemon call
		// polls at once.
		if (this.daemonMode) {
			// Daemon mode - only check the reduction block incoming directory if the polling time has elapsed:
			if (System.currentTimeMillis() < this.nextPollingTime.getTime()) {
				logger.debug(methodLogName + " - nothing to do yet.");
				// Returning here adds nothing to msgList, so no messages go out between polls.
				return;
			}

			// Enough time has passed since the last polling of the reduction block directory. Update the next polling
			// time as the current polling is about to begin:
			this.nextPollingTime.setTime(System.currentTimeMillis() + this.pollingInterval * 1000);
			// pollingInterval * 1000 is evaluated as int before it is added to the long time,
			// which holds intervals up to 2147483 seconds. The next time is measured from when
			// this poll starts, not from when it ends.
			logger.debug(methodLogName + " - next polling time: " + this.dateFormat.format(this.nextPollingTime) + ".");

			// Get new reduction blocks:
			rbArray = getNewReductionBlocks();
		} else if (this.configuration.getBoolean("rbs.single.pass.mode")) {
			// Single-pass anonymous-RB mode - check the reduction block incoming directory once and then exit:

			// Just go and get the new reduction blocks:
			rbArray = getNewReductionBlocks();
		} else if (this.configuration.getBoolean("rbs.named.rb.mode")) {
			// Single-pass named-RB mode - use the specified filenames and then exit:

			// Get the specified filenames from the configuration:
			final String[] filenames = this.configuration.getRemainingCommandLineArguments();

			// Create the reduction block list and initialise a variable to hold the file:
			final LinkedList<File> rbList = new LinkedList<File>();
			File currentFile = null;

			// Loop through the filenames and add them to the list if appropriate:
			for (int i = 0; i < filenames.length; i++) {
				// Only the name is checked here, before any File is built. Names with the wrong
				// extension are logged and skipped.
				if (this.rbFileExtensionFilter.accept(null, filenames[i])) {
					currentFile = new File(filenames[i]);
					// isFile is tested before exists, so a directory is reported as not a file
					// rather than as missing. Each rejected name is logged and skipped, and the
					// remaining names are still handled.
					if (FileSystemOperations.isFile(currentFile)) {
						rbList.add(currentFile);
					} else if (FileSystemOperations.exists(currentFile)) {
						logger.error(methodLogName + " - [" + currentFile + "] is not a file.");
					} else {
						logger.error(methodLogName + " - file [" + currentFile + "] does not exist.");
					}
				} else {
					logger.error(methodLogName + " - file [" + filenames[i] + "] does not have the correct extension [" + this.rbFileExtensionFilter.getFileExtension() + "]" + " to be a reduction block - ignoring it.");
				}
			}

			// Copy the list to an array:
			rbArray = rbList.toArray(new File[rbList.size()]);
		} else {
			// Borked
			final String message = methodLogName + " - RBS mode not recognised.";
			// None of the three mode flags is set, which this task treats as unrecoverable.
			logger.fatal(message);
			throw new AssertionError(message);
		}

		// Variable to hold the current reduction block:
		ReductionBlock currentRB = null;
		// The message is built before the state change so that its ID string is available for the
		// failure log below.
		RBSMessage currentMessage = null;
		int acceptedRBs = 0;

		// Loop through the array of new reduction blocks:
		for (int i = 0; i < rbArray.length; i++) {
			// Instantiate a reduction block object using the current file:
			currentRB = new ReductionBlock(rbArray[i]);

			// Instantiate a message to contain the reduction block:
			currentMessage = new RBSMessage(currentRB);

			// State 1 marks the reduction block as "in progress":
			if (currentRB.setRBState(ReductionBlock.RB_IN_PROGRESS)) {
				// Successfully marked the reduction block as "in progress":

				msgList.add(currentMessage);
				// Only blocks that took state 1 are counted and queued; the others stay out of
				// msgList.
				++acceptedRBs;

				logger.info(methodLogName + " - accepted " + currentMessage.getMessageIDString() + " for processing.");
			} else {
				// Unable to mark the reduction block as "in progress":

				logger.error(methodLogName + " - could not mark " + currentMessage.getMessageIDString() + " as being in progress - ignoring it.");
			}
		}

		// Check if no reduction blocks were accepted for processing:
		if (acceptedRBs == 0) {
			// Report on the number of reduction blocks accepted for processing:
			if (this.daemonMode) {
				// An empty poll is routine in daemon mode, so it is logged at debug rather than
				// info.
				logger.debug(methodLogName + " - no reduction blocks accepted for processing.");
			} else {
				logger.info(methodLogName + " - no reduction blocks accepted for processing.");
			}
		} else {
			// Report on the number of reduction blocks accepted for processing:
			logger.info(methodLogName + " - " + acceptedRBs + " reduction block" + (acceptedRBs == 1 ? "" : "s") + " accepted for processing.");
		}

		// MSG_FINISH is added after all block messages, so it follows them in msgList. It is sent
		// even when no block was accepted.
		if (!this.daemonMode) {
			// Non-daemon mode - finish now:
			msgList.add(new Message(Message.MSG_FINISH));
			logger.debug(methodLogName + " - MSG_FINISH sent.");
			close();
			logger.debug(methodLogName + " - task closure initiated.");
		}
	}

	// Private methods (in order of coding):

	private File[] getNewReductionBlocks() {
		// Log method entry:
		final String methodLogName = classLogName + "::getNewReductionBlocks()";
		logger.trace(methodLogName);

		// Get the list of files in the reduction block incoming directory:
		File[] rbArray = this.rbDirectory.listFiles(this.rbFileExtensionFilter);

		// Check whether the reduction block incoming directory files were listed successfully:
		if (rbArray == null) {
			// Unable to list the files:

			logger.error(methodLogName + " - unable to list files in reduction block directory [" + this.rbDirectory + "].");

			// Initialise the array of reduction block files to be empty:
			rbArray = new File[0];
		}

		// Instantiate the reduction block list that will contain only files:
		final LinkedList<File> rbList = new LinkedList<File>();

		// Loop through the listed reduction block directory files:
		for (int i = 0; i < rbArray.length; i++) {
			// Check if the current file object represents a file:
			if (FileSystemOperations.isFile(rbArray[i])) {
				// Yes - the current file object represents a file:

				// Retain it:
				logger.debug(methodLogName + " - retaining file [" + rbArray[i] + "].");
				// listFiles gives no guaranteed order, so blocks are queued in whatever order the
				// platform lists them.
				rbList.add(rbArray[i]);
			} else { // No - the current file object does not represent a file:
				// Discard it:
				logger.debug(methodLogName + " - ignoring non-file [" + rbArray[i] + "].");
			}
		}

		// Copy the list to an array:
		rbArray = rbList.toArray(new File[rbList.size()]);

		// Log method exit:
		logger.debug(methodLogName + " - " + rbArray.length + " reduction block" + (rbArray.length == 1 ? "" : "s") + " found.");
		// Never null: a listing failure yields an empty array, so callers can loop over the result
		// directly.
		return rbArray;
	}
}
