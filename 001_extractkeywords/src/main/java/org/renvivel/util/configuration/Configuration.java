package org.renvivel.util.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Typed application configuration described by a metaconfiguration resource on the classpath.
 * <p>
 * <b>Metaconfiguration format.</b> The resource is a properties file. The entries
 * <code>meta.name</code> (program name) and <code>meta.version</code> (program version) give the
 * version message "&lt;name&gt; version &lt;version&gt;"; the optional <code>meta.usage</code>
 * (default "[options]") follows the name in the help message. Every other entry declares one
 * configuration key, in this form (fields separated by '|', blanks around them ignored; the
 * description may itself contain '|'):
 * <pre>
 * &lt;key&gt; = &lt;type&gt; | &lt;default&gt; | &lt;use&gt; | &lt;option&gt; | &lt;description&gt;
 *
 * ek.output.mode             = String  | FILE | optional  |         | Output mode: FILE or DB.
 * ek.configuration.file.path = String  | -    | mandatory | -c FILE | Path of the configuration file.
 * rbs.help                   = Boolean | false| optional  | -h,--help | Print the help message.
 * rbs.daemon.mode            = Boolean | false| internal  |         | Derived by the program.
 * </pre>
 * <ul>
 * <li>type: <code>String</code>, <code>Boolean</code> (true/false, any case) or
 * <code>Integer</code>.</li>
 * <li>default: the value used when no other source gives one; empty means the empty string. A
 * single <code>-</code> means no default: the key then has no value (valueAvailable() is false,
 * the getters return null) until a source gives one.</li>
 * <li>use: <code>mandatory</code> (checkConfiguration() fails unless the key has a value, and a
 * String value must not be blank; a mandatory key that has a command-line option and no value
 * after parseCommandLine() makes parseCommandLine() fail, so that the help is printed),
 * <code>optional</code>, or <code>internal</code> (set by the program through setValue() only:
 * never read from a file, system property or command line, and left out of help and
 * templates).</li>
 * <li>option: empty for none; else one or more option names joined by commas, each starting with
 * '-', followed by a blank and an argument name if the option takes a value
 * (<code>-c FILE</code>). An option without argument is a flag and sets a Boolean key to true.
 * Arguments that are no option, and all arguments after <code>--</code>, are kept and returned by
 * getRemainingCommandLineArguments().</li>
 * <li>description: one line of help text, also written into templates.</li>
 * </ul>
 * Keys are kept in the order of the resource, for help, templates and logging.
 * <p>
 * <b>Sources.</b> A value comes from, in rising precedence: the default, the application
 * properties file (loadApplicationProperties), Java system properties named like the keys
 * (loadSystemProperties), the command line (parseCommandLine), and setValue(). A source never
 * overrides a value given by a source of higher precedence, whatever the order of the calls; so
 * command-line values win over file values. Unknown keys in a file are ignored with a warning.
 * <p>
 * All public and protected methods are synchronized, so one instance may be read from many
 * threads.
 */
public abstract class Configuration {

  static final Logger logger = Logger.getLogger(Configuration.class);
  private static final String classLogName = "Configuration";

  // Value sources, lowest precedence first.
  private static final int SOURCE_DEFAULT = 0;
  private static final int SOURCE_FILE = 1;
  private static final int SOURCE_SYSTEM = 2;
  private static final int SOURCE_COMMAND_LINE = 3;
  private static final int SOURCE_SET = 4;

  /**
   * One declared key with its current value.
   */
  private static final class Entry {
    String key;
    Class<?> type;
    String defaultText;
    String use;
    String[] options = new String[0];
    String argument;
    String description;
    Object value;
    int source = SOURCE_DEFAULT;
  }

  private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
  private final Map<String, Entry> optionMap = new HashMap<String, Entry>();
  private String programName;
  private String programVersion;
  private String programUsage = "[options]";
  private String[] remainingArguments = new String[0];

  /**
   * Reads the metaconfiguration and sets every key to its default.
   *
   * @param metaConfigurationPath classpath resource path of the metaconfiguration
   * @throws NullPointerException if metaConfigurationPath is null
   * @throws MetaConfigurationError if the resource is missing or malformed
   */
  protected Configuration(String metaConfigurationPath) throws NullPointerException, MetaConfigurationError {
    if (metaConfigurationPath == null) {
      throw new NullPointerException(classLogName + "() - metaConfigurationPath must not be null.");
    }
    final List<String> order = new ArrayList<String>();
    Properties meta = new Properties() {
      private static final long serialVersionUID = 1L;

      @Override
      public synchronized Object put(Object key, Object value) {
        if (!containsKey(key)) {
          order.add((String) key);
        }
        return super.put(key, value);
      }
    };
    InputStream in = Configuration.class.getClassLoader().getResourceAsStream(metaConfigurationPath);
    if (in == null) {
      throw new MetaConfigurationError("metaconfiguration [" + metaConfigurationPath + "] not found.");
    }
    try {
      meta.load(in);
    } catch (IOException e) {
      throw new MetaConfigurationError("unable to read metaconfiguration [" + metaConfigurationPath + "]: " + e.getMessage());
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        // nothing left to read
      }
    }
    for (String key : order) {
      String text = meta.getProperty(key).trim();
      if (key.equals("meta.name")) {
        programName = text;
      } else if (key.equals("meta.version")) {
        programVersion = text;
      } else if (key.equals("meta.usage")) {
        programUsage = text;
      } else {
        declare(metaConfigurationPath, key, text);
      }
    }
    if (programName == null || programVersion == null) {
      throw new MetaConfigurationError("metaconfiguration [" + metaConfigurationPath + "] lacks meta.name or meta.version.");
    }
  }

  private void declare(String path, String key, String text) throws MetaConfigurationError {
    String where = "metaconfiguration [" + path + "] key [" + key + "]: ";
    String[] fields = text.split("\\|", 5);
    if (fields.length != 5) {
      throw new MetaConfigurationError(where + "expected type | default | use | option | description.");
    }
    Entry e = new Entry();
    e.key = key;
    String type = fields[0].trim();
    if (type.equals("String")) {
      e.type = String.class;
    } else if (type.equals("Boolean")) {
      e.type = Boolean.class;
    } else if (type.equals("Integer")) {
      e.type = Integer.class;
    } else {
      throw new MetaConfigurationError(where + "unknown type [" + type + "].");
    }
    e.defaultText = fields[1].trim();
    e.use = fields[2].trim();
    if (!e.use.equals("mandatory") && !e.use.equals("optional") && !e.use.equals("internal")) {
      throw new MetaConfigurationError(where + "use must be mandatory, optional or internal.");
    }
    String option = fields[3].trim();
    if (option.length() > 0) {
      String[] parts = option.split("\\s+", 2);
      e.options = parts[0].split(",");
      e.argument = parts.length > 1 ? parts[1] : null;
      if (e.argument == null && e.type != Boolean.class) {
        throw new MetaConfigurationError(where + "an option without argument needs a Boolean key.");
      }
      if (e.use.equals("internal")) {
        throw new MetaConfigurationError(where + "an internal key takes no option.");
      }
      for (String name : e.options) {
        if (!name.startsWith("-") || optionMap.containsKey(name)) {
          throw new MetaConfigurationError(where + "invalid or duplicate option [" + name + "].");
        }
        optionMap.put(name, e);
      }
    }
    e.description = fields[4].trim();
    if (!e.defaultText.equals("-")) {
      try {
        e.value = convert(e, e.defaultText);
      } catch (IllegalArgumentException ex) {
        throw new MetaConfigurationError(where + ex.getMessage());
      }
    }
    entries.put(key, e);
  }

  private static Object convert(Entry e, String text) throws IllegalArgumentException {
    if (e.type == Boolean.class) {
      String t = text.trim();
      if (t.equalsIgnoreCase("true")) {
        return Boolean.TRUE;
      } else if (t.equalsIgnoreCase("false")) {
        return Boolean.FALSE;
      }
      throw new IllegalArgumentException("[" + e.key + "] value [" + text + "] is not a Boolean.");
    } else if (e.type == Integer.class) {
      try {
        return Integer.valueOf(text.trim());
      } catch (NumberFormatException ex) {
        throw new IllegalArgumentException("[" + e.key + "] value [" + text + "] is not an Integer.");
      }
    }
    return text;
  }

  private void store(Entry e, Object value, int source) {
    if (source >= e.source) {
      e.value = value;
      e.source = source;
    }
  }

  private Entry entry(String key) throws IllegalArgumentException {
    Entry e = entries.get(key);
    if (e == null) {
      throw new IllegalArgumentException(classLogName + " - unknown configuration key [" + key + "].");
    }
    return e;
  }

  private Entry entry(String key, Class<?> type) throws IllegalArgumentException {
    Entry e = entry(key);
    if (e.type != type) {
      throw new IllegalArgumentException(classLogName + " - configuration key [" + key + "] is a "
          + e.type.getSimpleName() + ", not a " + type.getSimpleName() + ".");
    }
    return e;
  }

  /**
   * Parses the command line. Unknown options, missing option arguments, values of the wrong type
   * and missing mandatory command-line keys are logged and make the result false.
   *
   * @return true if the command line was valid
   */
  protected synchronized boolean parseCommandLine(String[] arguments) {
    final String methodLogName = classLogName + "::parseCommandLine()";
    boolean ok = true;
    List<String> remaining = new ArrayList<String>();
    for (int i = 0; i < arguments.length; i++) {
      String argument = arguments[i];
      if (argument.equals("--")) {
        for (i++; i < arguments.length; i++) {
          remaining.add(arguments[i]);
        }
      } else if (argument.startsWith("-") && argument.length() > 1) {
        Entry e = optionMap.get(argument);
        if (e == null) {
          logger.error(methodLogName + " - unknown option [" + argument + "].");
          ok = false;
          continue;
        }
        String text = "true";
        if (e.argument != null) {
          if (i + 1 >= arguments.length) {
            logger.error(methodLogName + " - option [" + argument + "] needs an argument " + e.argument + ".");
            ok = false;
            continue;
          }
          text = arguments[++i];
        }
        try {
          store(e, convert(e, text), SOURCE_COMMAND_LINE);
        } catch (IllegalArgumentException ex) {
          logger.error(methodLogName + " - option [" + argument + "]: " + ex.getMessage());
          ok = false;
        }
      } else {
        remaining.add(argument);
      }
    }
    remainingArguments = remaining.toArray(new String[remaining.size()]);
    for (Entry e : entries.values()) {
      if (e.use.equals("mandatory") && e.options.length > 0 && e.value == null) {
        logger.error(methodLogName + " - option [" + e.options[0] + "] must be given.");
        ok = false;
      }
    }
    return ok;
  }

  /**
   * Loads a properties file of configuration values.
   *
   * @return false if the file cannot be read or holds a value of the wrong type
   */
  protected synchronized boolean loadApplicationProperties(File file) {
    final String methodLogName = classLogName + "::loadApplicationProperties()";
    Properties properties = new Properties();
    try {
      FileInputStream in = new FileInputStream(file);
      try {
        properties.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      logger.error(methodLogName + " - unable to read [" + file + "]: " + e.getMessage());
      return false;
    }
    boolean ok = true;
    for (String key : properties.stringPropertyNames()) {
      Entry e = entries.get(key);
      if (e == null || e.use.equals("internal")) {
        logger.warn(methodLogName + " - [" + file + "]: unknown key [" + key + "] ignored.");
        continue;
      }
      try {
        store(e, convert(e, properties.getProperty(key).trim()), SOURCE_FILE);
      } catch (IllegalArgumentException ex) {
        logger.error(methodLogName + " - [" + file + "]: " + ex.getMessage());
        ok = false;
      }
    }
    return ok;
  }

  /**
   * Takes the value of every non-internal key from the Java system property of the same name,
   * where one is set.
   *
   * @return false if a system property holds a value of the wrong type
   */
  protected synchronized boolean loadSystemProperties() {
    final String methodLogName = classLogName + "::loadSystemProperties()";
    boolean ok = true;
    for (Entry e : entries.values()) {
      String text = System.getProperty(e.key);
      if (text != null && !e.use.equals("internal")) {
        try {
          store(e, convert(e, text), SOURCE_SYSTEM);
        } catch (IllegalArgumentException ex) {
          logger.error(methodLogName + " - " + ex.getMessage());
          ok = false;
        }
      }
    }
    return ok;
  }

  /**
   * Checks that every mandatory key has a value, not blank for a String. Subclasses add their own
   * checks and call this one.
   */
  protected synchronized boolean checkConfiguration() {
    final String methodLogName = classLogName + "::checkConfiguration()";
    boolean ok = true;
    for (Entry e : entries.values()) {
      if (e.use.equals("mandatory")
          && (e.value == null || (e.value instanceof String && ((String) e.value).trim().length() == 0))) {
        logger.error(methodLogName + " - [" + e.key + "] must be specified.");
        ok = false;
      }
    }
    return ok;
  }

  /**
   * @return true if the key has a value; false if it has none (no default and no source gave one)
   * @throws IllegalArgumentException if the key is not declared
   */
  public synchronized boolean valueAvailable(String key) throws IllegalArgumentException {
    return entry(key).value != null;
  }

  /**
   * @return the value, or null if the key has none
   * @throws IllegalArgumentException if the key is not declared or not a String
   */
  public synchronized String getString(String key) throws IllegalArgumentException {
    return (String) entry(key, String.class).value;
  }

  /**
   * @return the value, or null if the key has none
   * @throws IllegalArgumentException if the key is not declared or not a Boolean
   */
  public synchronized Boolean getBoolean(String key) throws IllegalArgumentException {
    return (Boolean) entry(key, Boolean.class).value;
  }

  /**
   * @return the value, or null if the key has none
   * @throws IllegalArgumentException if the key is not declared or not an Integer
   */
  public synchronized Integer getInteger(String key) throws IllegalArgumentException {
    return (Integer) entry(key, Integer.class).value;
  }

  /**
   * Sets a value; it takes precedence over every other source.
   *
   * @param value a String, Boolean or Integer, as the key's type; null removes the value
   * @throws IllegalArgumentException if the key is not declared or the value has another type
   */
  public synchronized void setValue(String key, Object value) throws IllegalArgumentException {
    Entry e = entry(key);
    if (value != null && !e.type.isInstance(value)) {
      throw new IllegalArgumentException(classLogName + " - configuration key [" + key + "] takes a "
          + e.type.getSimpleName() + ", not [" + value + "].");
    }
    store(e, value, SOURCE_SET);
  }

  /**
   * @return the command-line arguments that were no option, in order; never null
   */
  public synchronized String[] getRemainingCommandLineArguments() {
    return remainingArguments.clone();
  }

  /**
   * Logs every key and its value at the given level. Values of keys whose name contains
   * "password" are masked.
   */
  protected synchronized void logConfiguration(Level level) {
    final String methodLogName = classLogName + "::logConfiguration()";
    for (Entry e : entries.values()) {
      Object value = e.value;
      if (value != null && e.key.toLowerCase().contains("password") && value.toString().length() > 0) {
        value = "********";
      }
      logger.log(level, methodLogName + " - [" + e.key + "] = [" + value + "]");
    }
  }

  private String versionMessage() {
    return programName + " version " + programVersion;
  }

  /**
   * Prints the version message on standard output.
   */
  protected synchronized void printVersionMessage() {
    System.out.println(versionMessage());
  }

  /**
   * Logs the version message at the given level.
   */
  protected synchronized void logVersionMessage(Level level) {
    logger.log(level, versionMessage());
  }

  /**
   * Prints the usage and every command-line option with its description on standard output.
   */
  protected synchronized void printCommandLineHelpMessage() {
    StringBuilder sb = new StringBuilder("Usage: " + programName + " " + programUsage + "\nOptions:\n");
    for (Entry e : entries.values()) {
      if (e.options.length > 0) {
        sb.append("  ").append(String.join(", ", e.options));
        if (e.argument != null) {
          sb.append(' ').append(e.argument);
        }
        sb.append("\n      ").append(e.description).append(" [").append(e.key).append(", ").append(e.use);
        if (e.argument != null && !e.defaultText.equals("-")) {
          sb.append(", default: ").append(e.defaultText);
        }
        sb.append("]\n");
      }
    }
    System.out.print(sb);
  }

  /**
   * Writes a properties file holding every non-internal key with its description and default.
   * Keys without default are written commented out, unless mandatory.
   *
   * @return true if the file was written
   */
  protected synchronized boolean createTemplatePropertyFile(File outputFile) {
    final String methodLogName = classLogName + "::createTemplatePropertyFile()";
    try {
      PrintWriter out = new PrintWriter(outputFile, "UTF-8");
      out.println("# " + versionMessage() + " configuration template");
      for (Entry e : entries.values()) {
        if (e.use.equals("internal")) {
          continue;
        }
        out.println();
        out.println("# " + e.description);
        out.println("# " + e.type.getSimpleName() + ", " + e.use
            + (e.options.length > 0 ? ", command line: " + String.join(",", e.options) : ""));
        if (e.defaultText.equals("-")) {
          out.println((e.use.equals("mandatory") ? "" : "#") + e.key + "=");
        } else {
          out.println(e.key + "=" + e.defaultText.replace("\\", "\\\\"));
        }
      }
      out.close();
      if (out.checkError()) {
        throw new IOException("write error");
      }
    } catch (IOException e) {
      logger.error(methodLogName + " - unable to write [" + outputFile + "]: " + e.getMessage());
      return false;
    }
    return true;
  }
}
