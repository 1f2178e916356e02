package org.renvivel.rbscheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.RecipeInputFile;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * A task to determine whether input files needed by one or more reduction blocks can be accessed.
 *
 */

public class FileArrivalTask extends ProcessingTask {
    
    /** The logging object for this class. */
    
    static final Logger logger = Logger.getLogger(FileArrivalTask.class);
    
    /** The logging name for this class. */
    
    private static final String classLogName = "FileArrivalTask";
    
    /** The number of seconds which this task must wait between file-polling operations. */
    
    private final int pollingInterval;
    
    /** The time at which this task is allowed to begin polling for files. */
    
    private final Date nextPollingTime;
    
    /** The date format used for printing. */
    
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    
    /** A mutable counter used as part of the RBS-to-file map. */
    
    private class DownCounter {
    
	/**
	 * Kept mutable so a map value can be decremented in place without putting it into the map
	 * again.
	 */
	int count;
	
	DownCounter(final int startingValue) {
	
	    count = startingValue;
	}
	
	int decrementAndGet() {
    
	    return --count;
	}
    }
    
    /** A map between RBS messages (representing reduction blocks) for which required files have yet to arrive, and the corresponding DownCounter object holding the number of required files not yet arrived. */
    
    private final HashMap<RBSMessage, DownCounter> rbsMessageMap = new HashMap<RBSMessage, DownCounter>();
    
    /** A map between required files (represented as java.io.File objects) which have yet to arrive, and the set of RBS messages depending on their arrival. */
    
    private final HashMap<File, HashSet<RBSMessage>> fileMap = new HashMap<File, HashSet<RBSMessage>>();
    
    /** A Finish message instructing this task to finish up, held here until all reduction blocks no longer require file checking. If this is null, either no Finish message has been received, or the Finish message has been passed on to the output queue. */
    
    private Message finishMessage = null;
    
    /** Constructs a FileArrivalTask.
     *
     *  @param configuration the configuration object.
     *
     *  @throws NullPointerException if configuration is null or does not contain the property containing the polling interval.
     */
    
    FileArrivalTask(final RBSConfiguration configuration) throws NullPointerException {
    
	super(classLogName, 1, configuration.getInteger("rbs.required.file.polling.interval").intValue());
	
	final String methodLogName = classLogName + "::" + classLogName + "()";
	
	logger.trace(methodLogName);
	
	// The same property is read again here. The value is in seconds and is scaled by 1000 when the
	// next polling time is set.
	pollingInterval = configuration.getInteger("rbs.required.file.polling.interval").intValue();
	// Set to the current time, so the first call to process may poll at once. The Date is final
	// but is moved forward with setTime.
	nextPollingTime = new Date();
    }
    
    @Override
    protected boolean canProcessMessage(final Message message) {
	
	final String methodLogName = classLogName + "::canProcessMessage()";
	
	logger.trace(methodLogName);
	
	// Reduction-block message:
	if(message instanceof RBSMessage && message.getMessageType() == RBSMessage.REDUCTION_BLOCK) {
	
	    final RBSMessage msg = (RBSMessage)message;
	    
	    final boolean acceptMessage = msg.getRBState() == ReductionBlock.RB_IN_PROGRESS;
	    
	    logger.debug(methodLogName + ((acceptMessage) ? " - can" : " - cannot") + " process message [" + msg.getMessageIDString() + "].");
	    
	    return acceptMessage;
	}
	// Finish message:
	else if(message.getMessageType() == Message.MSG_FINISH) {
	
	    logger.debug(methodLogName + " - can process message [" + message.getMessageTypeString() + "].");
	    
	    return true;
	}
	
	logger.debug(methodLogName + " - cannot process message [" + message.getMessageTypeString() + "].");
	
	return false;
    }

    @Override
    protected void process(final List<Message> msgList) {
	
	final String methodLogName = classLogName + "::process()";
	
	logger.trace(methodLogName);
	
	Iterator<Message> msgIterator = msgList.iterator();
	
	Message currentMessage = null;
	RBSMessage rbsMessage = null;
	ReductionBlock reductionBlock = null;
	
	int pendingFiles = 0;
	
	List<File> fileList = null;
	Iterator<File> fileIterator = null;
	
	final HashSet<File> pendingFileSet = new HashSet<File>();
	
	while(msgIterator.hasNext()) {
	
	    currentMessage = msgIterator.next();
	
	    rbsMessage = null;
	    
	    switch(currentMessage.getMessageType()) {
	    
		case Message.MSG_FINISH: // Finish message.
		
		    // The Finish message is taken out of msgList and held until no block waits for files,
		    // so it leaves after every held block.
		    finishMessage = currentMessage;
		    msgIterator.remove();
		    
		    logger.debug(methodLogName + " - this task has been instructed to finish up.");
		    
		    break;
		
		case RBSMessage.REDUCTION_BLOCK: // New reduction block as far as this task can see.
		
		    rbsMessage = (RBSMessage)currentMessage;
		    
		    // A block arriving after Finish, later in the same list or in a later call, is an
		    // assertion failure, so Finish must come last.
		    if(finishMessage != null) {
		
			final String logMessage = methodLogName + " - message received containing " + rbsMessage.getMessageIDString() + ", but this task is finishing up.";
	    	
			logger.fatal(logMessage);
	    	
			throw new AssertionError(logMessage);
		    }
		    
		    reductionBlock = rbsMessage.getReductionBlock();
		    pendingFiles = 0;
		    
		    // The set is cleared for each block. A file listed twice, or in both the raw and
		    // calibration lists, counts once. Example: raw {a, b}, calibration {b, c}, with a
		    // present, gives pending {b, c} and a counter of 2.
		    pendingFileSet.clear();
		    
		    logger.debug(methodLogName + " - polling for raw files required by " + rbsMessage.getMessageIDString() + ".");
		    
		    fileList = makeJavaFileList(reductionBlock.getRawFileList());
		
		    fileIterator = fileList.iterator();

		    // A null available set means only the missing files are collected.
		    pollForFiles(fileIterator, null, pendingFileSet);
		    
		    logger.debug(methodLogName + " - polling for calibration files required by " + rbsMessage.getMessageIDString() + ".");
		    
		    fileList = makeJavaFileList(reductionBlock.getCalibFileList());
		    
		    fileIterator = fileList.iterator();
		    
		    pollForFiles(fileIterator, null, pendingFileSet);

		    pendingFiles = pendingFileSet.size();
		    
		    // A block with nothing missing stays in msgList. Only blocks that must wait are
		    // removed and held.
		    if(pendingFiles == 0) {
		    
			logger.info(methodLogName + " - " + rbsMessage.getMessageIDString() + " does not need to wait for any files.");
		    }
		    else {
		    
			logger.info(methodLogName + " - " + rbsMessage.getMessageIDString() + " needs to wait for " + pendingFiles + ((pendingFiles == 1) ? " file." : " files."));
		    
			rbsMessageMap.put(rbsMessage, new DownCounter(pendingFiles));
			
			addToFileMap(pendingFileSet.iterator(), rbsMessage);
			
			msgIterator.remove();
		    }
		    
		    break;
		    
		default:
    		
		    final String logMessage = methodLogName + " - cannot process message [" + currentMessage.getMessageTypeString() + "].";
	    	
		    logger.fatal(logMessage);
	    	
		    throw new AssertionError(logMessage);
	    }
	
	} // while
	
	// Both maps are empty or both are non-empty, since a counter exists only while its block has
	// at least one file entry.
	if(rbsMessageMap.isEmpty() ^ fileMap.isEmpty()) {
	
	    final String logMessage = methodLogName + " - map correspondence violation detected: rbsMessageMap is" + ((rbsMessageMap.isEmpty()) ? "" : " not") + " empty, but fileMap is" + ((fileMap.isEmpty()) ? "." : " not.");
	
	    logger.fatal(logMessage);
	
	    throw new AssertionError(logMessage);
	}
	    
	// Finish is released before the polling-time check, so closing is not delayed by the interval.
	if(rbsMessageMap.isEmpty() && finishMessage != null) {
	
	    logger.info(methodLogName + " - no reduction blocks are waiting for files.");
	    
	    msgList.add(finishMessage);
	    finishMessage = null;
	    
	    close();
	    
	    logger.debug(methodLogName + " - task closure initiated.");
	    
	    return;
	}
	
	// Between polls only newly arrived blocks are checked, when they arrive. Files already held
	// are not polled again.
	if(System.currentTimeMillis() < nextPollingTime.getTime()) {
	
	    logger.debug(methodLogName + " - it is not yet time to poll for newly-arrived files.");
	    
	    return;
	}
	
	// The product is computed in int, so intervals above 2147483 seconds overflow.
	nextPollingTime.setTime(System.currentTimeMillis() + pollingInterval * 1000);
	
	logger.debug(methodLogName + " - next polling time: " + dateFormat.format(nextPollingTime) + ".");
	
	if(rbsMessageMap.isEmpty()) {
	
	    logger.debug(methodLogName + " - no reduction blocks are waiting for files.");
	    
	    return;
	}
	
	// pendingFileSet is reused as the available set and may still hold the last block's pending
	// files, hence the clear.
	pendingFileSet.clear();
	
	//
	// fileMap must be empty unless rbsMessageMap is non-empty:
	//
	
	final HashSet<File> availableFileSet = pendingFileSet;
	
	fileIterator = fileMap.keySet().iterator();
	
	// Files are collected first and removed afterwards. Removing from fileMap while iterating its
	// key set would throw ConcurrentModificationException.
	pollForFiles(fileIterator, availableFileSet, null);
	
	final int availableFiles = availableFileSet.size();
	
	if(availableFiles == 0) {
	
	    logger.debug(methodLogName + " - no new files have become available.");
	    
	    return;
	}
	
	fileIterator = availableFileSet.iterator();
	
	File currentFile = null;
	
	HashSet<RBSMessage> currentMessageSet = null;
	
	Iterator<RBSMessage> rbsMessageIterator = null;
	
	while(fileIterator.hasNext()) {
	
	    currentFile = fileIterator.next();
	    
	    // Every file here came from the keys of fileMap, so the set returned is non-null.
	    currentMessageSet = fileMap.get(currentFile);
	    
	    fileMap.remove(currentFile);
	    
	    rbsMessageIterator = currentMessageSet.iterator();
	    
	    while(rbsMessageIterator.hasNext()) {
	    
		rbsMessage = rbsMessageIterator.next();
		
		logger.debug(methodLogName + " - file [" + currentFile + "] has become available for " + rbsMessage.getMessageIDString() + ".");
		
		// Each block's counter drops once per distinct arrived file and reaches zero exactly when
		// its last pending file appears.
		pendingFiles = rbsMessageMap.get(rbsMessage).decrementAndGet();
	    
		if(pendingFiles != 0) {
		
		    logger.info(methodLogName + " - " + rbsMessage.getMessageIDString() + " is waiting for " + pendingFiles + ((pendingFiles == 1) ? " file." : " files."));
		    
		    continue;
		}
		
		logger.info(methodLogName + " - all files have become available for " + rbsMessage.getMessageIDString() + ".");
		
		rbsMessageMap.remove(rbsMessage);
		
		// The released block goes back into msgList. A block that shares several files is added
		// only once, when its counter reaches zero.
		msgList.add(rbsMessage);
	    }
	}
	
	if(rbsMessageMap.isEmpty()) {
	
	    logger.info(methodLogName + " - no reduction blocks are waiting for files.");
	
	    // Finish is appended after the released blocks, so it follows them in msgList.
	    if(finishMessage != null) {
	
		msgList.add(finishMessage);
		finishMessage = null;
		
		close();
		
		logger.debug(methodLogName + " - task closure initiated.");
	    }
	}
	else {
	
	    logger.info(methodLogName + " - " + rbsMessageMap.size() + " reduction block" + ((rbsMessageMap.size() == 1) ? " is waiting for " : "s are waiting for a total of ") + fileMap.size() + " file" + ((fileMap.size() == 1) ? "." : "s."));
	}
	    
	return;
    }
    
    /** Converts a java.io.File list in RecipeInputFile format into a list of its contained java.io.File objects.
     *
     *  @param fileList the java.io.File list in RecipeInputFile format to be converted.
     *
     *  @return List<File> a list of the java.io.File objects of the RecipeInputFile objects in the original list.
     */
    
    private List<File> makeJavaFileList(List<RecipeInputFile> fileList) {
	
	final String methodLogName = classLogName + "::makeJavaFileList()";
	
	logger.trace(methodLogName);
	
	final LinkedList<File> resultList = new LinkedList<File>();
	
	Iterator<RecipeInputFile> fileIterator = fileList.iterator();
	
	while(fileIterator.hasNext()) {
	
	    // Order and duplicates are kept here. Duplicates collapse later in the pending set.
	    resultList.add(fileIterator.next().getFilePath());
	}
	
	return resultList;
    }
    
    /** Partitions files into available and pending depending on whether they exist in the filesystem.
     *
     *  @param fileIterator  an iterator in the collection of java.io.File objects of which some or all may exist.
     *  @param availableFileSet a set to which existent files are to be added. May be null.
     *  @param pendingFileSet  a set to which non-existent files are to be added. May be null.
     */
    
    private void pollForFiles(final Iterator<File> fileIterator, final Set<File> availableFileSet, final Set<File> pendingFileSet) {
	
	final String methodLogName = classLogName + "::pollForFiles()";
	
	logger.trace(methodLogName);
	
	File currentFile = null;
	
	while(fileIterator.hasNext()) {
	
	    currentFile = fileIterator.next();
	    
	    if(FileSystemOperations.exists(currentFile)) {
	    
		logger.debug(methodLogName + " - file [" + currentFile + "] is available.");
		
		// Either set may be null, which discards that side of the partition.
		if(availableFileSet != null) {
		    
		    availableFileSet.add(currentFile);
		}
	    }
	    else {

		logger.debug(methodLogName + " - file [" + currentFile + "] is pending.");
		
		if(pendingFileSet != null) {
		
		    pendingFileSet.add(currentFile);
		}
	    }
	}
	
	return;
    }
    
    /** Adds a message to the map entry associated with each of a list of files. If any of the files is not in the file-map, a map entry is added for it.
     *
     *  @param fileIterator an iterator in the collection of java.io.File objects to which the message is to be added.
     *  @param message      the message to be added.
     */
    
    private void addToFileMap(final Iterator<File> fileIterator, final RBSMessage message) {
	
	final String methodLogName = classLogName + "::addToFileMap()";
	
	logger.trace(methodLogName);
	
	File currentFile = null;
	
	HashSet<RBSMessage> currentMessageSet = null;
	
	while(fileIterator.hasNext()) {
	
	    currentFile = fileIterator.next();
	    
	    // One file may be needed by several blocks. The set holds each block once per file, so no
	    // counter is decremented twice for the same file.
	    if(fileMap.containsKey(currentFile)) {
	    
		currentMessageSet = fileMap.get(currentFile);
	    }
	    else {
	    
		currentMessageSet = new HashSet<RBSMessage>();
	    
		fileMap.put(currentFile, currentMessageSet);
		
		logger.debug(methodLogName + " - new file map entry created for file [" + currentFile + "].");
	    }
	    
	    currentMessageSet.add(message);
	    
	    logger.debug(methodLogName + " - added " + message.getMessageIDString() + " to file map entry for file [" + currentFile + "].");
	}
	
	return;
    }
}
