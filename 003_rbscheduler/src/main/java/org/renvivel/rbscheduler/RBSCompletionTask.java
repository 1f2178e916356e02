package org.renvivel.rbscheduler;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/*****************************************************************************************************************************
Task that logs the outcome of reduction blocks that have finished processing (extends ProcessingTask)
******************************************************************************************************************************/

public class RBSCompletionTask
		extends ProcessingTask {
	// Class variables:

	// Class Logger:
	static final Logger logger = Logger.getLogger(RBSCompletionTask.class);
	// Class log name:
	private static final String classLogName = "RBSCompletionTask";

	// Constructor:

	RBSCompletionTask() {
		// Call common constructor with appropriate parameters:
		super(classLogName, 1, 0L);

		// Log method entry:
		final String methodLogName = classLogName + "::" + classLogName + "()";
		logger.trace(methodLogName);
	}

	// Inherited methods from ProcessingTask (in order of Javadocs):

	protected boolean canProcessMessage(final Message message) {
		// Log method entry:
		final String methodLogName = classLogName + "::canProcessMessage()";
		logger.trace(methodLogName);

		// Only message types 6 and above are accepted:
		final boolean acceptMessage = message.getMessageType() >= Message.MSG_NEXT_TYPE;

		// Log method exit:
		logger.debug(methodLogName + (acceptMessage ? " - can process message [" : " - cannot process message [") + message.getMessageTypeString() + "].");
		// Types below 6 are declined. process() relies on every accepted message being an
		// RBSMessage.
		return acceptMessage;
	}

	/**
	 * Logs the final state of each finished reduction block. Messages are only read, never removed
	 * from msgList. An exception on any message stops the loop, so later messages in the list are
	 * not logged.
	 */
	protected void process(final List<Message> msgList)
			throws IllegalStateException {
		// Log method entry:
		final String methodLogName = classLogName + "::process()";
		logger.trace(methodLogName);

		String logMessage = null;

		// Iterate through the list of incoming messages, checking the type of reduction block processing they indicate has
		// completed:
		Iterator<Message> msgIterator = msgList.iterator();
		Message currentMessage = null;
		RBSMessage rbsMessage = null;
		while (msgIterator.hasNext()) {
			currentMessage = msgIterator.next();
			rbsMessage = null;

			if (currentMessage instanceof RBSMessage) {
				rbsMessage = (RBSMessage) currentMessage;
			} else {
				logMessage = methodLogName + " - message of type [" + currentMessage.getMessageTypeString() + "] received;" + " this message type should never reach this task.";
				logger.fatal(logMessage);
				throw new AssertionError(logMessage);
			}

			// Perform processing specific to the reduction block state:
			switch (rbsMessage.getRBState()) {
				// State 1 is the "in progress" mark set by RBReceiverTask. A block in state 0 or 1
				// has not finished and must not reach this task.
				case ReductionBlock.RB_RECEIVED: // fall-through
				case ReductionBlock.RB_IN_PROGRESS:
					logMessage = methodLogName + " - message received containing " + rbsMessage.getMessageIDString() + ", which is in" + " illegal state [" + rbsMessage.getReductionBlock().getRBStateString() + "].";
					logger.fatal(logMessage);
					throw new IllegalStateException(logMessage);
				// States 2 and 3 are failures; they are logged as errors but do not stop the loop.
				case ReductionBlock.RB_INTERNAL_ERROR:
					logger.error(methodLogName + " - " + rbsMessage.getMessageIDString() + " has failed; internal error checking" + " detected a problem.");
					break;
				case ReductionBlock.RB_EXTERNAL_ERROR:
					logger.error(methodLogName + " - " + rbsMessage.getMessageIDString() + " has failed; an external error" + " was detected.");
					break;
				case ReductionBlock.RB_SUCCESSFUL:
					logger.info(methodLogName + " - " + rbsMessage.getMessageIDString() + " has been successfully executed.");
					break;
				// Any state outside 0 to 4 is unknown to this task.
				default:
					logMessage = methodLogName + " - message received containing " + rbsMessage.getMessageIDString() + ", which is in" + " unknown state [" + rbsMessage.getReductionBlock().getRBStateString() + "].";
					logger.fatal(logMessage);
					throw new AssertionError(logMessage);
			}

			// Log completion of the current reduction block:
			logger.info(methodLogName + " - finished with " + rbsMessage.getMessageIDString() + ".");
		}
	}
}
