package com.evvivan.framework.communication;

/**
 * Exception used by the communication layer to carry an error code and a
 * readable error message.
 */
public class CommunicationException extends Exception
{
    private static final long serialVersionUID = 723007992802424248L;

    /**
     * Numeric error code, -101 stands for no network.
     */
    public int errorCode = 0;

    /**
     * Error message is a human readable error description, mostly used for display
     * purpose.
     */
    public String errorMessage = null;

    /**
     * Internal error code; something that will help developers to debug the errors.
     */
    public String internalErrorCode = null;

    /**
     * The message fields are not passed to Exception, so getMessage() carries nothing;
     * internalErrorCode stays null until a caller sets the public field.
     */
    public CommunicationException(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString()
    {
        // Logs should use this string, since it is the only text that shows all three fields.
        return "CommunicationException{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", internalErrorCode='" + internalErrorCode + '\'' +
                '}';
    }
}
