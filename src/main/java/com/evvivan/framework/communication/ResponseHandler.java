package com.evvivan.framework.communication;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * This class is {@link Handler} implementation to handle messages sent from the {@link CommRequestTask} object. This
 * provides basic functionality of capability to cast a {@link Message#obj} to a {@link CommunicationException} object.
 * This class needs to be derived and {@link Handler#handleMessage(Message)} method needs to be overridden to capture
 * states of executions.
 */
public abstract class ResponseHandler extends Handler
{
    /**
     * Both queues post FAIL with the exception as obj, and SUCCESS with the request's obj, arg1 and arg2.
     */
    public static final int FAIL = 0;
    public static final int SUCCESS = 1;

    public ResponseHandler()
    {
    }

    public ResponseHandler(Looper looper)
    {
        super(looper);
    }

    /**
     * Returns exception code from {@link Message#obj} field, if it holds a
     * {@link CommunicationException} object.
     *
     * @param msg {@link Message} object that is passed to {@link ResponseHandler#handleMessage(Message)}
     *
     * @return error code, or -1 if the message holds no {@link CommunicationException}.
     */
    protected int getErrorCode(Message msg)
    {
        // -1 is returned for SUCCESS messages and for any obj that is not a
        // CommunicationException, including other exceptions posted by RequestQueue.
        int ret = -1;

        if (msg != null && msg.obj != null && msg.obj instanceof CommunicationException)
        {
            CommunicationException exp = (CommunicationException) msg.obj;

            ret = exp.errorCode;
        }

        return ret;
    }

    /*
        (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
    }

    /**
     * Utility method to check if current exception object is related to no network.
     *
     * @param msg {@link Message} object that is passed to {@link ResponseHandler#handleMessage(Message)}
     *
     * @return true if error code is to represent no network error code.
     */
    protected boolean isNetworkError(Message msg)
    {
        // -101 is the no-network code that the queues throw when NetworkUtils reports no
        // connection.
        return getErrorCode(msg) == -101;
    }

}
