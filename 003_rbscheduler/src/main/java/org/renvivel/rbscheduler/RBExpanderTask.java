package org.renvivel.rbscheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.filesystem.Directory;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
* <code>RBExpanderTask</code> is the <code>ProcessingTask</code> responsible
* for expanding the <code>ReductionBlock</code>s into component jobs.
* <p>
* For each <code>RBSMessage</code> in the list handed to <code>process()</code>,
* it sets the working directory, the <code>SOF</code> file and the required
* directories of the internal <code>ReductionBlock</code>.
* Then it uses the <code>RBSConfiguration</code> together with the
* <code>RBSInstrumentConfiguration</code> of the reduction block's instrument
* to create a command line and a working directory for each job.
* <p>
* Each job is turned into a <code>JobMessage</code>, which is added to the
* <code>RBSMessage</code> along with its job type index.
* The number of main jobs is obtained from the <code>RBSInstrumentConfiguration</code>,
* and one <code>JobMessage</code> is created for each of them; the main jobs
* are then added to the <code>RBSMessage</code> as one list.
* @see RBSConfiguration
* @see RBSInstrumentConfiguration
* @see RBSMessage
* @see JobMessage
*/
public class RBExpanderTask extends ProcessingTask
{
    /**
    * Apache log4j Logger for this class.
    */
    static final Logger logger = Logger.getLogger(RBExpanderTask.class);

    /**
    * Name of this class as used in log messages.
    */
    private static final String classLogName = "RBExpanderTask";

    /**
    * Reference to the <code>RBSConfiguration</code> object that describes the
    * overall system setup for the client Reduction Block Scheduler application.
    */
    private final RBSConfiguration configuration;

    /**
    * Prefix put in front of every job command line; empty unless a process
    * wrapper command is configured.
    */
    private final String processWrapperCommand;


    //----- Constructor
    /**
    * Package-private constructor for <code>RBExpanderTask</code> objects.
    * <p>
    * This has been made package-private so that an <code>RBExpanderTask</code> object
    * cannot be instantiated outside of the scheduler package.
    * @param configuration the <code>RBSConfiguration</code> object that defines the
    * overall setup for the client Reduction Block Scheduler application.
    * @exception NullPointerException if <code>configuration</code> has <code>null</code>
    * value.
    */
    RBExpanderTask(RBSConfiguration configuration) throws NullPointerException
    {
        // The message's reduction block is expanded only if the configuration is set, so the null
        // check below runs before any configuration lookup.
        super("RBExpanderTask", 1, 0L);

        String methodLogName = "RBExpanderTask::RBExpanderTask()";
        logger.trace(methodLogName);

        // Failing here gives a named NullPointerException at construction instead of an unnamed
        // one at the first configuration lookup.
        if (configuration == null)
        {
            String message = methodLogName+" - configuration must not be null.";
            logger.fatal(message);
            throw new NullPointerException(message);
        }

        this.configuration = configuration;

        if (configuration.getBoolean("rbs.use.process.wrapper.command"))
        {
            // The trailing space separates the wrapper from the job command it is prefixed to.
            // With the wrapper disabled the prefix is empty, so command lines start directly with
            // the job command.
            processWrapperCommand = configuration.getString("rbs.process.wrapper.command")+" ";
        }
        else
        {
            processWrapperCommand = "";
        }
    }


    //----- Protected methods
    /**
    * This method is described in the overridden method
    * <code>ProcessingTask.canProcessMessage()</code>.
    * @param message the <code>Message</code> object that will be tested.
    * @return <code>true</code> if the <code>message</code> parameter is an
    * <code>RBSMessage</code> with message type 6 and reduction block state 1;
    * <code>false</code> otherwise.
    */
    @Override
    protected boolean canProcessMessage(Message message)
    {
        String methodLogName = "RBExpanderTask::canProcessMessage()";
        logger.trace(methodLogName);

        // The acceptance test is the same as in RBParserTask. A block whose parse failed has state
        // 2 there and is therefore rejected here.
        if ((message instanceof RBSMessage) &&
            (message.getMessageType() == RBSMessage.REDUCTION_BLOCK))
        {
            RBSMessage msg = (RBSMessage) message;

            boolean acceptMessage = (msg.getRBState() == ReductionBlock.RB_IN_PROGRESS);

            logger.debug(methodLogName+
                         ((acceptMessage) ? " - can" : " - cannot")+
                         " process message ["+msg.getMessageIDString()+"].");

            return acceptMessage;
        }
        else
        {
            // Only the type string is logged, because a message that is not an RBSMessage has no
            // message ID to report.
            logger.debug(methodLogName+" - cannot process message ["+message.getMessageTypeString()+"].");
            return false;
        }
    }


    /**
    * This method is described in the overridden method
    * <code>ProcessingTask.process()</code>.
    * @param msgList a <code>List</code> of <code>RBSMessage</code> objects
    * that need expanding into component jobs.
    */
    @Override
    protected void process(List<Message> msgList)
    {
        String methodLogName = "RBExpanderTask::process()";
        logger.trace(methodLogName);

        Iterator<Message> msgIterator = msgList.iterator();
        RBSMessage message = null;
        ReductionBlock reductionBlock = null;
        RBSInstrumentConfiguration instrumentConfiguration = null;

        while (msgIterator.hasNext())
        {
            // The cast relies on every message in the list having passed canProcessMessage().
            // Anything else throws ClassCastException.
            message = (RBSMessage) msgIterator.next();
            reductionBlock = message.getReductionBlock();
            instrumentConfiguration = configuration.getInstrumentConfiguration(reductionBlock.getInstrument());

            logger.debug(methodLogName+" - "+message.getMessageIDString()+
                         " will be expanded according to the ["+
                         instrumentConfiguration.getString("rbs.instrument.name")+
                         "] instrument configuration.");

            // This call must come first. prepareJobs() reads the SOF file and the working
            // directory that finaliseReductionBlock() sets into the block.
            finaliseReductionBlock(reductionBlock, instrumentConfiguration);
            prepareJobs(message, reductionBlock, instrumentConfiguration);

            logger.info(methodLogName+" - "+message.getMessageIDString()+
                        " expanded into component jobs.");
        }
    }


    //----- Private methods
    /**
    * Sets the working directory, the <code>SOF</code> file and the list of
    * required directories into the internal <code>ReductionBlock</code> object
    * of the owner <code>RBSMessage</code>.
    * <p>
    * The working directory and the product directory are always required.
    * <p>
    * If <code>configuration.getBoolean("rbs.use.setup.job.subdirectory")</code>
    * returns <code>true</code>, then a <code>Directory</code> representing the
    * setup job working directory is created from the
    * <code>ReductionBlock</code>'s working directory plus
    * <code>configuration.getString("rbs.setup.job.subdirectory")</code>.
    * <p>
    * If <code>instrumentConfiguration.getBoolean("rbs.instrument.use.opening.job.subdirectory")</code>
    * returns <code>true</code>, then a <code>Directory</code> representing the
    * opening job working directory is created from the
    * <code>ReductionBlock</code>'s working directory plus
    * <code>instrumentConfiguration.getString("rbs.instrument.opening.job.subdirectory")</code>.
    * <p>
    * If <code>instrumentConfiguration.getBoolean("rbs.instrument.use.main.job.subdirectories")</code>
    * returns <code>true</code>, then as many main job directories as are
    * denoted by <code>instrumentConfiguration.getInteger("rbs.instrument.main.jobs.per.rb")</code>
    * are added in the <code>ReductionBlock</code>'s working directory with
    * individual names constructed from <code>instrumentConfiguration.getString("rbs.instrument.main.job.subdirectory.prefix")</code>
    * and the zero-padded sequence counter of the job instance. The first member of
    * this group has counter 1, the next 2, etc.
    * <p>
    * If <code>instrumentConfiguration.getBoolean("rbs.instrument.use.closing.job.subdirectory")</code>
    * returns <code>true</code>, then a <code>Directory</code> representing the
    * closing job working directory is created from the
    * <code>ReductionBlock</code>'s working directory plus
    * <code>instrumentConfiguration.getString("rbs.instrument.closing.job.subdirectory")</code>.
    * <p>
    * If <code>configuration.getBoolean("rbs.use.cleanup.job.subdirectory")</code>
    * returns <code>true</code>, then a <code>Directory</code> representing the
    * cleanup job working directory is created from the
    * <code>ReductionBlock</code>'s working directory plus
    * <code>configuration.getString("rbs.cleanup.job.subdirectory")</code>.
    * <p>
    * The resulting array of <code>Directory</code> objects is then set into the
    * <code>ReductionBlock</code> object.
    * @param reductionBlock the <code>ReductionBlock</code> object internal to
    * the owner <code>RBSMessage</code> object.
    * @param instrumentConfiguration the <code>RBSInstrumentConfiguration</code>
    * object appropriate for the instrument configuration required by the
    * <code>ReductionBlock</code>.
    */
    private void finaliseReductionBlock(ReductionBlock reductionBlock,
                                        RBSInstrumentConfiguration instrumentConfiguration)
    {
        String methodLogName = "RBExpanderTask::finaliseReductionBlock()";
        logger.trace(methodLogName);

        String rbName = reductionBlock.getRBName();
        String rbRootWorkingDirectory = configuration.getString("rbs.rb.root.working.directory");
        // Each block gets its own directory named after the block under the configured root. For
        // example, root "/work" and block "rb1" give "/work/rb1".
        File rbWorkingDirectory = new File(rbRootWorkingDirectory, rbName);

        // The instrument configuration decides whether the working directory must be clean. The
        // block receives that flag together with the path.
        reductionBlock.setWorkingDirectory(rbWorkingDirectory,
                                           instrumentConfiguration.getBoolean("rbs.instrument.require.clean.rb.working.directory"));
        logger.debug(methodLogName+" - reduction block ["+rbName+
                     "] will have working directory ["+rbWorkingDirectory+"].");

        // Set the SOF file location
        File sofFile = new File(rbWorkingDirectory, rbName+configuration.getString("rbs.sof.file.extension"));
        reductionBlock.setSOFFile(sofFile);
        logger.debug(methodLogName+" - reduction block ["+rbName+
                     "] will have SOF file ["+sofFile+"].");


        // Create the list of Directories required
        ArrayList<Directory> requiredDirectoryList = new ArrayList<>();

        // 1 * the working directory
        requiredDirectoryList.add(new Directory(rbWorkingDirectory, "RB working", true, true));

        // 1 * the product directory
        File rbProductDirectory = reductionBlock.getProductDirectory();
        // Only the product directory takes its creation flag from the configuration. Every other
        // entry in this list is built with true, true.
        requiredDirectoryList.add(new Directory(rbProductDirectory, "product", true,
                                                configuration.getBoolean("rbs.create.product.directories")));

        // 0 or 1 setup job working directories
        if (configuration.getBoolean("rbs.use.setup.job.subdirectory"))
        {
            requiredDirectoryList.add(new Directory(new File(rbWorkingDirectory,
                                                             configuration.getString("rbs.setup.job.subdirectory")),
                                                    "setup job working", true, true));
        }

        // 0 or 1 opening job working directories
        if (instrumentConfiguration.getBoolean("rbs.instrument.use.opening.job.subdirectory"))
        {
            requiredDirectoryList.add(new Directory(new File(rbWorkingDirectory,
                                                             instrumentConfiguration.getString("rbs.instrument.opening.job.subdirectory")),
                                                    "opening job working", true, true));
        }

        // 0 or more main job working directories
        if (instrumentConfiguration.getBoolean("rbs.instrument.use.main.job.subdirectories"))
        {
            int mainJobInstances = instrumentConfiguration.getInteger("rbs.instrument.main.jobs.per.rb");
            // The pad width is the digit count of the total. With 12 instances the width is 2, so
            // the names run "01" to "12". With 9 they run "1" to "9".
            int mainJobInstancesStringLength = String.valueOf(mainJobInstances).length();
            String currentJobInstanceString = null;
            String mainJobSubdirectoryPrefix = instrumentConfiguration.getString("rbs.instrument.main.job.subdirectory.prefix");

            // A count of zero or less adds no main job directories here. prepareJobs() then fails
            // when it builds no main jobs.
            for (int i = 1; i <= mainJobInstances; i++)
            {
                currentJobInstanceString = String.format("%0"+mainJobInstancesStringLength+"d", i);
                // The names must match the ones prepareJobs() builds from the same prefix and the
                // same padding, so each job runs in a directory listed here.
                requiredDirectoryList.add(new Directory(new File(rbWorkingDirectory,
                                                                 mainJobSubdirectoryPrefix+currentJobInstanceString),
                                                        "main job ["+currentJobInstanceString+"/"+mainJobInstances+"] working",
                                                        true, true));
            }
        }

        // 0 or 1 closing job working directories
        if (instrumentConfiguration.getBoolean("rbs.instrument.use.closing.job.subdirectory"))
        {
            requiredDirectoryList.add(new Directory(new File(rbWorkingDirectory,
                                                             instrumentConfiguration.getString("rbs.instrument.closing.job.subdirectory")),
                                                    "closing job working", true, true));
        }

        // 0 or 1 cleanup job working directories
        if (configuration.getBoolean("rbs.use.cleanup.job.subdirectory"))
        {
            requiredDirectoryList.add(new Directory(new File(rbWorkingDirectory,
                                                             configuration.getString("rbs.cleanup.job.subdirectory")),
                                                    "cleanup job working", true, true));
        }

        // Convert to the required array
        Directory[] requiredDirectoryArray = requiredDirectoryList.toArray(new Directory[requiredDirectoryList.size()]);

        // The entries keep the order in which they were added: working, product, setup, opening,
        // main jobs, closing, cleanup.
        reductionBlock.setRequiredDirectories(requiredDirectoryArray);
    }


    /**
    * Creates any required corresponding job objects and adds them to the
    * owner <code>RBSMessage</code> object with the correct job type index.
    * @param rbsMessage the owner <code>RBSMessage</code>.
    * @param reductionBlock the <code>ReductionBlock</code> object internal to
    * the owner <code>RBSMessage</code> object.
    * @param instrumentConfiguration the <code>RBSInstrumentConfiguration</code>
    * object appropriate for the instrument configuration required by the
    * <code>ReductionBlock</code>.
    */
    private void prepareJobs(RBSMessage rbsMessage, ReductionBlock reductionBlock,
                             RBSInstrumentConfiguration instrumentConfiguration)
    {
        String methodLogName = "RBExpanderTask::prepareReductionBlockJobs()";
        logger.trace(methodLogName);

        String rbName = reductionBlock.getRBName();
        String sofPath = reductionBlock.getSOFFile().getPath();
        File rbWorkingDirectory = reductionBlock.getWorkingDirectory();

        List<String> recipeParameterList = reductionBlock.getRecipeParameterList();
        String recipeParameterString = "";

        if (!recipeParameterList.isEmpty())
        {
            Iterator<String> recipeParameterListIterator = recipeParameterList.iterator();

            while (recipeParameterListIterator.hasNext())
            {
                // Every parameter is followed by one space. The final trailing space is stripped
                // below, so ["a=1", "b"] becomes "a=1 b". An empty list leaves the string empty.
                recipeParameterString = recipeParameterString+recipeParameterListIterator.next()+" ";
            }

            recipeParameterString = recipeParameterString.substring(0, recipeParameterString.length()-1);
        }

        String commandLine = null;
        File jobWorkingDirectory = null;

        // Construct up the command line values common to all job types
        String[] variableValues = new String[CommandToken.TOKEN_SUBSTITUTION_ARRAY_LENGTH];
        // Slots 0 to 2 are never set here and stay null. Slots 11 and 12 are set again for every
        // job, because the same array is reused across all jobs.
        variableValues[CommandToken.RB_NAME] = rbName;
        variableValues[CommandToken.RECIPE_NAME] = reductionBlock.getRecipe();
        variableValues[CommandToken.RECIPE_PARAMETERS] = recipeParameterString;
        variableValues[CommandToken.INSTRUMENT_NAME] = reductionBlock.getInstrument();
        variableValues[CommandToken.SOF_PATH] = sofPath;
        variableValues[CommandToken.PRODUCT_DIRECTORY] = reductionBlock.getProductDirectory().getPath();
        variableValues[CommandToken.PRODUCT_NAME_PREFIX] = reductionBlock.getProductFilenamePrefix();
        variableValues[CommandToken.RBS_RB_WORKING_DIRECTORY] = rbWorkingDirectory.getPath();

        // Prepare the setup job
        if (configuration.getBoolean("rbs.run.setup.job"))
        {
            if (configuration.getBoolean("rbs.use.setup.job.subdirectory"))
            {
                // This uses the same flag and key as finaliseReductionBlock(), so the job runs in
                // the directory registered as required.
                jobWorkingDirectory = new File(rbWorkingDirectory, configuration.getString("rbs.setup.job.subdirectory"));
            }
            else
            {
                jobWorkingDirectory = rbWorkingDirectory;
            }

            // Build the command line up
            variableValues[CommandToken.RBS_JOB_WORKING_DIRECTORY] = jobWorkingDirectory.getPath();
            // The setup job has no instance number, so slot 12 is cleared.
            variableValues[CommandToken.RBS_JOB_INSTANCE] = null;
            commandLine = processWrapperCommand+CommandToken.getCommandLineString(configuration.getSetupJobCommand(),
                                                                                  variableValues);
            // The job type index is 0 for setup, 1 for opening, 2 for the main job list, 3 for
            // closing and 4 for cleanup. Each index is passed both to the JobMessage and to
            // addJobMessage().
            rbsMessage.addJobMessage(new JobMessage(rbName, JobMessage.RBS_SETUP_JOB,
                                                    jobWorkingDirectory, commandLine,
                                                    configuration.getInteger("rbs.setup.job.timeout")), JobMessage.RBS_SETUP_JOB);
            logger.debug(methodLogName+" - "+rbsMessage.getMessageIDString()+
                         " will have setup job command ["+commandLine+"] with working directory ["+
                         jobWorkingDirectory+"].");
        }

        // Prepare the opening job
        if (instrumentConfiguration.getBoolean("rbs.instrument.run.opening.job"))
        {
            if (instrumentConfiguration.getBoolean("rbs.instrument.use.opening.job.subdirectory"))
            {
                jobWorkingDirectory = new File(rbWorkingDirectory,
                                               instrumentConfiguration.getString("rbs.instrument.opening.job.subdirectory"));
            }
            else
            {
                jobWorkingDirectory = rbWorkingDirectory;
            }

            // Build the command line up
            variableValues[CommandToken.RBS_JOB_WORKING_DIRECTORY] = jobWorkingDirectory.getPath();
            variableValues[CommandToken.RBS_JOB_INSTANCE] = null;
            commandLine = processWrapperCommand+CommandToken.getCommandLineString(instrumentConfiguration.getOpeningJobCommand(),
                                                                                  variableValues);

            // By this point the opening job, if enabled, has been added to the message with index
            // 1.
            rbsMessage.addJobMessage(new JobMessage(rbName, JobMessage.RB_OPENING_JOB,
                                                    jobWorkingDirectory, commandLine,
                                                    instrumentConfiguration.getInteger("rbs.instrument.opening.job.timeout")),
                                                    JobMessage.RB_OPENING_JOB);
            logger.debug(methodLogName+" - "+rbsMessage.getMessageIDString()+
                         " will have opening job command ["+commandLine+"] with working directory ["+
                         jobWorkingDirectory+"].");
        }

        // Prepare the main job(s). The zero-padded sequence number is used in the
        // working directory name and in the command line.
        int mainJobInstances = instrumentConfiguration.getInteger("rbs.instrument.main.jobs.per.rb");
        // This is the same width formula as in finaliseReductionBlock(). Both must stay in step,
        // or the job directories will not match the required ones.
        int mainJobInstancesStringLength = String.valueOf(mainJobInstances).length();
        String currentJobInstanceString = null;
        boolean useMainJobSubdirectories = instrumentConfiguration.getBoolean("rbs.instrument.use.main.job.subdirectories");
        String mainJobSubdirectoryPrefix = instrumentConfiguration.getString("rbs.instrument.main.job.subdirectory.prefix");
        // The integer timeout is widened to long for the JobMessage constructor.
        long mainJobTimeout = instrumentConfiguration.getInteger("rbs.instrument.main.job.timeout");
        List<CommandToken> mainJobCommand = instrumentConfiguration.getMainJobCommand();

        LinkedList<JobMessage> jobMessageList = new LinkedList<JobMessage>();

        for (int i = 1; i <= mainJobInstances; i++)
        {
            currentJobInstanceString = String.format("%0"+mainJobInstancesStringLength+"d", i);

            if (useMainJobSubdirectories)
            {
                jobWorkingDirectory = new File(rbWorkingDirectory, mainJobSubdirectoryPrefix+currentJobInstanceString);
            }
            else
            {
                jobWorkingDirectory = rbWorkingDirectory;
            }

            // Build the command line up
            variableValues[CommandToken.RBS_JOB_WORKING_DIRECTORY] = jobWorkingDirectory.getPath();
            // Only main jobs carry the zero-padded instance string, for example "03" for the third
            // of twelve.
            variableValues[CommandToken.RBS_JOB_INSTANCE] = currentJobInstanceString;
            commandLine = processWrapperCommand+CommandToken.getCommandLineString(mainJobCommand, variableValues);

            // Main jobs use the constructor that takes the instance number, counted from 1, and
            // the total count.
            jobMessageList.add(new JobMessage(reductionBlock.getRBName(), jobWorkingDirectory,
                                              commandLine, mainJobTimeout, i, mainJobInstances));
            logger.debug(methodLogName+" - "+rbsMessage.getMessageIDString()+
                         " will have main job instance ["+currentJobInstanceString+
                         "/"+mainJobInstances+"] command ["+commandLine+
                         "] with working directory ["+jobWorkingDirectory+"].");
        }

        // The list is empty only when the configured count is zero or less.
        if (!jobMessageList.isEmpty())
        {
            // All main jobs are added together as one list under index 2, not one by one.
            rbsMessage.addJobMessages(jobMessageList, JobMessage.RB_MAIN_JOB);
        }
        else
        {
            // There must be at least one main job prepared!
            String logMessage = methodLogName+" - unable to construct any main jobs.";
            logger.fatal(logMessage);
            // This is thrown explicitly, so it happens whether or not assertions are enabled. Any
            // setup and opening jobs have already been added to the message by then.
            throw new AssertionError(logMessage);
        }

        // Prepare the closing job
        if (instrumentConfiguration.getBoolean("rbs.instrument.run.closing.job"))
        {
            if (instrumentConfiguration.getBoolean("rbs.instrument.use.closing.job.subdirectory"))
            {
                jobWorkingDirectory = new File(rbWorkingDirectory,
                                               instrumentConfiguration.getString("rbs.instrument.closing.job.subdirectory"));
            }
            else
            {
                jobWorkingDirectory = rbWorkingDirectory;
            }

            // Build the command line up
            variableValues[CommandToken.RBS_JOB_WORKING_DIRECTORY] = jobWorkingDirectory.getPath();
            // The main job loop left the last instance string in slot 12. It must be cleared here,
            // or the closing command would inherit it.
            variableValues[CommandToken.RBS_JOB_INSTANCE] = null;
            commandLine = processWrapperCommand+CommandToken.getCommandLineString(instrumentConfiguration.getClosingJobCommand(),
                                                                                  variableValues);

            rbsMessage.addJobMessage(new JobMessage(rbName, JobMessage.RB_CLOSING_JOB,
                                                    jobWorkingDirectory, commandLine,
                                                    instrumentConfiguration.getInteger("rbs.instrument.closing.job.timeout")),
                                                    JobMessage.RB_CLOSING_JOB);
            logger.debug(methodLogName+" - "+rbsMessage.getMessageIDString()+
                         " will have closing job command ["+commandLine+"] with working directory ["+
                         jobWorkingDirectory+"].");
        }

        // Prepare the cleanup job
        if (configuration.getBoolean("rbs.run.cleanup.job"))
        {
            if (configuration.getBoolean("rbs.use.cleanup.job.subdirectory"))
            {
                jobWorkingDirectory = new File(rbWorkingDirectory, configuration.getString("rbs.cleanup.job.subdirectory"));
            }
            else
            {
                jobWorkingDirectory = rbWorkingDirectory;
            }

            // Build the command line up
            variableValues[CommandToken.RBS_JOB_WORKING_DIRECTORY] = jobWorkingDirectory.getPath();
            // Slot 12 is cleared for the same reason as for the closing job.
            variableValues[CommandToken.RBS_JOB_INSTANCE] = null;
            commandLine = processWrapperCommand+CommandToken.getCommandLineString(configuration.getCleanupJobCommand(),
                                                                                  variableValues);

            rbsMessage.addJobMessage(new JobMessage(rbName, JobMessage.RBS_CLEANUP_JOB,
                                                    jobWorkingDirectory, commandLine,
                                                    configuration.getInteger("rbs.cleanup.job.timeout")), JobMessage.RBS_CLEANUP_JOB);
            logger.debug(methodLogName+" - "+rbsMessage.getMessageIDString()+
                         " will have cleanup job command ["+commandLine+"] with working directory ["+
                         jobWorkingDirectory+"].");
        }
    }

}
