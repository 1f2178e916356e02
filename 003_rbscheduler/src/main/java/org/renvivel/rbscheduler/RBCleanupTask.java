package org.renvivel.rbscheduler;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.misc.SystemCommand;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * RB cleanup task.
 *
 * <h2>Description</h2>
 *
 * <p>RBCleanupTask processes RBSMessages relating to completed RBs (i.e., RBs that have
 * either succeeded or failed), to perform the following clean-up: (1) create a link in the
 * OLAS monitor directory pointing to the RB file (the link is only created if the RB is
 * populated; if it cannot be created, the RB is marked as failed); and (2) if applicable,
 * recursively delete the RB's working directory (only if the concerned instrument's
 * configuration indicates that temporary files should be deleted on RB success or failure,
 * respectively, and the RB is populated).</p>
 *
 * <p>Failure to populate an RB prevents the creation of the OLAS link.</p>
 */
public class RBCleanupTask extends ProcessingTask {
    /** Class-wide logger. */
    final static Logger logger = Logger.getLogger(RBCleanupTask.class);

    /** Class name for log messages. */
    private static final String classLogName = "RBCleanupTask";

    /** RB service configuration. */
    private final RBSConfiguration configuration;

    /** RB root working directory. */
    private final String rbRootWorkingDirectory;

    /** OLAS monitor directory. */
    private final String olasDirectory;

    /** Command used to create a link to an RB in the OLAS monitor directory. */
    private final List<CommandToken> linkCommand;

    /** Timeout for OLAS link command, in seconds. */
    private final long linkTimeout;

    /** Command used to perform recursive deletion of files/directories. */
    private final List<CommandToken> recursiveDeletionCommand;

    /** Timeout for recursive deletion command, in seconds. */
    private final long recursiveDeletionTimeout;

    /** Process wrapper command. */
    private final String processWrapperCommand;

    /** Command used to execute external commands. */
    private final SystemCommand command = new SystemCommand(null, "", 0L, "RBCleanupTask");

    /**
     * Creates an RB cleanup task.
     *
     * @param configuration Reference to an RBSConfiguration instance.
     */
    RBCleanupTask(RBSConfiguration configuration) {
        super("RBCleanupTask", 1, 0L);

        final String methodLogName = classLogName + "::RBCleanupTask()";
        logger.trace(methodLogName);

        // A null configuration is rejected before any field is read from it.
        if (configuration == null) {
            String message = methodLogName + " - configuration must not be null.";
            logger.fatal(message);
            throw new NullPointerException(message);
        }
        this.configuration = configuration;
        rbRootWorkingDirectory = configuration.getString("rbs.rb.root.working.directory");
        olasDirectory = configuration.getString("rbs.olas.directory");
        linkCommand = configuration.getLinkCommand();
        // Both timeouts are in seconds. executeCommand mentions the timeout in its debug log only
        // when it is positive.
        linkTimeout = configuration.getInteger("rbs.link.command.timeout").intValue();
        recursiveDeletionCommand = configuration.getRecursiveDeletionCommand();
        recursiveDeletionTimeout = configuration.getInteger("rbs.recursive.deletion.command.timeout").intValue();
        // A trailing space separates the wrapper from the command it prefixes. When the wrapper is
        // disabled the prefix is empty and the command line is used as built.
        if (configuration.getBoolean("rbs.use.process.wrapper.command"))
            processWrapperCommand = configuration.getString("rbs.process.wrapper.command") + " ";
        else
            processWrapperCommand = "";
    }

    /**
     * Returns true if the message is an RB I/O stream RBSMessage that specifies an RB in a
     * completed state (RB states 2, 3 or 4).
     *
     * @param inputMessage The message to be tested.
     *
     * @return True if the message has type RBSMessage and specifies an RB with a completed
     * state, false otherwise.
     */
    @Override
    protected boolean canProcessMessage(Message inputMessage) {
        final String methodLogName = classLogName + "::canProcessMessage()";
        logger.trace(methodLogName);

        // The instanceof test runs first, so messages of another class are rejected without being
        // cast. Only type 6 is accepted.
        if (!(inputMessage instanceof RBSMessage) || inputMessage.getMessageType() != RBSMessage.REDUCTION_BLOCK) {
            logger.debug(methodLogName + " - cannot process message [" + inputMessage.getMessageTypeString() + "].");
            return false;
        }

        RBSMessage msg = (RBSMessage)inputMessage;
        int rbState = msg.getRBState();
        boolean acceptMessage = (rbState == ReductionBlock.RB_SUCCESSFUL ||
                                 rbState == ReductionBlock.RB_INTERNAL_ERROR ||
                                 rbState == ReductionBlock.RB_EXTERNAL_ERROR);
        logger.debug(methodLogName + (acceptMessage ? " - can" : " - cannot") +
                     " process message [" + msg.getMessageIDString() + "].");

        return acceptMessage;
    }

    /**
     * Creates the OLAS link for each completed RB and, if configured for the RB's
     * instrument, deletes the RB's working directory.
     *
     * @param msgList List containing completed RBSMessages.
     */
    @Override
    protected void process(List<Message> msgList) {
        final String methodLogName = classLogName + "::process()";
        logger.trace(methodLogName);

        Iterator<Message> msgIterator = msgList.iterator();
        RBSMessage message = null;
        ReductionBlock reductionBlock = null;
        RBSInstrumentConfiguration instrumentConfiguration = null;

        while (msgIterator.hasNext()) {
            // This cast relies on canProcessMessage having accepted only RBSMessage instances.
            message = (RBSMessage)msgIterator.next();
            reductionBlock = message.getReductionBlock();
            // An unpopulated RB gets neither the link nor the directory deletion. It is only valid
            // in state 2 or 3. Any other state throws an AssertionError, which also abandons the
            // remaining messages in the list.
            if (!reductionBlock.isPopulated()) {
                if (reductionBlock.getRBState() != ReductionBlock.RB_INTERNAL_ERROR &&
                        reductionBlock.getRBState() != ReductionBlock.RB_EXTERNAL_ERROR) {
                    String logMessage = methodLogName + " - " + message.getMessageIDString() +
                                           " is not populated and has invalid state [" +
                                           reductionBlock.getRBStateString() + "].";
                    logger.fatal(logMessage);
                    throw new AssertionError(logMessage);
                }
                logger.debug(methodLogName + " - " + message.getMessageIDString() +
                             " is not populated; no cleanup is possible.");
                continue;
            }
            // The instrument configuration is looked up per message, after the populated check,
            // because unpopulated RBs never reach the deletion decision.
            instrumentConfiguration =
                configuration.getInstrumentConfiguration(reductionBlock.getInstrument());
            // The link is attempted before the state is examined, because a failed link sets the
            // RB to state 3. The later switch then applies the failure deletion setting instead of
            // the success one.
            if (linkRBForOLAS(reductionBlock))
                logger.info(methodLogName + " - created OLAS link for " + message.getMessageIDString() + ".");
            else {
                logger.error(methodLogName + " - unable to create OLAS link for " + message.getMessageIDString() + ".");
                reductionBlock.setRBState(ReductionBlock.RB_EXTERNAL_ERROR);
                logger.error(methodLogName + " - " + message.getMessageIDString() + " has failed.");
            }
            boolean cleanUpRBWorkingDir = false;
            // States 2 and 3 both read the failure key and state 4 reads the success key.
            // canProcessMessage admits only these three states, and the link failure above can
            // only move an RB to 3, so any other value means an invariant was broken.
            switch (reductionBlock.getRBState()) {
                // failure states
                case ReductionBlock.RB_INTERNAL_ERROR:
                case ReductionBlock.RB_EXTERNAL_ERROR:
                    cleanUpRBWorkingDir = instrumentConfiguration.getBoolean("rbs.instrument.delete.temporary.files.on.rb.failure");
                    break;
                // success state
                case ReductionBlock.RB_SUCCESSFUL:
                    cleanUpRBWorkingDir = instrumentConfiguration.getBoolean("rbs.instrument.delete.temporary.files.on.rb.success");
                    break;
                default:
                    String logMessage = methodLogName + " - message received containing " +
                                           message.getMessageIDString() + ", which is in unknown state [" +
                                           reductionBlock.getRBStateString() + "].";
                    logger.fatal(logMessage);
                    throw new AssertionError(logMessage);
            }
            // A failed deletion is only logged. Unlike a failed link, it leaves the RB state
            // unchanged.
            if (cleanUpRBWorkingDir) {
                if (cleanUpRBWorkingDir(reductionBlock))
                    logger.info(methodLogName + " - working directory cleaned up for " + message.getMessageIDString() + ".");
                else
                    logger.error(methodLogName + " - unable to clean up working directory for " + message.getMessageIDString() + ".");
            }
        }
    }

    /**
     * Links an RB to the OLAS monitoring directory by creating a symbolic link in that
     * directory which points to the RB file.
     *
     * @param reductionBlock RB to be linked.
     *
     * @return true if symbolic link creation successful, false if an error occurs.
     */
    private boolean linkRBForOLAS(ReductionBlock reductionBlock) {
        final String methodLogName = classLogName + "::linkRBForOLAS()";
        logger.trace(methodLogName);

        File rbFile = reductionBlock.getRBFile();
        // The link keeps the RB file's name. For example, an RB file named x.rb gets the link
        // olasDirectory/x.rb.
        File rbFileLink = new File(olasDirectory, rbFile.getName()).getAbsoluteFile();
        File rbWorkingDirectory = reductionBlock.getWorkingDirectory();
        // Unset slots stay null. The link command fills only slot 1 and the deletion command fills
        // only slot 2, matching the variables their CommandToken lists expect.
        String[] variableValues = new String[CommandToken.TOKEN_SUBSTITUTION_ARRAY_LENGTH];
        // source and target are passed together in a single variable
        variableValues[CommandToken.FILESYSTEM_PATH_LIST] = rbFile.getAbsolutePath();
        variableValues[CommandToken.FILESYSTEM_PATH_LIST] += " " + rbFileLink;
        String commandLine = processWrapperCommand +
                             CommandToken.getCommandLineString(linkCommand, variableValues);
        // The link command runs in the RB's working directory, not in the OLAS directory.
        if (executeCommand(commandLine, rbWorkingDirectory, linkTimeout)) {
            logger.info(methodLogName + " - reduction block [" + reductionBlock.getRBName() +
                        "]: created symbolic link [" + rbFileLink + "] " +
                        "pointing to RB file [" + rbFile + "].");
            return true;
        }
        else {
            logger.error(methodLogName + " - reduction block [" + reductionBlock.getRBName() +
                         "]: unable to create symbolic link ["+ rbFileLink + "] " +
                         "pointing to RB file [" + rbFile + "].");
            return false;
        }
    }

    /**
     * Recursively deletes an RB's working directory.
     *
     * @param reductionBlock Target reduction block.
     *
     * @return true if removal is successful, false if an error occurs.
     */
    private boolean cleanUpRBWorkingDir(ReductionBlock reductionBlock) {
        final String methodLogName = classLogName + "::cleanUpRBWorkingDir()";
        logger.trace(methodLogName);

        File rbWorkingDirectory = reductionBlock.getWorkingDirectory();
        String[] variableValues = new String[CommandToken.TOKEN_SUBSTITUTION_ARRAY_LENGTH];
        variableValues[CommandToken.FILESYSTEM_PATH] = rbWorkingDirectory.toString();
        String commandLine = processWrapperCommand +
                             CommandToken.getCommandLineString(recursiveDeletionCommand, variableValues);
        // The deletion command runs with the directory being deleted as its own working directory.
        if (executeCommand(commandLine, rbWorkingDirectory, recursiveDeletionTimeout)) {
            logger.info(methodLogName + " - reduction block [" + reductionBlock.getRBName() +
                        "]: recursively deleted RB working directory [" + rbWorkingDirectory + "].");
            return true;
        }
        else {
            logger.error(methodLogName + " - reduction block [" + reductionBlock.getRBName() +
                         "]: unable to recursively delete RB working directory [" +
                         rbWorkingDirectory + "].");
            return false;
        }
    }

    /**
     * Executes an external command, within an optional timeout, and writes an error message
     * if something goes wrong.
     *
     * @param commandLine The command to be executed.
     *
     * @param workingDirectory The directory in which the command is to be executed.
     *
     * @param timeout Timeout for command execution, in seconds.
     *
     * @return true if execution is successful, false if an error occurs.
     */
    private boolean executeCommand(String commandLine, File workingDirectory, long timeout) {
        final String methodLogName = classLogName + "::executeCommand()";
        logger.trace(methodLogName);

        // The timeout is appended to the log text only when positive. For example, 30 gives "with
        // a 30 second timeout."
        logger.debug(methodLogName + " - preparing to execute command [" + commandLine + "] in working directory [" +
                     workingDirectory + (timeout > 0 ? "] with a " + timeout + " second timeout." : "]."));

        // The single SystemCommand field is reused for every call. Command line, directory and
        // timeout are overwritten before each execute, and the exit status and output read below
        // belong to the most recent execute.
        command.setCommandLine(commandLine);
        command.setWorkingDirectory(workingDirectory);
        command.setTimeout(timeout);
        boolean commandSuccessful = true;
        try {
            command.execute();
        }
        catch (InterruptedException ie) {
            String message = methodLogName + " - illegal interrupt during command execution.";
            logger.fatal(message);
            throw new AssertionError(message);
        }
        catch (IOException ioe) {
            logger.error(methodLogName + " - I/O error [" + ioe.getMessage() + "] " +
                         "whilst attempting to execute command.");
            commandSuccessful = false;
        }
        catch (TimeoutException te) {
            logger.error(methodLogName + " - command timeout exceeded after " + timeout +
                         (timeout == 1 ? " second." : " seconds.") + " Command terminated.");
            commandSuccessful = false;
        }
        // The exit status is consulted only when execute threw nothing. A nonzero status still
        // counts as failure.
        if (commandSuccessful) {
            if (command.getExitStatus() == 0)
                logger.debug(methodLogName + " - command successfully executed.");
            else {
                logger.error(methodLogName + " - command failed with exit status [" +
                             command.getExitStatus() + "].");
                commandSuccessful = false;
            }
        }

        // On any failure the command line, directory, standard output and standard error are
        // logged line by line, so the cause shows up in the log.
        if (!commandSuccessful) {
            logger.error(methodLogName + " - execution failed for command line [" + commandLine + "] " +
                         "in working directory [" + workingDirectory + "].");
            String[] splitOutput = command.getStandardOutputString().split("\n");
            if (splitOutput.length > 0) {
                logger.error(methodLogName + " - standard output: ");
                for (int i = 0; i < splitOutput.length; i++)
                    logger.error(methodLogName + " -     " + splitOutput[i]);
                logger.error(methodLogName + " - end standard output.");
            }
            else
                logger.error(methodLogName + " - no standard output.");
            splitOutput = command.getStandardErrorString().split("\n");
            if (splitOutput.length > 0) {
                logger.error(methodLogName + " - standard error output: ");
                for (int i = 0; i < splitOutput.length; i++)
                    logger.error(methodLogName + " -     " + splitOutput[i]);
                logger.error(methodLogName + " - end standard error output.");
            }
            else
                logger.error(methodLogName + " - no standard error output.");
        }

        return commandSuccessful;
    }
}
