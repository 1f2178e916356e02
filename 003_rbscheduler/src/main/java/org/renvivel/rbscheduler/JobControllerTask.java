package org.renvivel.rbscheduler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * This task processes RBSMessages and JobMessages.
 */
public class JobControllerTask extends ProcessingTask
{
    // The class logger.
    final static Logger logger = Logger.getLogger(JobControllerTask.class);

    // The class short name.
    private final static String classLogName = "JobControllerTask";

    // The RBS configuration.
    private final RBSConfiguration configuration;

    // The JobExecutorTask associated to this task.
    private final JobExecutorTask jobExecutor;

    // The ordered list of instrument names.
    private final List<String> instrumentNames;

    // The default instrument name.
    private final String defaultInstrumentName;

    // The total RBs in progress.
    private int numRBsInProgress;

    // The queues (one for each instrument) of pending RBs.
    private final Map<String, List<RBSMessage>> pendingRBListMap;

    // The queues (one for each instrument) of RBs being executed.
    private final Map<String, Queue<RBSMessage>> activeRBQueueMap;

    // The queues (one for each instrument) of jobs (job message hash codes)
    // being executed.
    private final Map<String, Queue<Integer>> activeJobQueueMap;

    // The jobs being executed to reduction block map (the key is a job
    // message hash code, and the value is the corresponding RBSMessage).
    private final Map<Integer, RBSMessage> jobParentRBMap;

    // The queues (one for each RB) of jobs (job message hash codes) being
    // executed on behalf of each RB.
    private final Map<RBSMessage, Queue<Integer>> rbActiveJobQueueMap;

    // The incoming finish message, if any. If this is not null, we're
    // exiting.
    private Message finishMessage;

    /**
     * Creates the Job Controller Task object, which receives
     * RBSMessages and JobMessages.
     * <p>
     * The most important thing done at creation time is for this object to
     * open the Job Executor Task that is associated to this task.
     *
     * @param inConfiguration The RBS configuration.
     *
     * @exception NullPointerException If inConfiguration is null.
     */
    JobControllerTask(RBSConfiguration inConfiguration)
        throws NullPointerException
    {
        super(classLogName, 1, 0L);

        final String methodLogName = classLogName + "::" + classLogName
            + "()";
        logger.trace(methodLogName);

        numRBsInProgress = 0;
        finishMessage = null;
        jobParentRBMap = new HashMap<Integer, RBSMessage>();
        rbActiveJobQueueMap =
            new HashMap<RBSMessage, Queue<Integer>>();

        // Check the configuration.
        if (inConfiguration == null)
        {
            final String message = methodLogName
                + " - configuration must not be null.";
            logger.fatal(message);
            throw new NullPointerException(message);
        }

        configuration = inConfiguration;

        // Read the instrument names from the configuration.
        instrumentNames = inConfiguration.getInstrumentNames();

        // Get the default instrument name.
        defaultInstrumentName =
            inConfiguration
                .getString("rbs.default.instrument.name");

        // Create the JobExecutorTask.
        jobExecutor = new JobExecutorTask(inConfiguration);
        // Jobs finished by the executor come back to this task as type 7 JobMessages, which
        // resolveJobs() handles.
        jobExecutor.setNextTask(this);
        jobExecutor.open();

        // For each instrument...
        final Map<String, List<RBSMessage>> tempPendingRBListMap =
            new HashMap<String, List<RBSMessage>>();
        // ArrayBlockingQueue limits how many elements offer() accepts, while LinkedList accepts
        // every offer. That choice alone sets each limit.
        final Map<String, Queue<RBSMessage>> tempActiveRBQueueMap =
            new HashMap<String, Queue<RBSMessage>>();
        final Map<String, Queue<Integer>> tempActiveJobQueueMap =
            new HashMap<String, Queue<Integer>>();

        // This is used only if parallel RBs are not allowed and in that case
        // all the instruments must share the same Queue, so that if an RB
        // is active, it will block all other RBs for all instruments, no
        // matter what.
        final Queue<RBSMessage> commonActiveRBQueue =
            new ArrayBlockingQueue<RBSMessage>(1);
        RBSInstrumentConfiguration instrumentConfiguration = null;
        for (int i = 0; i < instrumentNames.size(); i++)
        {
            instrumentConfiguration =
                inConfiguration
                    .getInstrumentConfiguration(instrumentNames.get(i));

            // Create the list for pending reduction blocks.
            tempPendingRBListMap.put(instrumentNames.get(i),
                new LinkedList<RBSMessage>());

            // Define a FIFO to manage the active reduction blocks. This
            // depends on whether the system and the instrument allow the
            // parallel execution of RBs.
            if (!configuration
                .getBoolean("rbs.allow.parallel.rbs"))
            {
                // This is the case where the system does not allow the
                // parallel execution of any RBs. So we make sure that only
                // one RB can be worked on at any one time:

                // * The RB Queue is of size 1
                // * All the instruments share the same RB FIFO, to make
                // sure that no RB is worked at the same time.
                // By doing this, we don't allow two RBs to be executed in
                // parallel in the sense that no two RBs can even be in the
                // initialize stage at the same time.
                tempActiveRBQueueMap.put(instrumentNames.get(i),
                    commonActiveRBQueue);
            }
            else
            // Parallel RBs are allowed, so we have to take into account
            // whether this instrument allows parallel RBs.
            if (!instrumentConfiguration
                .getBoolean("rbs.instrument.allow.parallel.rbs"))
            {
                // This is the case where the system allows the parallel
                // execution of RBs, but this specific instrument allows
                // only one RB at a time:
                // * The RB Queue is of size 1
                tempActiveRBQueueMap.put(instrumentNames.get(i),
                    new ArrayBlockingQueue<RBSMessage>(1));
            }
            else
            {
                // The system's default is to allow the parallel execution
                // of RBs, and this specific instrument also allows the
                // parallel execution of its RBs, so we create an
                // unbounded RB Queue.
                tempActiveRBQueueMap.put(instrumentNames.get(i),
                    new LinkedList<RBSMessage>());
            }

            // Define a FIFO to manage the active jobs.
            tempActiveJobQueueMap.put(instrumentNames.get(i),
                new ArrayBlockingQueue<Integer>(instrumentConfiguration
                    .getInteger(
                        "rbs.instrument.effective.maximum.parallel.jobs")
                    .intValue()));
        }

        // Only the instrument keys are frozen here. The queues and lists inside stay mutable and
        // are changed on every process() call.
        pendingRBListMap = Collections.unmodifiableMap(tempPendingRBListMap);
        activeRBQueueMap = Collections.unmodifiableMap(tempActiveRBQueueMap);
        activeJobQueueMap = Collections
            .unmodifiableMap(tempActiveJobQueueMap);
    }

    /**
     * Verifies that this task can accept a message.
     *
     * @param argMessage The message to be tested for acceptance.
     *
     * @return <code>true</code> if the message is a valid one,
     * <code>false</code> otherwise.
     */
    protected boolean canProcessMessage(Message argMessage)
    {
        final String methodLogName = classLogName + "::canProcessMessage()";
        logger.trace(methodLogName);

        // Only RBs in state 1 are accepted. resolveRB() later moves them from state 1 to 4.
        if (((argMessage instanceof RBSMessage) && (argMessage
            .getMessageType() == RBSMessage.REDUCTION_BLOCK)))
        {
            // Only PENDING RBs are accepted.
            final RBSMessage msg = (RBSMessage)argMessage;
            final boolean acceptMessage =
                msg.getRBState() == ReductionBlock.RB_IN_PROGRESS;
            logger.debug(methodLogName
                + (acceptMessage ? " - can" : " - cannot")
                + " process message [" + msg.getMessageIDString() + "].");
            return acceptMessage;
        }
        else if (((argMessage instanceof JobMessage) && (argMessage
            .getMessageType() == JobMessage.REDUCTION_BLOCK_JOB)))
        {
            // Only COMPLETED, FAILED and CANCELLED jobs are accepted.
            final JobMessage msg = (JobMessage)argMessage;
            // These three states must match the cases handled in resolveJobs(). Any other accepted
            // state would reach its AssertionError.
            final boolean acceptMessage =
                ((msg.getJobState() == JobMessage.JOB_CANCELLED))
                    || ((msg.getJobState() == JobMessage.JOB_SUCCESSFUL))
                    || ((msg.getJobState() == JobMessage.JOB_FAILED));
            logger.debug(methodLogName
                + (acceptMessage ? " - can" : " - cannot")
                + " process message [" + msg.getMessageIDString() + "].");
            return acceptMessage;
        }
        else if ((argMessage.getMessageType() == Message.MSG_FINISH))
        {
            logger.debug(methodLogName + " - can process message ["
                + argMessage.getMessageTypeString() + "].");
            return true;
        }
        else
        {
            logger.debug(methodLogName + " - cannot process message ["
                + argMessage.getMessageTypeString() + "].");
            return false;
        }
    }

    /**
     * Processes a list of messages. The received messages can be reduction
     * blocks to be scheduled, notifications of job completions or
     * failures, or a finish message.
     */
    protected void process(List<Message> msgList)
    {
        final String methodLogName = classLogName + "::process()";
        logger.trace(methodLogName);

        final LinkedList<JobMessage> completedJobList =
            placeMessages(msgList);

        // placeMessages() must have emptied msgList, because from here on the same list carries
        // the outgoing messages: resolved RBs, then possibly the finish message.
        if (!msgList.isEmpty())
        {
            final String logMessage =
                methodLogName + " - message list not empty [" + msgList.size()
                    + " elements] after message reception stage.";
            logger.fatal(logMessage);
            throw new AssertionError(logMessage);
        }

        // resolveJobs() runs first so that slots freed by finished jobs and RBs are reused by
        // queueRBs() and queueJobs() in the same call. queueRBs() runs before queueJobs() so newly
        // active RBs receive jobs right away.
        resolveJobs(completedJobList, msgList);

        queueRBs();

        queueJobs();

        // If there are no more RBs to be processed and a finish task
        // message has been received, just send the message to the next
        // task and then close this task.
        if ((numRBsInProgress == 0) && (finishMessage != null))
        {
            logger.info(methodLogName
                + " - no reduction blocks are left to process.");

            // Pass on the finish message, close the JobExecutorTask and
            // then close this task.
            msgList.add(finishMessage);
            // The finish message is cleared so it is passed on only once.
            finishMessage = null;

            // The executor is closed before this task, since this task is its next task.
            jobExecutor.close();

            close();

            logger.debug(methodLogName + " - task closure initiated.");
        }
        else
        {
            logger
                .info(methodLogName + " - " + numRBsInProgress
                    + " reduction block"
                    + ((numRBsInProgress == 1) ? " is" : "s are")
                    + " currently in progress.");
        }
    }

    /**
     * Sorts incoming RBSMessage and JobMessage objects.
     *
     * @param msgList The incoming list of messages.
     *
     * @return The list of incoming completed jobs.
     */
    private LinkedList<JobMessage> placeMessages(List<Message> msgList)
    {
        final String methodLogName = classLogName + "::placeMessages()";
        logger.trace(methodLogName);

        final Iterator<Message> msgIterator = msgList.iterator();
        Message currentMessage = null;
        RBSMessage rbsMessage = null;
        JobMessage jobMessage = null;
        final LinkedList<JobMessage> completedJobList =
            new LinkedList<JobMessage>();

        // Read from the message list and store the relevant RBSMessage and
        // JobMessage objects.
        while (msgIterator.hasNext())
        {
            currentMessage = msgIterator.next();
            rbsMessage = null;
            jobMessage = null;

            // Remove this element from the incoming list.
            msgIterator.remove();

            switch (currentMessage.getMessageType())
            {
                // This is a finish message, it is kept aside and will be
                // passed onto the next task once we're done with our stuff.
                case Message.MSG_FINISH:
                    // The finish message is held back until numRBsInProgress drops to zero in
                    // process().
                    finishMessage = currentMessage;
                    logger
                        .debug(methodLogName
                            + " - this task has been instructed to finish up.");
                    break;

                case RBSMessage.REDUCTION_BLOCK:

                    rbsMessage = (RBSMessage)currentMessage;
                    final String instrumentName = rbsMessage
                        .getReductionBlock().getInstrument();

                    // The finish message has not yet been received.
                    if (finishMessage == null)
                    {
                        // Store the received RB.
                        List<RBSMessage> pendingRBList =
                            pendingRBListMap.get(instrumentName);
                        // An unknown instrument falls back to the default instrument's list.
                        // defaultInstrumentName must itself be one of the configured instruments,
                        // or add() throws NullPointerException. resolveJobs() and resolveRB() use
                        // the same fallback, so the RB's job and RB slots are always looked up
                        // under the same key.
                        if (pendingRBList == null)
                        {
                            pendingRBList =
                                pendingRBListMap.get(defaultInstrumentName);
                        }
                        pendingRBList.add(rbsMessage);
                        // This counter is raised only here and lowered only when resolveJobs()
                        // returns a resolved RB. process() finishes only when it is back to zero.
                        numRBsInProgress++;
                        logger.debug(methodLogName + " - message received"
                            + " containing "
                            + rbsMessage.getMessageIDString()
                            + " for instrument [" + instrumentName + "].");
                    }
                    // A finish message has already been received.
                    else
                    {
                        final String logMessage =
                            methodLogName + " - message received"
                                + " containing "
                                + rbsMessage.getMessageIDString()
                                + ", but this task is finishing up.";
                        logger.fatal(logMessage);
                        // An RB that follows the finish message in the same batch is an error. RBs
                        // placed earlier in the batch are still accepted.
                        throw new AssertionError(logMessage);
                    }
                    break;

                case JobMessage.REDUCTION_BLOCK_JOB:

                    // Store the JobMessage.
                    jobMessage = (JobMessage)currentMessage;
                    completedJobList.add(jobMessage);
                    logger.debug(methodLogName + " - message received"
                        + " containing " + jobMessage.getMessageIDString()
                        + ".");
                    break;

                // We should never end up in this case, since the
                // canProcessMessage() method should return false
                // for messages of other types. If that happens, shut
                // down this system as we are clearly missing
                // something!
                default:
                    final String logMessage =
                        methodLogName + " - cannot process message ["
                            + currentMessage.getMessageTypeString() + "].";
                    logger.fatal(logMessage);
                    throw new AssertionError(logMessage);
            }

        }

        return completedJobList;
    }

    /**
     * This method attempts to queue up as many reduction blocks as
     * possible.
     * <p>
     * The method is particularly careful in its handling of reduction
     * blocks since they may have to be executed serially. The order of
     * execution follows the order of the input reduction block list.
     */
    private void queueRBs()
    {
        final String methodLogName = classLogName + "::queueRBs()";
        logger.trace(methodLogName);

        RBSInstrumentConfiguration instrumentConfiguration = null;
        List<RBSMessage> pendingRBList = null;
        Queue<RBSMessage> activeRBQueue = null;

        // For each instrument, we will try to queue up as many RBs as
        // possible.
        for (int i = 0; i < instrumentNames.size(); i++)
        {
            instrumentConfiguration =
                configuration
                    .getInstrumentConfiguration(instrumentNames.get(i));
            pendingRBList = pendingRBListMap.get(instrumentNames.get(i));
            activeRBQueue = activeRBQueueMap.get(instrumentNames.get(i));

            // Only the head of the pending list is offered, so RBs start in arrival order. A head
            // that does not fit blocks the later RBs of that instrument. With the shared queue,
            // instruments earlier in instrumentNames get the single slot first.
            while ((!pendingRBList.isEmpty())
                && (activeRBQueue.offer(pendingRBList.get(0))))
            {
                logger.info(methodLogName + " - "
                    + pendingRBList.get(0).getMessageIDString()
                    + " queued for execution.");
                // We also need to create a FIFO for each queued RB, since
                // ultimately we need to know all the jobs being worked on
                // for a given RB. By doing this we can tell when the jobs
                // for a given RB have all been executed. Again, the way we
                // handle this list depends on whether the system and the
                // instrument can accomodate the parallel main processing of
                // science data for RBs. If that is so, we create an
                // unbounded FIFO, otherwise we create a FIFO with a size of
                // one (this is to ensure that only one job at a time is
                // being worked on for this RB).
                if (configuration
                    .getBoolean("rbs.allow.parallel.main.jobs")
                    && instrumentConfiguration
                        .getBoolean("rbs.instrument.allow.parallel.main.jobs"))
                {
                    // The per-RB job queue is created as soon as the RB becomes active.
                    // queueJobs() and resolveJobs() look it up without a null check.
                    rbActiveJobQueueMap.put(pendingRBList.get(0),
                        new LinkedList<Integer>());
                }
                else
                {
                    rbActiveJobQueueMap.put(pendingRBList.get(0),
                        new ArrayBlockingQueue<Integer>(1));
                }
                // The head is removed only after its per-RB job queue exists.
                pendingRBList.remove(0);
            }
        }
    }

    /**
     * Attemps to resolve jobs and the related reduction blocks.
     *
     * @param completedJobList The list of completed jobs.
     * @param msgList The list to which the completed reduction blocks are
     * added to.
     */
    private void resolveJobs(LinkedList<JobMessage> completedJobList,
        List<Message> msgList)
    {
        final String methodLogName = classLogName + "::resolveJobs()";
        logger.trace(methodLogName);

        JobMessage jobMessage = null;
        Integer jobHashCode = null;
        RBSMessage rbsMessage = null;
        Queue<Integer> rbActiveJobQueue = null;
        Queue<Integer> activeJobQueue = null;

        while (!completedJobList.isEmpty())
        {
            jobMessage = completedJobList.remove(0);

            // Get the job hashcode.
            jobHashCode = new Integer(jobMessage.hashCode());

            // Keep the RB that this job is associated with.
            rbsMessage = jobParentRBMap.get(jobHashCode);
            rbActiveJobQueue = rbActiveJobQueueMap.get(rbsMessage);
            activeJobQueue =
                activeJobQueueMap.get(rbsMessage.getReductionBlock()
                    .getInstrument());
            if (activeJobQueue == null)
            {
                activeJobQueue = activeJobQueueMap.get(defaultInstrumentName);
            }

            // All three records of the job are dropped before its state is handled. This frees the
            // RB and instrument slots for queueJobs() in this same process() call.
            rbActiveJobQueue.remove(jobHashCode);
            activeJobQueue.remove(jobHashCode);
            jobParentRBMap.remove(jobHashCode);

            switch (jobMessage.getJobState())
            {
                case JobMessage.JOB_CANCELLED:
                    logger
                        .info(methodLogName + " - "
                            + jobMessage.getMessageIDString()
                            + ": cancellation complete.");
                    break;

                case JobMessage.JOB_SUCCESSFUL:
                    logger.info(methodLogName + " - "
                        + jobMessage.getMessageIDString()
                        + " has been successfully executed.");
                    break;

                // On failure the RB is marked 3 (failed). Its pending jobs are cleared and its
                // active jobs are cancelled. The cancelled jobs come back later as state 1
                // messages, and once they drain the RB resolves with state 3 kept.
                case JobMessage.JOB_FAILED:
                    logger.error(methodLogName + " - "
                        + jobMessage.getMessageIDString() + " has failed.");

                    // Set the RB state to FAILED.
                    rbsMessage.getReductionBlock()
                        .setRBState(ReductionBlock.RB_EXTERNAL_ERROR);
                    logger.error(methodLogName + " - "
                        + rbsMessage.getMessageIDString() + " has failed.");

                    // Now cancel all pending and active jobs for this
                    // RB.
                    logger.error(methodLogName
                        + " - cancelling jobs for "
                        + rbsMessage.getMessageIDString() + ".");
                    cancelRBJobs(rbsMessage);
                    break;

                default:
                    final String logMessage =
                        methodLogName + " - cannot process "
                            + jobMessage.getMessageIDString() + ".";
                    logger.fatal(logMessage);
                    throw new AssertionError(logMessage);
            }

            /*
             * Check if this RB is complete.
             * If so, add it to the msgList and decrement numRBsInProgress.
             */
            if (rbActiveJobQueue.isEmpty() && (resolveRB(rbsMessage)))
            {
                msgList.add(rbsMessage);
                numRBsInProgress--;
            }
        }
    }

    /**
     * Cancel all active and pending jobs associated to a particular RB.
     *
     * @param rbsMessage The reduction block which needs to be cancelled.
     */
    private void cancelRBJobs(RBSMessage rbsMessage)
    {
        final String methodLogName = classLogName + "::cancelRBJobs()";
        logger.trace(methodLogName);

        final Queue<Integer> rbActiveJobQueue =
            rbActiveJobQueueMap.get(rbsMessage);
        final Iterator<Integer> jobIterator = rbActiveJobQueue.iterator();

        // First, remove all queued jobs from the JobExecutorTask queue.
        while (jobIterator.hasNext())
        {
            // Active jobs are only asked to be cancelled here, not removed from the queues. They
            // are removed when the executor returns them to resolveJobs().
            jobExecutor.cancelJob(jobIterator.next());
        }

        // Then, clear out all pending jobs.
        for (int i = 0; i < JobMessage.JOB_STAGES; i++)
        {
            rbsMessage.getJobMessages(i).clear();
        }

        logger.debug(methodLogName + " - jobs for "
            + rbsMessage.getMessageIDString() + " cancelled.");
    }

    /**
     * Verifies whether a given RB has successfully completed, and if so,
     * resolves it.
     *
     * @param rbsMessage The reduction block to be resolved.
     *
     * @return <code>true</code> if the RB has been resolved, otherwise
     * <code>false</code>.
     */
    private boolean resolveRB(RBSMessage rbsMessage)
    {
        final String methodLogName = classLogName + "::resolveRB()";
        logger.trace(methodLogName);

        // If any one of this RBs's job lists is not empty, report false and
        // return.
        for (int i = 0; i < JobMessage.JOB_STAGES; i++)
        {
            if (!rbsMessage.getJobMessages(i).isEmpty())
            {
                logger.debug(methodLogName + " - "
                    + rbsMessage.getMessageIDString()
                    + " still has jobs pending for stage ["
                    + JobMessage.getJobStageString(i) + "].");
                return false;
            }
        }

        // All jobs successfully executed.
        if (rbsMessage.getRBState() == ReductionBlock.RB_IN_PROGRESS)
        {
            rbsMessage.getReductionBlock().setRBState(
                ReductionBlock.RB_SUCCESSFUL);
            logger
                .info(methodLogName
                    + " - all jobs have been successfully executed for "
                    + rbsMessage.getMessageIDString() + ".");
        }

        // Remove the current RB from the active list, regardless of
        // whether or not the RB has been completely executed.
        Queue<RBSMessage> activeRBQueue =
            activeRBQueueMap.get(rbsMessage.getReductionBlock()
                .getInstrument());
        if (activeRBQueue == null)
        {
            activeRBQueue = activeRBQueueMap.get(defaultInstrumentName);
        }
        // Removing the RB frees a slot in its instrument's active RB queue, or in the shared
        // queue, so queueRBs() can admit the next pending RB.
        activeRBQueue.remove(rbsMessage);
        rbActiveJobQueueMap.remove(rbsMessage);

        return true;
    }

    /**
     * Attemps to queue jobs for execution, if possible.
     */
    private void queueJobs()
    {
        final String methodLogName = classLogName + "::queueJobs()";
        logger.trace(methodLogName);

        Iterator<RBSMessage> rbIterator = null;
        RBSMessage rbsMessage = null;
        Queue<Integer> rbActiveJobQueue = null;

        // For each instrument...
        for (int i = 0; i < instrumentNames.size(); i++)
        {
            // ...go through all its active reduction blocks.
            rbIterator =
                activeRBQueueMap.get(instrumentNames.get(i)).iterator();
            // queueJobs(String, RBSMessage) never changes the active RB queue, so iterating it
            // here is not disturbed.
            while (rbIterator.hasNext())
            {
                rbsMessage = rbIterator.next();
                rbActiveJobQueue = rbActiveJobQueueMap.get(rbsMessage);

                /*
                 * If
                 * - we don't have any jobs active for the current RB,
                 *   OR
                 * - there are still pending jobs for the current job stage
                 *   of the RB,
                 * THEN
                 * - attempt to queue jobs for this RB.
                 */
                if (((rbActiveJobQueue.isEmpty()) || (!rbsMessage
                    .getJobMessages(rbsMessage.getCurrentJobStage())
                    .isEmpty()))
                    && (queueJobs(instrumentNames.get(i), rbsMessage) == false))
                {
                    // If we can't queue jobs for the current instrument
                    // any further, stop trying and proceed with the next
                    // instrument.
                    break;
                }
            }
        }
    }

    /**
     * Attemps to queue up as many jobs as possible.
     * <p>
     * The method is particularly careful in handling jobs since they may
     * have to be executed serially. The order of execution follows the
     * order of the input job list.
     *
     * @param instrumentName The instrument name.
     * @param rbsMessage The parent RBSMessage object.
     * @return <code>false</code> if the active job queue of the instrument
     * is full, otherwise <code>true</code>.
     */
    private boolean queueJobs(String instrumentName, RBSMessage rbsMessage)
    {
        final String methodLogName = classLogName
            + "::queueJobs(String, RBSMessage)";
        logger.trace(methodLogName);

        // The job is charged to the RB's own instrument, where resolveJobs() frees it.
        final Queue<Integer> activeJobQueue =
            activeJobQueueMap.containsKey(rbsMessage.getReductionBlock().getInstrument())
                ? activeJobQueueMap.get(rbsMessage.getReductionBlock().getInstrument())
                : activeJobQueueMap.get(defaultInstrumentName);
        final Queue<Integer> rbActiveJobQueue =
            rbActiveJobQueueMap.get(rbsMessage);
        List<JobMessage> rbJobList = null;
        JobMessage jobMessage = null;
        Integer jobHashCode = null;

        /*
         * Attempt to queue jobs for each stage in the proper order.
         * So first try to queue jobs for stage N, then N+1, etc.
         * Loop over all stages, then...
         */
        for (int i = 0; i <= JobMessage.RBS_CLEANUP_JOB; i++)
        {
            rbJobList = rbsMessage.getJobMessages(i);

            /*
             * If there are pending jobs for this stage, attempt to queue
             * them, otherwise proceed to the next stage.
             */
            if (!rbJobList.isEmpty())
            {
                /*
                 * Queue jobs for this stage.
                 * Here, we return as soon as we find that we can't queue
                 * additional jobs (either because all the jobs for this
                 * stage have been queued, or we cannot queue additional
                 * jobs because some limit is reached).
                 */
                while (!rbJobList.isEmpty())
                {
                    jobMessage = rbJobList.get(0);
                    // Get the job hashcode.
                    jobHashCode = new Integer(jobMessage.hashCode());

                    /*
                     * The methods we describe below MUST be called in order
                     * and we must make sure that both succeed before
                     * proceeding.
                     * If the first one in the list fails, we are sure that
                     * no action has been taken on the second object.
                     * If the first one succeeds, but the second fails, we
                     * need to rollback it's action.
                     * But if two or more objects are involved here it is
                     * possible that in a rollback attempt one might succeed
                     * while another one fails. So, the point being, we MUST
                     * make sure that the first object can be rolled back at
                     * any cost, otherwise our counters and queues will go
                     * out of wack.
                     */
                    // Check if there is enough room in the rbActiveJobQueue.
                    if (rbActiveJobQueue.offer(jobHashCode))
                    {
                        // Check if there is enough room in the activeJobQueue.
                        if (activeJobQueue.offer(jobHashCode))
                        {
                            logger.info(methodLogName + " - queued "
                                + jobMessage.getMessageIDString() + ".");
                            // Keep the RB that this job is associated with.
                            jobParentRBMap.put(jobHashCode, rbsMessage);
                            // The stage is recorded only once a job is actually queued.
                            // queueJobs() reads it to decide whether the RB needs more work.
                            rbsMessage.setCurrentJobStage(i);
                            rbJobList.remove(0);
                        }
                        else
                        {
                            logger.debug(methodLogName + " - instrument ["
                                + instrumentName
                                + "]: active job queue full.");
                            // We need to make sure that we rollback the
                            // rbActiveJobQueue regardless of what happens.
                            rbActiveJobQueue.remove(jobHashCode);
                            // false tells the caller the instrument's job queue is full, so the
                            // remaining RBs of that instrument are not tried.
                            return false;
                        }
                    }
                    else
                    {
                        logger
                            .debug(methodLogName + " - "
                                + rbsMessage.getMessageIDString()
                                + ": active job queue full.");
                        // Only this RB has hit its own limit. true lets the caller go on to the
                        // instrument's other active RBs.
                        return true;
                    }

                    // The job reaches the executor only after both queue slots and the
                    // jobParentRBMap entry exist. When it comes back, resolveJobs() then finds its
                    // parent RB.
                    jobExecutor.put(jobMessage);
                }
                logger.debug(methodLogName + " - "
                    + rbsMessage.getMessageIDString()
                    + ": all jobs queued for stage ["
                    + JobMessage.getJobStageString(i) + "].");
                return true;
            }
            else
            {
                // Proceed to the next stage.
                continue;
            }
        }

        /*
         * We should not get here, as this means that all job stages were
         * traversed, without finding any pending jobs for any of these
         * stages. The RBSMessage object won't be here if it were not
         * slated to receive more work.
         */
        final String logMessage =
            methodLogName + " - " + rbsMessage.getMessageIDString()
                + " has no jobs to execute for any job stage.";
        logger.fatal(logMessage);
        // This is also reached if an RB becomes active with all five job lists empty. Every RB
        // admitted by queueRBs() must carry at least one pending job.
        throw new AssertionError(logMessage);
    }
}
