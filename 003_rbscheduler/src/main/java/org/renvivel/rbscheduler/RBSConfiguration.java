package org.renvivel.rbscheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.filesystem.Directory;
import org.renvivel.util.filesystem.FileSystemOperations;

/**
 *
 * RBS primary configuration.
 *
 */
class RBSConfiguration extends Configuration {
    /**
     * Class for logging, using the log4j.
     */
    static final Logger logger = Logger.getLogger(RBSConfiguration.class);

    /**
     * Name of this class, used to prefix logging statements.
     */
    private static final String classLogName = "RBSConfiguration";

    /**
     * Path to the meta-configuration resource file for this class.
     */
    private final static String META_CONFIGURATION_PATH = "org/renvivel/rbscheduler/RBSMetaConfiguration.properties";

    /**
     * Fixed template file names. As relative names, the files are written to the current working
     * directory.
     */
    private final static String PRIMARY_TEMPLATE_CONFIGURATION_FILENAME = "RBSConfiguration.properties";
    private final static String INSTRUMENT_TEMPLATE_CONFIGURATION_FILENAME = "RBSInstrumentConfiguration.properties";

    /**
     * Flag indicating whether this instance's configure() method has already been invoked.
     */
    private boolean configureCalled = false;

    /**
     * Flag indicating whether this RBSConfiguration instance is fully configured and ready to use.
     */
    private volatile boolean isConfigured = false;

    // ---- Parsed option values and derived options. ---

    // Transient map for assembling the instrument configuration map.
    private HashMap<String, RBSInstrumentConfiguration> modifiableInstrumentConfigurationMap = new HashMap<String, RBSInstrumentConfiguration>();

    /**
     * Map of RBSInstrumentConfigurations keyed on instrument name.
     */
    private final Map<String, RBSInstrumentConfiguration> instrumentConfigurationMap =
        Collections.<String, RBSInstrumentConfiguration>unmodifiableMap(modifiableInstrumentConfigurationMap);

    /**
     * The default instrument. All RB-specific options take their value from it.
     */
    private RBSInstrumentConfiguration defaultInstrumentConfiguration = null;

    // permittedTokens array used to parse the RB setup job and cleanup job commands.
    private final static boolean[] permittedTokens = new boolean[CommandToken.TOKEN_PERMISSION_ARRAY_LENGTH];
    static {
        // All three permission arrays have 13 entries, one per token type index. This one starts
        // with every type allowed and clears the three below.
        Arrays.fill(permittedTokens, true);

        // The $FILESYSTEM_PATH_LIST (1) and $FILESYSTEM_PATH (2) tokens and token type 12 are not permitted.
        permittedTokens[CommandToken.FILESYSTEM_PATH_LIST] = false;
        permittedTokens[CommandToken.FILESYSTEM_PATH] = false;
        permittedTokens[CommandToken.RBS_JOB_INSTANCE] = false;
    };

    // permittedLinkCommandTokens array used in parsing the link command.
    // Only plain text (0) and the $FILESYSTEM_PATH_LIST token (1) are permitted.
    private final static boolean[] permittedLinkCommandTokens = new boolean[CommandToken.TOKEN_PERMISSION_ARRAY_LENGTH];
    static {
        // The other 11 entries keep Java's default of false, so every other token type is rejected
        // in the link command.
        permittedLinkCommandTokens[CommandToken.ESCAPED_PREFIX] = true;
        permittedLinkCommandTokens[CommandToken.FILESYSTEM_PATH_LIST] = true;
    }

    // permittedRecursiveDeletionCommandTokens array used in parsing the recursive deletion command.
    // Only plain text (0) and the $FILESYSTEM_PATH token (2) are permitted.
    private final static boolean[] permittedRecursiveDeletionCommandTokens = new boolean[CommandToken.TOKEN_PERMISSION_ARRAY_LENGTH];
    static {
        // All entries except these two keep Java's default of false.
        permittedRecursiveDeletionCommandTokens[CommandToken.ESCAPED_PREFIX] = true;
        permittedRecursiveDeletionCommandTokens[CommandToken.FILESYSTEM_PATH] = true;
    }

    // Transient list for assembling the setup job command.
    private ArrayList<CommandToken> modifiableSetupJobCommand = new ArrayList<CommandToken>(0);

    /**
     * The parsed RB setup job command.
     */
    private final List<CommandToken> setupJobCommand =
        Collections.<CommandToken>unmodifiableList(modifiableSetupJobCommand);

    // Transient list for assembling the cleanup job command.
    private ArrayList<CommandToken> modifiableCleanupJobCommand = new ArrayList<CommandToken>(0);

    /**
     * The parsed RB cleanup job command.
     */
    private final List<CommandToken> cleanupJobCommand =
        Collections.<CommandToken>unmodifiableList(modifiableCleanupJobCommand);

    // Transient list for assembling the link command.
    private ArrayList<CommandToken> modifiableLinkCommand = new ArrayList<CommandToken>(0);

    /**
     * The parsed RB symbolic link creation command.
     */
    private final List<CommandToken> linkCommand
        = Collections.<CommandToken>unmodifiableList(modifiableLinkCommand);

    // Transient list for assembling the recursive deletion command.
    private ArrayList<CommandToken> modifiableRecursiveDeletionCommand = new ArrayList<CommandToken>(0);

    /**
     * The parsed RB recursive directory deletion command.
     */
    private final List<CommandToken> recursiveDeletionCommand =
        Collections.<CommandToken>unmodifiableList(modifiableRecursiveDeletionCommand);

    /**
     * SECONDS_PER_HOUR is 3600 and SECONDS_PER_DAY is 86400. Both are used only for the statistics
     * accumulation intervals.
     */
    private final static int SECONDS_PER_MINUTE = 60;
    private final static int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
    private final static int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;

    /**
     * Transient list used to assemble the list of statistics accumulation intervals.
     */
    private ArrayList<Integer> modifiableStatsAccumulationIntervals = new ArrayList<Integer>(0);

    /**
     * Statistics accumulation intervals, in seconds.
     */
    final List<Integer> statsAccumulationIntervals =
        Collections.<Integer>unmodifiableList(modifiableStatsAccumulationIntervals);


    /**
     * Create a new instance.
     */
    RBSConfiguration() {
        super(META_CONFIGURATION_PATH);

        final String methodLogName = classLogName + "::RBSConfiguration()";
        logger.trace(methodLogName);
    }


    /**
     * Configure everything: both general properties and instrument-specific options.
     * <br>First, the command line are parsed.
     * <br>If a configuration file is specified, it is loaded.
     * <br>General options are then loaded and the combined configuration is checked for consistency.
     * <br>Next, the instrument-specific configuration files are opened and used to assemble the instrument-specific configuration map.
     * <br>Finally, the combined configuration is built from all of the individual configurations.
     * @param arguments command-line arguments.
     * @return true if everything was initialized, false otherwise. The RBS should <b>not</b> start processing reduction blocks if this method returns false!
     * @throws IllegalStateException if this method is called more than once per RBSConfiguration instance.
     * @throws NullPointerException if arguments is null.
     */
    final synchronized boolean configure(final String[] arguments) throws IllegalStateException, NullPointerException {
        final String methodLogName = "RBSConfiguration::configure()";
        logger.trace(methodLogName);

        // Single use only. The builder fields are set to null during the first pass, so a second
        // pass could not refill them.
        if (this.configureCalled) {
            final String message = "RBSConfiguration::configure() - this method can only be called once per RBSConfiguration instance.";
            logger.fatal(message);

            throw new IllegalStateException(message);
        }

        // Set before the null check, so a call that throws or returns false still uses up the
        // single allowed call. A retry needs a new instance.
        this.configureCalled = true;

        // Check arguments.
        if (arguments == null) {
            final String message = classLogName + "::configure() - arguments must not be null.";
            logger.fatal(message);

            throw new NullPointerException(message);
        }

        logVersionMessage(Level.INFO);

        String commandLineOptions = " - command line options:";
        for (int i = 0; i < arguments.length; i++) {
            commandLineOptions = commandLineOptions + " " + arguments[i];
        }

        logger.info(methodLogName + commandLineOptions);

        // Parse the command line.
        if (!parseCommandLine(arguments)) {
            logger.error(methodLogName + " - command line parsing failed.");
            printCommandLineHelpMessage();

            return false;
        }

        logger.info(methodLogName + " - command line parsing complete.");

        // -----------------------------------
        // Main configuration begins here.
        // -----------------------------------
        // 1. Parse the command line.
        // 2. Load system properties.
        // 3. Load the primary configuration file.
        // 4. Perform internal setup and check all general configuration values are consistent.
        // 5. Check that any directories included in required applications options are in place.
        // 6. Assemble the list of instrument-specific configurations.
        // 7. Perform the combined configuration.

        // Deal with version, help and template file generation requests.
        boolean exitNow = false;
        // These flags are read right after command-line parsing and before system properties or
        // the configuration file are loaded. Only what is known at this point can trigger them.
        if (this.getBoolean("rbs.version")) {
            logger.info(methodLogName + " - version message requested.");
            exitNow = true;

            printVersionMessage();
        }
        if (this.getBoolean("rbs.help")) {
            logger.info(methodLogName + " - command line help message requested.");
            exitNow = true;

            printVersionMessage();
            printCommandLineHelpMessage();
        }
        if (this.getBoolean("rbs.generate.template.configurations")) {
            logger.info(methodLogName + " - template configuration files requested.");
            exitNow = true;

            // Assemble output files and populate with default template contents.
            final File primaryTemplateFile = new File(PRIMARY_TEMPLATE_CONFIGURATION_FILENAME);
            if (!createTemplatePropertyFile(primaryTemplateFile)) {
                logger.error(methodLogName + " - unable to write primary configuration file template to file [" + primaryTemplateFile + "].");
            }

            final RBSInstrumentConfiguration instrumentConfiguration = new RBSInstrumentConfiguration();
            final File instrumentTemplateFile = new File(INSTRUMENT_TEMPLATE_CONFIGURATION_FILENAME);
            if (!instrumentConfiguration.writeTemplatePropertyFile(instrumentTemplateFile)) {
                logger.error(methodLogName + " - unable to write instrument configuration file template to file [" + instrumentTemplateFile + "].");
            }
        }
        if (exitNow) {
            logger.info("RB Scheduler: exiting normally.");
            // Exits the JVM from inside configure() once every requested version, help and
            // template output is done. A failed template write is only logged and still ends with
            // exit status 0. Nothing below runs, so no configuration file is needed for these
            // requests.
            System.exit(0);
        }

        // Load the system properties.
        if (!loadSystemProperties()) {
            logger.error(methodLogName + " - unable to load system properties into primary configuration.");
            return false;
        }

        logger.info(methodLogName + " - system properties loaded into primary configuration.");

        // Load the primary configuration file.
        if (!valueAvailable("rbs.configuration.file.path")) {
            logger.error(methodLogName + " - no primary configuration file was specified.");
            return false;
        }

        // A relative configuration file path resolves against the current working directory.
        final File configurationFile = new File(getString("rbs.configuration.file.path"));
        if (!loadApplicationProperties(configurationFile)) {
            logger.error(methodLogName + " - unable to load primary configuration from file [" + configurationFile + "].");
            return false;
        }

        logger.info(methodLogName + " - primary configuration file [" + configurationFile + "] loaded.");

        // performInternalSetup() must run before checkConfiguration(). The check reads
        // rbs.daemon.mode, which is only set in setup. It also inspects the parsed command lists,
        // which stay empty until setup fills them.
        if (!performInternalSetup()) {
            logger.error(methodLogName + " - unable to perform internal setup.");
            return false;
        }

        logger.info(methodLogName + " - internal setup complete.");

        if (!checkConfiguration()) {
            logger.error(methodLogName + " - primary configuration check failed.");
            return false;
        }

        logger.info(methodLogName + " - primary configuration check passed.");
        logger.info(methodLogName + " - logging primary configuration at level [" + Level.DEBUG + "].");
        logConfiguration(Level.DEBUG);

        logger.info(methodLogName + " - primary configuration complete.");

        // Runs after internal setup because the RB directory entry depends on the derived
        // rbs.daemon.mode. It runs before configureInstruments(), which lists the instrument
        // directory checked here.
        if (!requireDirectories()) {
            logger.error(methodLogName + " - required directory not available.");
            return false;
        }

        logger.info(methodLogName + " - all required directories are in place.");

        if (!configureInstruments()) {
            logger.error(methodLogName + " - unable to perform instrument-specific configuration.");
            return false;
        }

        logger.info(methodLogName + " - instrument-specific configuration completed for " + this.instrumentConfigurationMap.size() +
            (this.instrumentConfigurationMap.size() == 1 ? " instrument." : " instruments."));

        if (!performCombinedConfiguration()) {
            logger.error(methodLogName + " - unable to perform combined configuration.");
            return false;
        }

        logger.info(methodLogName + " - combined configuration complete.");

        // Set only after every step has succeeded. The field is volatile, so a thread that reads
        // it without the lock sees the writes made before it.
        this.isConfigured = true;

        logger.info(methodLogName + " - configuration complete.");

        return true;
    }


    /**
     * Perform internal RBS setup from the configuration option values.
     * @return true if internal setup was successful, false otherwise.
     */
    private boolean performInternalSetup() {
        final String methodLogName = classLogName + "::performInternalSetup()";
        logger.trace(methodLogName);

        // Do we have any RBs to process, or shall we wait for RBs to arrive?
        if (this.getBoolean("rbs.named.rb.mode")) {
            // RBs were specified on the command line.
            logger.info(methodLogName + " - named-RB mode selected.");

            // Named-RB mode takes precedence over single-pass here. Having both enabled is
            // rejected later in checkConfiguration(), not in this branch.
            this.setValue("rbs.daemon.mode", new Boolean(false));
        }
        else if (this.getBoolean("rbs.single.pass.mode")) {
            // Process RBs, then exit.
            logger.info(methodLogName + " - single-pass mode selected.");

            this.setValue("rbs.daemon.mode", new Boolean(false));
        }
        else {
            // Wait for RBs to arrive in the RB directory.
            logger.info(methodLogName + " - daemon mode selected.");

            this.setValue("rbs.daemon.mode", new Boolean(true));
        }

        // Set the RB file extensions.
        ReductionBlock.setRBFileExtensions(
            getString("rbs.rb.received.file.extension"),
            getString("rbs.rb.in.progress.file.extension"),
            getString("rbs.rb.internal.error.file.extension"),
            getString("rbs.rb.external.error.file.extension"),
            getString("rbs.rb.successful.file.extension")
        );

        // Check that the proposed maximum number of parallel jobs makes sense.
        if ((this.getInteger("rbs.maximum.parallel.jobs").intValue() > 1) && (!this.getBoolean("rbs.allow.parallel.rbs")) && (!this.getBoolean("rbs.allow.parallel.main.jobs"))) {
            // Example: a maximum of 4 with both parallel flags false becomes an effective 1. If
            // either flag is true, 4 is kept.
            logger.warn(methodLogName + " - both [rbs.allow.parallel.rbs] and [rbs.allow.parallel.main.jobs] are false. " +
                "No parallelism is possible. Capping [rbs.maximum.parallel.jobs] from [" + this.getInteger("rbs.maximum.parallel.jobs") +
                "] to [1].");

            this.setValue("rbs.effective.maximum.parallel.jobs", new Integer(1));
        }
        else {
            // The configured maximum is copied as is, including values below 1.
            // checkConfiguration() rejects those afterwards.
            this.setValue("rbs.effective.maximum.parallel.jobs", new Integer(this.getInteger("rbs.maximum.parallel.jobs").intValue()));
        }

        // Assemble the statistics accumulation intervals, in seconds.
        modifiableStatsAccumulationIntervals.add(Integer.valueOf(SECONDS_PER_DAY));
        // Together with the line above, the list holds the day, the hour and the polling interval,
        // in that order. A polling interval of 60 gives [86400, 3600, 60].
        modifiableStatsAccumulationIntervals.add(Integer.valueOf(SECONDS_PER_HOUR));
        modifiableStatsAccumulationIntervals.add(this.getInteger("rbs.stats.polling.interval")); // Already in seconds.

        // Only the builder reference is dropped. statsAccumulationIntervals is an unmodifiable
        // view over the same list, so the three values stay visible through it. Any later add
        // through this field would throw NullPointerException, so this method can run only once
        // per instance.
        modifiableStatsAccumulationIntervals = null; // Free resources.

        // Parse the RB setup job command, if applicable.
        boolean setupSuccessful = true;
        if (this.getBoolean("rbs.run.setup.job")) {
            // If getTokenList() throws, addAll() is never reached and the list stays empty. When
            // setup jobs are disabled the list is also left empty.
            try {
                modifiableSetupJobCommand.addAll(
                    CommandToken.getTokenList(this.getString("rbs.setup.job.command"), true, permittedTokens)
                );
            }
            catch (Exception e) {
                logger.error(methodLogName + " - [rbs.setup.job.command] unable to parse RB setup job command.");
                setupSuccessful = false;
            }
        }

        // Parse the RB cleanup job command, if applicable.
        if (this.getBoolean("rbs.run.cleanup.job")) {
            try {
                modifiableCleanupJobCommand.addAll(
                    CommandToken.getTokenList(this.getString("rbs.cleanup.job.command"), true, permittedTokens)
                );
            }
            catch (Exception e) {
                logger.error(methodLogName + " - [rbs.cleanup.job.command] unable to parse RB cleanup job command.");
                setupSuccessful = false;
            }
        }

        // Parse the link job command.
        try {
            // The link and recursive deletion commands are parsed unconditionally, since
            // checkConfiguration() requires both.
            modifiableLinkCommand.addAll(
                CommandToken.getTokenList(this.getString("rbs.link.command"), true, permittedLinkCommandTokens)
            );
        }
        catch (Exception e) {
            logger.error(methodLogName + " - [rbs.link.command] unable to parse symbolic link creation command.");
            setupSuccessful = false;
        }

        // Parse the recursive deletion job command.
        try {
            modifiableRecursiveDeletionCommand.addAll(
                CommandToken.getTokenList(this.getString("rbs.recursive.deletion.command"), true, permittedRecursiveDeletionCommandTokens)
            );
        }
        catch (Exception e) {
            logger.error(methodLogName + " - [rbs.recursive.deletion.command] unable to parse recursive deletion command.");
            setupSuccessful = false;
        }

        // Free resources.
        modifiableSetupJobCommand = null;
        modifiableCleanupJobCommand = null;
        modifiableLinkCommand = null;
        modifiableRecursiveDeletionCommand = null;

        return setupSuccessful;
    }


    /**
     * Check that the configuration is complete and consistent.
     * @return true if it is, false otherwise.
     */
    @Override
    protected synchronized boolean checkConfiguration() {
        final String methodLogName = classLogName + "::checkConfiguration()";
        logger.trace(methodLogName);
        logger.debug(methodLogName + " - checking configuration.");

        // Invoke ancestor's checks.
        boolean checkPassed = true;
        if (!super.checkConfiguration()) {
            logger.error(methodLogName + " - basic configuration check failed.");
            checkPassed = false;
        }

        logger.debug(methodLogName + " - basic configuration check passed.");

        // Do we have any RBs to process, or shall we wait for RBs to arrive?
        if (this.getBoolean("rbs.single.pass.mode") && this.getBoolean("rbs.named.rb.mode")) {
            logger.error(methodLogName + " - [rbs.single.pass.mode][rbs.named.rb.mode] the single-pass and named-RB modes cannot be enabled simultaneously.");
            checkPassed = false;
        }

        // rbs.daemon.mode is not a command-line choice. performInternalSetup() derived it before
        // this check runs. An empty RB directory is only an error when RBs are read from it, which
        // is every mode except named-RB.
        if ("".equals(this.getString("rbs.rb.directory"))) {
            if (this.getBoolean("rbs.single.pass.mode") || this.getBoolean("rbs.daemon.mode")) {
                logger.error(methodLogName + " - [rbs.rb.directory] must be specified in " + (this.getBoolean("rbs.single.pass.mode") ? "single-pass" : "daemon") + " mode.");
                checkPassed = false;
            }
            // No need to check otherwise - there is no RB directory.
        }

        if (this.getBoolean("rbs.named.rb.mode")) {
            // Named-RB mode.
            if (this.getRemainingCommandLineArguments().length == 0) {
                logger.error(methodLogName + " - [rbs.named.rb.mode] the RBS is in named-RB mode, but no RBs were specified on the command line.");
                checkPassed = false;
            }
        }
        else {
            // RB-directory mode. Do we have any arguments left on the command line? If so, something is wrong. Complain.
            if (this.getRemainingCommandLineArguments().length != 0) {
                // Reached only with at least one leftover argument, so arguments[0] exists. The
                // arguments are joined with single spaces for the message.
                String[] arguments = this.getRemainingCommandLineArguments();
                String argumentString = arguments[0];
                for (int i = 1; i < arguments.length; i++) {
                    argumentString = argumentString + " " + arguments[i];
                }

                logger.error(methodLogName + " - command line arguments [" + argumentString + "] were not recognised.");
                checkPassed = false;
            }
        }

        if (this.getInteger("rbs.rb.directory.polling.interval").intValue() < 1) {
            logger.error(methodLogName + " - [rbs.rb.directory.polling.interval] must be at least one second.");
            checkPassed = false;
        }
        if (this.getInteger("rbs.required.file.polling.interval").intValue() < 1) {
            logger.error(methodLogName + " - [rbs.required.file.polling.interval] must be at least one second.");
            checkPassed = false;
        }
        if (this.getInteger("rbs.stats.polling.interval").intValue() < 1) {
            logger.error(methodLogName + " - [rbs.stats.polling.interval] must be at least one second.");
            checkPassed = false;
        }

        if (this.getInteger("rbs.maximum.parallel.jobs").intValue() < 1) {
            logger.error(methodLogName + " - [rbs.maximum.parallel.jobs] must be at least one.");
            checkPassed = false;
        }

        if (this.getBoolean("rbs.use.process.wrapper.command") && "".equals(this.getString("rbs.process.wrapper.command").trim())) {
            logger.error(methodLogName + " - [rbs.use.process.wrapper.command] [rbs.process.wrapper.command] the process wrapper command is enabled, but the command is blank.");
            checkPassed = false;
        }

        if (this.getBoolean("rbs.run.setup.job") && "".equals(this.getString("rbs.setup.job.command").trim())) {
            logger.error(methodLogName + " - [rbs.run.setup.job][rbs.setup.job.command] setup jobs are enabled, but the command is blank.");
            checkPassed = false;
        }

        if (this.getInteger("rbs.setup.job.timeout").intValue() < 0) {
            logger.error(methodLogName + " - [rbs.setup.job.timeout] must not be negative.");
            checkPassed = false;
        }
        // A command that passes the blank test above can still fail here if parsing threw and left
        // the token list empty.
        if (this.getBoolean("rbs.run.setup.job") && this.setupJobCommand.isEmpty()) {
            logger.error(methodLogName + " - [rbs.run.setup.job] setup jobs are enabled, but [rbs.setup.job.command] does not specify a valid command.");
            checkPassed = false;
        }

        if (this.getBoolean("rbs.run.cleanup.job") && "".equals(this.getString("rbs.cleanup.job.command").trim())) {
            logger.error(methodLogName + " - [rbs.run.cleanup.job][rbs.cleanup.job.command] cleanup jobs are enabled, but the command is blank.");
            checkPassed = false;
        }

        if (this.getInteger("rbs.cleanup.job.timeout").intValue() < 0) {
            logger.error(methodLogName + " - [rbs.cleanup.job.timeout] must not be negative.");
            checkPassed = false;
        }
        if (this.getBoolean("rbs.run.cleanup.job") && this.cleanupJobCommand.isEmpty()) {
            logger.error(methodLogName + " - [rbs.run.cleanup.job] cleanup jobs are enabled, but [rbs.cleanup.job.command] does not specify a valid command.");
            checkPassed = false;
        }

        if ("".equals(this.getString("rbs.link.command").trim())) {
            logger.error(methodLogName + " - [rbs.link.command] must not be blank.");
            checkPassed = false;
        }

        if (this.getInteger("rbs.link.command.timeout").intValue() < 0) {
            logger.error(methodLogName + " - [rbs.link.command.timeout] must not be negative.");
            checkPassed = false;
        }

        if (this.linkCommand.isEmpty()) {
            logger.error(methodLogName + " - [rbs.link.command] does not specify a valid command.");
            checkPassed = false;
        }

        boolean pathVariableFound = false;
        // The link command needs at least one $FILESYSTEM_PATH_LIST token, and the loop stops at
        // the first one. An empty list also lands in the error below, in addition to the emptiness
        // error above.
        for (Iterator<CommandToken> commandTokenIterator = this.linkCommand.iterator(); commandTokenIterator.hasNext();) {
            // Token type 1 is the $FILESYSTEM_PATH_LIST token.
            if (commandTokenIterator.next().getTokenType() == CommandToken.FILESYSTEM_PATH_LIST) {
                pathVariableFound = true;
                break;
            }
        }
        if (!pathVariableFound) {
            logger.error(methodLogName + " - [rbs.link.command] must use the $FILESYSTEM_PATH_LIST variable.");
            checkPassed = false;
        }

        if ("".equals(this.getString("rbs.recursive.deletion.command").trim())) {
            logger.error(methodLogName + " - [rbs.recursive.deletion.command] must not be blank.");
            checkPassed = false;
        }

        if (this.getInteger("rbs.recursive.deletion.command.timeout").intValue() < 0) {
            logger.error(methodLogName + " - [rbs.recursive.deletion.command.timeout] must not be negative.");
            checkPassed = false;
        }

        if (this.recursiveDeletionCommand.isEmpty()) {
            logger.error(methodLogName + " - [rbs.recursive.deletion.command] does not specify a valid command.");
            checkPassed = false;
        }

        pathVariableFound = false;
        // Same rule for the deletion command, which needs at least one $FILESYSTEM_PATH token.
        for (Iterator<CommandToken> commandTokenIterator = this.recursiveDeletionCommand.iterator(); commandTokenIterator.hasNext();) {
            // Token type 2 is the $FILESYSTEM_PATH token.
            if (commandTokenIterator.next().getTokenType() == CommandToken.FILESYSTEM_PATH) {
                pathVariableFound = true;
                break;
            }
        }
        if (!pathVariableFound) {
            logger.error(methodLogName + " - [rbs.recursive.deletion.command] must use the $FILESYSTEM_PATH variable.");
            checkPassed = false;
        }

        return checkPassed;
    }


    /**
     * Check that all required directories are in place.
     * @return true if all is OK, or false otherwise.
     */
    private boolean requireDirectories() {
        final String methodLogName = classLogName + "::requireDirectories()";
        logger.trace(methodLogName);

        // The third constructor argument is true for every entry except the reduction block
        // directory in named-RB mode. That is the only mode that does not read RBs from that
        // directory.
        final Directory[] directories = {
            new Directory(new File(getString("rbs.instrument.directory")), "instrument-specific configuration", true, false),
            new Directory(new File(getString("rbs.rb.directory")), "reduction block", (getBoolean("rbs.single.pass.mode") || getBoolean("rbs.daemon.mode")), false),
            new Directory(new File(getString("rbs.rb.root.working.directory")), "RB root working", true, false),
            new Directory(new File(getString("rbs.olas.directory")), "OLAS", true, false)
        };

        return FileSystemOperations.checkForDirectories(directories);
    }


    /**
     * Open all instrument-specific configuration files in the instrument directory in turn to assemble the map of instrument-specific configurations and determine the default instrument.
     * @return true if all is OK, or false otherwise.
     */
    private boolean configureInstruments() {
        final String methodLogName = classLogName + "::configureInstruments()";
        logger.trace(methodLogName);

        // Get the directory listing.
        final File instrumentDirectory = new File(getString("rbs.instrument.directory"));
        // listFiles() returns null if the path is not a directory or cannot be read. The order of
        // the entries is not specified.
        final File[] potentialConfigurations = instrumentDirectory.listFiles();

        if (potentialConfigurations == null) {
            logger.error(methodLogName + " - unable to list files in instrument-specific configuration directory [" + instrumentDirectory + "].");
            return false;
        }

        // Build up the instrument configuration map.
        boolean configurationSuccessful = true;
        final boolean ignoreClutter = getBoolean("rbs.ignore.instrument.directory.clutter");
        File currentFile = null;
        RBSInstrumentConfiguration instrumentConfiguration = null;
        String instrumentName = null;
        // The loop continues after a failure so that every bad file is logged in one run. The
        // result is false if any failure was not downgraded to a warning.
        for (int i = 0; i < potentialConfigurations.length; i++) {
            currentFile = potentialConfigurations[i];

            // Ignore anything that is not a file.
            if (!FileSystemOperations.isFile(currentFile)) {
                logger.debug(methodLogName + " - ignoring non-file [" + currentFile + "].");
            }
            else {
                // Create an instrument-specific configuration object.
                instrumentConfiguration = new RBSInstrumentConfiguration();
                if (!instrumentConfiguration.configure(currentFile)) {
                    final String message = methodLogName + " - unable to create an instrument-specific configuration from file [" + currentFile + "].";
                    // With the clutter option, files that fail to configure are only warned about
                    // and skipped. Without it, any such file fails instrument configuration.
                    if (ignoreClutter) {
                        logger.warn(message);
                    }
                    else {
                        logger.error(message);
                        configurationSuccessful = false;
                    }
                }
                else {
                    instrumentName = instrumentConfiguration.getString("rbs.instrument.name");

                    // containsKey on the view sees entries already put into the builder map.
                    // Duplicate names fail regardless of the clutter option. The first file seen
                    // for a name keeps the entry, and since listing order is unspecified, which
                    // file that is may vary.
                    if (instrumentConfigurationMap.containsKey(instrumentName)) {
                        logger.error(methodLogName + " - duplicate configurations [" + currentFile + "][" + instrumentConfiguration.getString("rbs.instrument.configuration.file") +
                            "] detected for instrument [" + instrumentName + "].");
                        configurationSuccessful = false;
                    }
                    else {
                        modifiableInstrumentConfigurationMap.put(instrumentName, instrumentConfiguration);
                    }
                }
            }
        }

        // Free resources.
        modifiableInstrumentConfigurationMap = null;

        // The map field is still readable after the builder reference was dropped, because it
        // wraps the same HashMap. An empty map means every file was skipped or failed, including
        // when all failures were downgraded by the clutter option.
        if (instrumentConfigurationMap.isEmpty()) {
            logger.error(methodLogName + " - directory [" + instrumentDirectory + "] does not contain any instrument configurations.");
            configurationSuccessful = false;
        }

        // Look for the default instrument's configuration.
        defaultInstrumentConfiguration = instrumentConfigurationMap.get(getString("rbs.default.instrument.name"));
        // The default must be one of the configured instruments, because
        // getInstrumentConfiguration() falls back to it for unknown names.
        if (defaultInstrumentConfiguration == null) {
            logger.error(methodLogName + " - no configuration could be found for the default instrument [" + getString("rbs.default.instrument.name") + "].");
            configurationSuccessful = false;
        }
        else {
            logger.info(methodLogName + " - instrument [" + getString("rbs.default.instrument.name") + "] selected as the default instrument.");
        }

        return configurationSuccessful;
    }


    /**
     * Use the instrument configuration map to perform any remaining combined configuration.
     * <br>In particular, cap the maximum number of parallel jobs at the combined maximum for all instruments.
     * @return true if all is OK, or false otherwise.
     */
    private boolean performCombinedConfiguration() {
        final String methodLogName = classLogName + "::performCombinedConfiguration()";
        logger.trace(methodLogName);

        boolean configurationSuccessful = true;

        // Iterate over the instruments and record both the maximum number of parallel jobs overall,
        // and the limiting maximum number imposed by individual instruments.
        final int rbsMaximumParallelJobs = this.getInteger("rbs.effective.maximum.parallel.jobs");
        // Reads the effective value, which performInternalSetup() may already have capped to 1.
        // Example: RBS effective maximum 8, with instruments set to 0, 3 and 12. The 0 becomes 8
        // and the 12 is capped to 8, so the total is 19 and the RBS value stays 8. With
        // instruments of 2 and 3 only, the total is 5 and the RBS effective maximum is lowered to
        // 5.
        int totalInstrumentMaximumParallelJobs = 0;

        for (Iterator<RBSInstrumentConfiguration> instrumentConfigurationMapIterator = this.instrumentConfigurationMap.values().iterator(); instrumentConfigurationMapIterator.hasNext();) {
            RBSInstrumentConfiguration currentInstrument = instrumentConfigurationMapIterator.next();

            String instrumentName =  currentInstrument.getString("rbs.instrument.name");
            int instrumentMaximumParallelJobs = currentInstrument.getInteger("rbs.instrument.effective.maximum.parallel.jobs").intValue();

            // Zero means the instrument sets no limit of its own. It takes the RBS-wide effective
            // maximum, and that derived value is stored back into the instrument.
            if (instrumentMaximumParallelJobs == 0) {
                logger.debug(methodLogName + " - configuring instrument [" + instrumentName + "][rbs.instrument.maximum.parallel.jobs] to the maximum value of [" + rbsMaximumParallelJobs + "].");
                instrumentMaximumParallelJobs = rbsMaximumParallelJobs;

                currentInstrument.setValue("rbs.instrument.effective.maximum.parallel.jobs", new Integer(instrumentMaximumParallelJobs));
            }

            // After this step each instrument's stored value is at most the RBS-wide maximum, so
            // each addend of the total is bounded by it.
            if (instrumentMaximumParallelJobs > rbsMaximumParallelJobs) {
                logger.warn(methodLogName + " - capping instrument [" + instrumentName + "][rbs.instrument.maximum.parallel.jobs] from [" + instrumentMaximumParallelJobs +
                    "] to the maximum value of [" + rbsMaximumParallelJobs + "].");
                instrumentMaximumParallelJobs = rbsMaximumParallelJobs;

                currentInstrument.setValue("rbs.instrument.effective.maximum.parallel.jobs", new Integer(instrumentMaximumParallelJobs));
            }

            totalInstrumentMaximumParallelJobs += instrumentMaximumParallelJobs;
        }

        // Is RBS wide parallelism limited by the sum of all individual instrument maximum parallelisms? If so, demote.
        if (rbsMaximumParallelJobs > totalInstrumentMaximumParallelJobs) {
            // Only ever lowers the RBS-wide value. It is never raised above what
            // performInternalSetup() derived.
            logger.warn(methodLogName + " - all instruments combined can only produce [" + totalInstrumentMaximumParallelJobs + "] parallel jobs between them. Capping " +
                "[rbs.maximum.parallel.jobs] from [" + rbsMaximumParallelJobs + "] to [" + totalInstrumentMaximumParallelJobs + "].");

            this.setValue("rbs.effective.maximum.parallel.jobs", new Integer(totalInstrumentMaximumParallelJobs));
        }

        return configurationSuccessful;
    }


    /**
     * Return the number of instrument-specific configurations.
     * @return the number of instrument-specific configurations.
     */
    final synchronized int getNumberOfInstrumentConfigurations() {
        final String methodLogName = classLogName + "::getNumberOfInstrumentConfigurations()";
        logger.trace(methodLogName);

        return instrumentConfigurationMap.size();
    }


    /**
     * Return the immutable list of instrument names.
     * <br>The list does not reflect any subsequent changes in the set of configured instruments.
     * @return the immutable list of instrument names.
     */
    final synchronized List<String> getInstrumentNames() {
        final String methodLogName = classLogName + "::getInstrumentNames()";
        logger.trace(methodLogName);

        // Copies the names into a new list, so later map changes are not reflected. The order
        // follows HashMap iteration and is unspecified. Each name is the configuration's
        // rbs.instrument.name, the same value used as its map key.
        final ArrayList<String> results = new ArrayList<String>(instrumentConfigurationMap.size());
        for (Iterator<RBSInstrumentConfiguration> mapIterator = instrumentConfigurationMap.values().iterator(); mapIterator.hasNext();) {
            results.add(mapIterator.next().getString("rbs.instrument.name"));
        }

        return Collections.<String>unmodifiableList(results);
    }


    /**
     * Return the instrument-specific configuration for named instrument.
     * <br>If that instrument is not configured, return the default instrument configuration object.
     * @param instrumentName name of the instrument whose configuration is sought.
     * @return the instrument-specific configuration for named instrument.
     * @throws NullPointerException if instrumentName is null.
     */
    final synchronized RBSInstrumentConfiguration getInstrumentConfiguration(final String instrumentName) throws NullPointerException {
        final String methodLogName = classLogName + "::getInstrumentConfiguration()";
        logger.trace(methodLogName);

        if (instrumentName == null) {
            final String message = methodLogName + " - instrumentName must not be null.";
            logger.fatal(message);

            throw new NullPointerException(message);
        }

        // The fallback relies on defaultInstrumentConfiguration, which is non-null once
        // configure() has returned true.
        RBSInstrumentConfiguration instrumentConfiguration = this.instrumentConfigurationMap.get(instrumentName);

        if (instrumentConfiguration == null) {
            instrumentConfiguration = this.defaultInstrumentConfiguration;

            logger.warn(methodLogName + " - instrument [" + instrumentName + "] has not been explicitly configured. Falling back to default instrument configuration [" +
                instrumentConfiguration.getString("rbs.instrument.name") + "].");
        }
        else {
            logger.debug(methodLogName + " - retrieved configuration for instrument [" + instrumentName + "].");
        }

        return instrumentConfiguration;
    }


    /**
     * Retrieve the Boolean value of a configuration option for the named instrument.
     * <br>If the instrument is not explicitly configured, the configuration option will take the value configured for the default instrument.
     * @param instrumentName name of the instrument for which configuration is sought.
     * @param optionName name of the option whose value is required.
     * @return the Boolean value of the configuration option.
     * @throws IllegalArgumentException if optionName identifies a configuration option whose value is not a Boolean, provoking an error in the conversion operation.
     * @throws NullPointerException if instrumentName is null.
     * @see #getInstrumentConfiguration(String)
     */
    public final synchronized Boolean getInstrumentBoolean(final String instrumentName, final String optionName) throws IllegalArgumentException, NullPointerException {
        final String methodLogName = classLogName + "::getInstrumentBoolean()";
        logger.trace(methodLogName);

        // For an unconfigured instrument this returns the default instrument's value, with only a
        // warning logged.
        return getInstrumentConfiguration(instrumentName).getBoolean(optionName);
    }


    /**
     * Retrieve the Integer value of a configuration option for the named instrument.
     * <br>If the instrument is not explicitly configured, the configuration option will take the value configured for the default instrument.
     * @param instrumentName name of the instrument for which configuration is sought.
     * @param optionName name of the option whose value is required.
     * @return the Integer value of the configuration option.
     * @throws IllegalArgumentException if optionName identifies a configuration option whose value is not an Integer, provoking an error in the conversion operation.
     * @throws NullPointerException if instrumentName is null.
     * @see #getInstrumentConfiguration(String)
     */
    public final synchronized Integer getInstrumentInteger(final String instrumentName, final String optionName) throws IllegalArgumentException, NullPointerException {
        final String methodLogName = classLogName + "::getInstrumentInteger()";
        logger.trace(methodLogName);

        return getInstrumentConfiguration(instrumentName).getInteger(optionName);
    }


    /**
     * Retrieve the String value of a configuration option for the named instrument.
     * <br>If the instrument is not explicitly configured, the configuration option will take the value configured for the default instrument.
     * @param instrumentName name of the instrument for which configuration is sought.
     * @param optionName name of the option whose value is required.
     * @return the String value of the configuration option.
     * @throws IllegalArgumentException if optionName identifies a configuration option whose value is not a String, provoking an error in the conversion operation.
     * @throws NullPointerException if instrumentName is null.
     * @see #getInstrumentConfiguration(String)
     */
    public final synchronized String getInstrumentString(final String instrumentName, final String optionName) throws IllegalArgumentException, NullPointerException {
        final String methodLogName = classLogName + "::getInstrumentString()";
        logger.trace(methodLogName);

        return getInstrumentConfiguration(instrumentName).getString(optionName);
    }


    /**
     * Getter accessor method for the rbs.setup.job.command configuration option.
     * @return the setup job command.
     */
    List<CommandToken> getSetupJobCommand() {
        final String methodLogName = classLogName + "::getSetupJobCommand()";
        logger.trace(methodLogName);

        // Returns the unmodifiable view filled during configure(). It is empty if setup jobs are
        // disabled or the command failed to parse.
        return this.setupJobCommand;
    }


    /**
     * Getter accessor method for the rbs.cleanup.job.command configuration option.
     * @return the cleanup job command.
     */
    List<CommandToken> getCleanupJobCommand() {
        final String methodLogName = classLogName + "::getCleanupJobCommand()";
        logger.trace(methodLogName);

        return this.cleanupJobCommand;
    }


    /**
     * Getter accessor method for the rbs.link.command configuration option.
     * @return the link job command.
     */
    List<CommandToken> getLinkCommand() {
        final String methodLogName = classLogName + "::getLinkCommand()";
        logger.trace(methodLogName);

        return this.linkCommand;
    }


    /**
     * Getter accessor method for the rbs.recursive.deletion.command configuration option.
     * @return the recursive deletion command.
     */
    List<CommandToken> getRecursiveDeletionCommand() {
        final String methodLogName = classLogName + "::getRecursiveDeletionCommand()";
        logger.trace(methodLogName);

        return this.recursiveDeletionCommand;
    }
}
