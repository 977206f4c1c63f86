package com.evvivan.framework.communication;

import android.os.Message;

import java.util.ArrayList;

/**
 * This is the in-memory queue for requests that are not persisted.
 * Here the messages are processed sequentially.
 * Only condition for the processing it that network must be available.
 */
public class RequestQueue
{
    /**
     * Static, so every RequestQueue shares one list, and creating a new queue keeps the pending
     * requests.
     */
    private static ArrayList<CommRequestTask> requests = new ArrayList<>();

    /**
     * Adds a request to the end of the queue.
     *
     * @param request request to be processed
     */
    void add(CommRequestTask request)
    {
        requests.add(request);
    }

    /**
     * Whether the request queue is empty.
     *
     * @return true if queue is empty, and false if it is not.
     */
    public boolean isEmpty()
    {
        return requests.isEmpty();
    }

    /**
     * Get the next {@link CommRequestTask} object from the in-memory request queue.
     *
     * @return {@link CommRequestTask} object or null if the queue is empty.
     */
    CommRequestTask poll()
    {
        CommRequestTask req = null;
        if (!requests.isEmpty())
        {
            // Removing index 0 keeps FIFO order.
            req = requests.remove(0);
        }

        return req;
    }

    /**
     * Process each and every request in a loop, conditioned with availability of
     * network.
     *
     * @throws CommunicationException in case any of the processing leads to an error.
     */
    public void processAll() throws CommunicationException
    {
        Message msg;

        /*
        Loop until no more messages
         */
        while (!isEmpty())
        {
            /*
            Lets get next value
             */
            CommRequestTask req = poll();
            // The request was already polled, so a failure drops it rather than leaving it at the
            // head.
            try
            {
                /*
                Check if there is any internet, if so then go ahead
                 */
                if (NetworkUtils.isConnected())
                {
                    /*
                    serialize the object and send it to the server
                     */
                    req.execute();

                    /*
                    Post a message for UI reference
                     */
                    if (req.handler != null)
                    {
                        // The SUCCESS message carries the request's obj, arg1 and arg2.
                        msg = new Message();
                        msg.what = ResponseHandler.SUCCESS;
                        msg.arg1 = req.arg1;
                        msg.arg2 = req.arg2;
                        msg.obj = req.obj;
                        req.handler.sendMessage(msg);
                    }
                }
                else
                {
	    			/*
	    				If network is not present, report a no network error.
	    			 */
                    throw new CommunicationException(
                            -101, CommunicationService.config.getNoNetworkMessage());
                }
            }
            catch (Exception e)
            {
                // handleError runs before the FAIL message is posted to the handler.
                req.handleError(e);

				/*
				Post error message back to the UI thread
				 */
                if (req.handler != null)
                {
                    msg = new Message();
                    msg.what = ResponseHandler.FAIL;
                    // obj holds the exception so that getErrorCode can read its code.
                    msg.obj = e;

                    req.handler.sendMessage(msg);
                }

                // Precise rethrow: only CommunicationException or unchecked exceptions reach here.
                // The throw ends this call, and the remaining requests wait for the next pass.
                throw e;
            }
        }
    }
}
