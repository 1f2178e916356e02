package org.renvivel.rbscheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.configuration.Configuration;

/*****************************************************************************************************************************
<p>
RBSInstrumentConfiguration extends Configuration. It holds the instrument-specific configuration, parses the job commands
and implements instrument-specific configuration checking.
<p>
*****************************************************************************************************************************/

class RBSInstrumentConfiguration
		extends Configuration {
	// Class variables:

	// Class Logger instance:
	static final Logger logger = Logger.getLogger(RBSInstrumentConfiguration.class);
	// Class log name:
	private static final String classLogName = "RBSInstrumentConfiguration";

	// Location of meta-configuration file with respect to this class:
	private static final String META_CONFIGURATION_PATH = "org/renvivel/rbscheduler/RBSInstrumentMetaConfiguration.properties";

	// Instance variables:

	// Flag indicating whether this configuration has been configured yet:
	private boolean configureCalled = false;
	// Flag indicating status of configuration of this configuration:
	private volatile boolean isConfigured = false;

	// Class statics used to detect illegal tokens in the instrument configuration file:

	// An array of flags, where an index value of true means that the corresponding token may be included in a command:
	private static final boolean[] permittedTokens = new boolean[CommandToken.TOKEN_PERMISSION_ARRAY_LENGTH];

	// As above, but for the main job command, which additionally permits token type 12:
	private static final boolean[] permittedMainJobTokens = new boolean[CommandToken.TOKEN_PERMISSION_ARRAY_LENGTH];

	// List of tokens that make up the opening job command:
	private ArrayList<CommandToken> modifiableOpeningJobCommand = new ArrayList<CommandToken>(0);
	/**
	 * Field initialisers run in declaration order, so each view wraps the list declared just above
	 * it. The view keeps seeing the tokens added during setup after the modifiable reference is
	 * nulled. Moving a view above its list would pass null and throw NullPointerException at
	 * construction.
	 */
	private final List<CommandToken> openingJobCommand = Collections.unmodifiableList(modifiableOpeningJobCommand);
	// List of tokens that make up the main job command:
	private ArrayList<CommandToken> modifiableMainJobCommand = new ArrayList<CommandToken>(0);
	private final List<CommandToken> mainJobCommand = Collections.unmodifiableList(modifiableMainJobCommand);
	// List of tokens that make up the closing job command:
	private ArrayList<CommandToken> modifiableClosingJobCommand = new ArrayList<CommandToken>(0);
	private final List<CommandToken> closingJobCommand = Collections.unmodifiableList(modifiableClosingJobCommand);

	// Static initialiser block:
	static {
		// Set default values of internal arrays:
		Arrays.fill(RBSInstrumentConfiguration.permittedTokens, true);
		// Both arrays are indexed by token type 0 to 12 and start fully permitted; the lines below
		// only remove types.
		Arrays.fill(RBSInstrumentConfiguration.permittedMainJobTokens, true);

		// Exclude the tokens that aren't permitted in an non-main job command:
		RBSInstrumentConfiguration.permittedTokens[CommandToken.FILESYSTEM_PATH_LIST] = false;
		// Types 1 and 2 are refused in every command. Type 12 is refused only outside the main job
		// command.
		RBSInstrumentConfiguration.permittedTokens[CommandToken.FILESYSTEM_PATH] = false;
		RBSInstrumentConfiguration.permittedTokens[CommandToken.RBS_JOB_INSTANCE] = false;

		// Exclude the tokens that aren't permitted in a main job command:
		RBSInstrumentConfiguration.permittedMainJobTokens[CommandToken.FILESYSTEM_PATH_LIST] = false;
		RBSInstrumentConfiguration.permittedMainJobTokens[CommandToken.FILESYSTEM_PATH] = false;
	}

	// Constructor:

	RBSInstrumentConfiguration() {
		// Call superclass constructor:
		super(META_CONFIGURATION_PATH);

		// Log method entry:
		final String methodLogName = classLogName + "::" + classLogName + "()";
		logger.trace(methodLogName);
	}

	// Package methods (in alphabetical order):

	/**
	Perform whatever configuration steps are required for the current instrument.
	@param instrumentConfigurationFile reference to the file to load the configuration from; may not be null.
	@throws NullPointerException if instrumentConfigurationFile is null.
	@throws IllegalStateException if this method is invoked more than once on this class instance.
	@return true if the instrument was configured successfully and false otherwise.
	*/
	boolean configure(final File instrumentConfigurationFile)
			throws IllegalStateException, NullPointerException {
		// Log method entry:
		final String methodLogName = classLogName + "::" + "configure()";
		logger.trace(methodLogName);

		// Require that this method is only called once on this class instance:
		if (this.configureCalled) {
			final String message = methodLogName + " - this method can only be called once per RBSInstrumentConfiguration" + " instance.";
			logger.fatal(message);
			throw new IllegalStateException(message);
		} else {
			// The flag is set before the null check and the load, so a null argument or a failed
			// load still uses up the single permitted call. A new instance is needed to retry.
			this.configureCalled = true;
		}

		// Require non-null parameter:
		if (instrumentConfigurationFile == null) {
			// The file path is stored before loading, so it is recorded even if loading fails.
			final String message = methodLogName + " - instrumentConfigurationFile must not be null.";
			logger.fatal(message);
			throw new NullPointerException(message);
		}

		// Store configuration file in configuration:
		this.setValue("rbs.instrument.configuration.file", instrumentConfigurationFile.getPath());

		// Name of the configured instrument:
		String instrumentName = null;

		// Load the instrument configuration file:
		if (this.loadApplicationProperties(instrumentConfigurationFile)) {
			// Instrument configuration file loaded ok:

			// Log whether a valid instrument key is present in the configuration:
			if (this.valueAvailable("rbs.instrument.name")) {
				// The instrument name key is present:
				instrumentName = this.getString("rbs.instrument.name");
				logger.info(methodLogName + " - instrument configuration file [" + instrumentConfigurationFile + "] loaded for instrument [" + instrumentName + "].");
			} else {
				// The instrument name key is not present:
				logger.error(methodLogName + " - the contents of file [" + instrumentConfigurationFile + "] are insufficient to configure an instrument.");
				// Every early false return leaves isConfigured false.
				return false;
			}

			// Perform internal setup operations based on the configuration so far:
			if (performInternalSetup()) {
				// Internal setup operations succeeded.

				logger.info(methodLogName + " - internal setup for instrument [" + instrumentName + "] complete.");
			} else {
				// Internal setup failed:

				logger.error(methodLogName + " - unable to perform internal setup for instrument [" + instrumentName + "].");
				return false;
			}

			// Check that the configuration is consistent now that the internal setup has been performed:
			if (checkConfiguration()) {
				// Configuration check completed successfully:

				logger.info(methodLogName + " - configuration check passed for instrument [" + instrumentName + "].");
			} else {
				// Configuration check failed:

				logger.error(methodLogName + " - configuration check failed for instrument [" + instrumentName + "].");
				return false;
			}

			// Basic configuration handling seems to have worked OK. Log the final configuration file before returning:

			logger.info(methodLogName + " - logging configuration for instrument [" + instrumentName + "] at level [" + Level.DEBUG + "].");
			// Reached only after setup and the check have both passed; isConfigured is set only on
			// this path.
			logConfiguration(Level.DEBUG);

			// Set the "isConfigured" flag:
			this.isConfigured = true;
		} else {
			// Instrument configuration file did not load properly:

			logger.error(methodLogName + " - unable to configure instrument from file [" + instrumentConfigurationFile + "].");
			return false;
		}

		// If this point is reached then the instrument configuration file has been loaded successfully and the
		// configuration checked out ok:
		logger.info(methodLogName + " - configuration for instrument [" + instrumentName + "] complete.");
		return true;
	}

	/**
	@return the job command; this List is immutable.
	*/
	List<CommandToken> getClosingJobCommand() {
		// Log method entry:
		final String methodLogName = classLogName + "::" + "getClosingJobCommand()";
		logger.trace(methodLogName);

		// Return a reference to the immutable list:
		return this.closingJobCommand;
	}

	/**
	@return the job command; this List is immutable.
	*/
	List<CommandToken> getMainJobCommand() {
		// Log method entry:
		final String methodLogName = classLogName + "::" + "getMainJobCommand()";
		logger.trace(methodLogName);

		// Return a reference to the immutable list:
		return this.mainJobCommand;
	}

	/**
	@return the job command; this List is immutable.
	*/
	List<CommandToken> getOpeningJobCommand() {
		// Log method entry:
		final String methodLogName = classLogName + "::" + "getOpeningJobCommand()";
		logger.trace(methodLogName);

		// Return a reference to the immutable list:
		return this.openingJobCommand;
	}

	/**
	@return true/false to indicate whether this instance has been configured.
	*/
	final boolean isConfigured() {
		// Log method entry:
		final String methodLogName = classLogName + "::" + "isConfigured()";
		logger.trace(methodLogName);

		// isConfigured is volatile, so another thread reading it sees the value set by configure()
		// without further locking.
		return this.isConfigured;
	}
	
	/**
	Writes a default instrument property file template to the given file.
	@return true if the file was created ok, false otherwise.
	@throws NullPointerException if outputFile is null.
	@throws UnsupportedOperationException if this method is called from anywhere other than an RBSConfiguration method.
	*/
	boolean writeTemplatePropertyFile(final File outputFile)
	throws NullPointerException, UnsupportedOperationException {
		// Log method entry:
		final String methodLogName = classLogName + "::" + "writeTemplatePropertyFile()";
		logger.trace(methodLogName);
		
		// Require that this method is only called from an RBSConfiguration method.
		// Get a Throwable:
		final Throwable throwable = new Throwable();
		// Fill in its stack trace:
		throwable.fillInStackTrace();
		// Get the stack trace:
		final StackTraceElement[] stackTrace = throwable.getStackTrace();
		// Extract the caller class name:
		String className = null;
		// Element 0 is this method and element 1 is its direct caller. A JVM may omit frames; if
		// the trace is too short, className stays null and the call is refused.
		if (stackTrace.length > 1) {
			className = stackTrace[1].getClassName();
		}
		// The match is on the exact class name of the immediate caller, so subclasses, nested
		// classes and indirect callers are all refused.
		if (!RBSConfiguration.class.getName().equals(className)) {
			final String message = methodLogName + " - this method can only be called from an RBSConfiguration method.";
			logger.fatal(message);
			throw new UnsupportedOperationException(message);
		}
		
		return createTemplatePropertyFile(outputFile);
	}

	// Private methods (in alphabetical order):

	// Do any remaining setup required to support the configured instrument.
	private boolean performInternalSetup() {
		// Log method entry:
		final String methodLogName = classLogName + "::" + "performInternalSetup()";
		// Sets the effective parallel job limit. For example, a maximum of 4 with both parallel
		// flags false gives 1, and with either flag true it gives 4. Values of 1 or less pass
		// through unchanged, so 0 stays 0.
		logger.trace(methodLogName);

		// Cap the effective number of parallel jobs if no parallelism is possible:
		if (this.getInteger("rbs.instrument.maximum.parallel.jobs").intValue() > 1
		        && !this.getBoolean("rbs.instrument.allow.parallel.rbs")
				&& !this.getBoolean("rbs.instrument.allow.parallel.main.jobs")) {
			// Warn of the impossibility of parallelism:
			logger.warn(methodLogName + " - both [rbs.instrument.allow.parallel.rbs] and [rbs.instrument.allow.parallel.main.jobs] are false." + " No parallelism is possible. Capping [rbs.instrument.maximum.parallel.jobs] from [" + this.getInteger("rbs.instrument.maximum.parallel.jobs") + "]" + " to [" + 1 + "].");
			// Cap the actual usable number of parallel jobs:
			setValue("rbs.instrument.effective.maximum.parallel.jobs", new Integer(1));
		} else {
			// Otherwise set both to the configured value:
			setValue("rbs.instrument.effective.maximum.parallel.jobs", new Integer(this.getInteger("rbs.instrument.maximum.parallel.jobs").intValue()));
		}

		// Set a flag to indicate whether the loading of the job commands was successful, thus enabling us to log all errors
		// before returning:
		boolean setupSuccessful = true;

		// Only configure the opening job stuff if enabled in the configuration file:
		if (this.getBoolean("rbs.instrument.run.opening.job")) {
			// Each command is parsed in its own try, so every parse failure is logged before setup
			// reports failure. A failed parse leaves its list empty, which checkConfiguration()
			// then rejects.
			try {
				// Parse the instrument opening job command in the configuration:
				this.modifiableOpeningJobCommand.addAll(CommandToken.getTokenList(this.getString("rbs.instrument.opening.job.command"), true, // recombineStrings
						RBSInstrumentConfiguration.permittedTokens));
			} catch (final Exception e) {
				// Problems with the opening job command; something didn't get parsed properly:
				logger.error(methodLogName + " - [rbs.instrument.opening.job.command] unable to parse the opening job command.");
				setupSuccessful = false;
			}
		}

		// Instances of CommandToken should be created for each of the tokens of the main job command:
		if (this.valueAvailable("rbs.instrument.main.job.command")) {
			// The main job command is always required and is the only one that allows token type
			// 12.
			try {
				// Parse the instrument main job command in the configuration:
				this.modifiableMainJobCommand.addAll(CommandToken.getTokenList(this.getString("rbs.instrument.main.job.command"), true, // recombineStrings
						RBSInstrumentConfiguration.permittedMainJobTokens));
			} catch (final Exception e) {
				// Problems with the main job command; something didn't get parsed properly:
				logger.error(methodLogName + " - [rbs.instrument.main.job.command] unable to parse the main job command.");
				setupSuccessful = false;
			}
		} else {
			// Main job command not specified - borked:
			logger.error(methodLogName + " - [rbs.instrument.main.job.command] the main job command must be specified.");
			setupSuccessful = false;
		}

		// Only configure the closing job stuff if enabled in the configuration file:
		if (this.getBoolean("rbs.instrument.run.closing.job")) {
			try {
				// Parse the instrument closing job command in the configuration:
				this.modifiableClosingJobCommand.addAll(CommandToken.getTokenList(this.getString("rbs.instrument.closing.job.command"), true, // recombineStrings
						RBSInstrumentConfiguration.permittedTokens));
			} catch (final Exception e) {
				// Problems with the closing job command; something didn't get parsed properly:
				logger.error(methodLogName + " - [rbs.instrument.closing.job.command] unable to parse the closing job command.");
				setupSuccessful = false;
			}
		}

		// Drop the modifiable references so that the job commands can no longer be changed:
		this.modifiableOpeningJobCommand = null;
		// After this, a second call would throw NullPointerException at addAll. configure()'s
		// single-call guard keeps this method from running twice.
		this.modifiableMainJobCommand = null;
		this.modifiableClosingJobCommand = null;

		// False if any command failed to parse or the main command is absent. The effective
		// parallel limit is set either way.
		return setupSuccessful;
	}

	/**
	Checks the integrity of the configuration as a whole.
	@return true if the configuration is consistent; false if it is internally inconsistent.
	*/
	protected synchronized boolean checkConfiguration() {
		// Log method entry:
		final String methodLogName = classLogName + "::" + "checkConfiguration()";
		// Relies on performInternalSetup() having filled the token lists first; configure() calls
		// the two in that order.
		logger.trace(methodLogName);

		logger.debug(methodLogName + " - checking configuration.");

		// Set a flag to indicate whether the configuration is OK; the standard practice of failing on the first error makes
		// troubleshooting a configuration problem more time-consuming than it needs to be:
		boolean checkPassed = true;

		// First perform basic configuration checks (i.e. the ones that are the same regardless of application):
		if (!super.checkConfiguration()) {
			// The basic configuration check failed:

			logger.error(methodLogName + " - basic configuration check failed.");

			// A failure only clears the flag, so all remaining checks still run and log.
			checkPassed = false;
		}
		logger.debug(methodLogName + " - basic configuration check passed.");

		// Check for minimum jobs etc.
		if (getInteger("rbs.instrument.maximum.parallel.jobs").intValue() < 0) {
			logger.error(methodLogName + " - [rbs.instrument.maximum.parallel.jobs] must not be negative.");
			checkPassed = false;
		}
		// Both the raw command string and, further down, the parsed token list are checked. A
		// non-blank command that parses to no tokens is therefore also rejected.
		if (getBoolean("rbs.instrument.run.opening.job") && "".equals(getString("rbs.instrument.opening.job.command").trim())) {
			logger.error(methodLogName + " - [rbs.instrument.run.opening.job]" + "[rbs.instrument.opening.job.command] opening jobs are enabled, but the command is blank.");
			checkPassed = false;
		}
		if (getInteger("rbs.instrument.opening.job.timeout").intValue() < 0) {
			logger.error(methodLogName + " - [rbs.instrument.opening.job.timeout] must not be negative.");
			checkPassed = false;
		}
		// The main job command must not be blank:
		if ("".equals(getString("rbs.instrument.main.job.command").trim())) {
			logger.error(methodLogName + " - [rbs.instrument.main.job.command] the main job command must not be blank.");
			checkPassed = false;
		}
		if (getInteger("rbs.instrument.main.job.timeout").intValue() < 0) {
			logger.error(methodLogName + " - [rbs.instrument.main.job.timeout] must not be negative.");
			checkPassed = false;
		}
		// Timeouts and the parallel job limit may be zero, but at least one main job per block is
		// required.
		if (getInteger("rbs.instrument.main.jobs.per.rb").intValue() < 1) {
			logger.error(methodLogName + " - [rbs.instrument.main.jobs.per.rb] must be at least one.");
			checkPassed = false;
		}
		if (getBoolean("rbs.instrument.run.closing.job") && "".equals(getString("rbs.instrument.closing.job.command").trim())) {
			logger.error(methodLogName + " - [rbs.instrument.run.closing.job]" + "[rbs.instrument.closing.job.command] closing jobs are enabled, but the command is blank.");
			checkPassed = false;
		}
		if (getInteger("rbs.instrument.closing.job.timeout").intValue() < 0) {
			logger.error(methodLogName + " - [rbs.instrument.closing.job.timeout] must not be negative.");
			checkPassed = false;
		}
		if (getBoolean("rbs.instrument.delete.temporary.files.on.rb.failure")) {
			logger.warn(methodLogName + " - [rbs.instrument.delete.temporary.files.on.rb.failure] deleting temporary files" + " after an RB fails may make it harder to debug the failure.");
			// This isn't a big deal, so we won't cause failure just for this.
		}

		// Check the opening, main and closing job commands are valid:
		if (getBoolean("rbs.instrument.run.opening.job") && this.openingJobCommand.isEmpty()) {
			logger.error(methodLogName + " - [rbs.instrument.run.opening.job]" + " opening jobs are enabled, but [rbs.instrument.opening.job.command] does not specify a valid command.");
			checkPassed = false;
		}
		// An empty list means parsing failed, produced no tokens, or the key was absent.
		if (this.mainJobCommand.isEmpty()) {
			logger.error(methodLogName + " - [rbs.instrument.main.job.command] does not specify a valid command.");
			checkPassed = false;
		}
		if (getBoolean("rbs.instrument.run.closing.job") && this.closingJobCommand.isEmpty()) {
			logger.error(methodLogName + " - [rbs.instrument.run.closing.job]" + " closing jobs are enabled, but [rbs.instrument.closing.job.command] does not specify a valid command.");
			checkPassed = false;
		}

		// True only if every check above passed.
		return checkPassed;
	}
}
