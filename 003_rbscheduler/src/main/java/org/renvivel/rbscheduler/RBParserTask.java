package org.renvivel.rbscheduler;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
* <code>RBParserTask</code> is the <code>ProcessingTask</code> responsible for
* parsing the <code>ReductionBlock</code>s held by <code>RBSMessage</code>s.
* <p>
* For each <code>RBSMessage</code> in the list handed to <code>process()</code>,
* it asks the internal <code>ReductionBlock</code> to parse itself.
* If the parse completed successfully this is logged as informational;
* otherwise an error is logged and the reduction block state is set to 2.
*
* @see RBSMessage
*/
public class RBParserTask extends ProcessingTask
{
    /**
    * Apache log4j Logger for this class.
    */
    static final Logger logger = Logger.getLogger(RBParserTask.class);

    /**
    * Name of this class as used in log messages.
    */
    private static final String classLogName = "RBParserTask";


    //----- Constructor
    /**
    * Package-private constructor for <code>RBParserTask</code> objects.
    * <p>
    * This has been made package-private so that an <code>RBParserTask</code> object
    * cannot be instantiated outside of the scheduler package.
    */
    RBParserTask()
    {
        // Both tasks pass the same arguments to the superclass.
        super("RBParserTask", 1, 0L);

        String methodLogName = "RBParserTask::RBParserTask()";
        logger.trace(methodLogName);}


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
        String methodLogName = "RBParserTask::canProcessMessage()";
        logger.trace(methodLogName);

        // The acceptance test is the same as in RBExpanderTask. A message of type 6 is accepted
        // only while its reduction block state is 1.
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
            logger.debug(methodLogName+" - cannot process message ["+message.getMessageTypeString()+"].");
            return false;
        }
    }


    /**
    * This method is described in the overridden method
    * <code>ProcessingTask.process()</code>.
    * @param msgList a <code>List</code> of <code>RBSMessage</code> objects
    * whose <code>ReductionBlock</code>s need parsing.
    * @exception IllegalStateException declared for the parsing step.
    */
    @Override
    protected void process(List<Message> msgList) throws IllegalStateException
    {
        String methodLogName = "RBParserTask::process()";
        logger.trace(methodLogName);

        Iterator<Message> msgIterator = msgList.iterator();
        RBSMessage message = null;
        ReductionBlock reductionBlock = null;

        while (msgIterator.hasNext())
        {
            // The cast relies on every message in the list having passed canProcessMessage().
            // Anything else throws ClassCastException.
            message = (RBSMessage) msgIterator.next();
            reductionBlock = message.getReductionBlock();

            // A failed parse does not stop the loop, so the remaining messages in the list are
            // still parsed.
            if (reductionBlock.parseRB())
            {
                logger.info(methodLogName+" - parsed "+message.getMessageIDString()+".");
            }
            else
            {
                logger.error(methodLogName+" - could not parse "+message.getMessageIDString()+".");
                // Setting state 2 stops tasks that accept only state 1, such as RBExpanderTask,
                // from taking this message. The message itself stays in the list, and no exception
                // is raised.
                reductionBlock.setRBState(ReductionBlock.RB_INTERNAL_ERROR);
            }
        }
    }
}
