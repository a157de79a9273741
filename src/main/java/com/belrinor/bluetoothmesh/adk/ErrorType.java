/*
 * Describes a failure as a category from the TYPE enum, optionally with a numeric error code and a
 * message. The int and ApiException constructors both fix the category to API_ERROR by chaining to
 * the TYPE constructor, and the ApiException form also copies that exception's message and code.
 * Equality, hashing and toString all use the same three fields, and toString leaves out the code
 * or message when it is null.
 */
package com.belrinor.bluetoothmesh.adk;

import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.Objects;

public class ErrorType
{

    private TYPE type;
    /**
     * Boxed so it stays null when the object is built from a TYPE alone; equals then compares it
     * null-safely.
     */
    private Integer errorCode;
    private String message;

    public ErrorType(TYPE type )
    {
        this.type = type;
    }

    public ErrorType(int errorCode)
    {
        this(TYPE.API_ERROR);

        this.errorCode = errorCode;
    }

    public ErrorType(ApiException e)
    {
        this(TYPE.API_ERROR);

        this.message = e.getMessage();
        this.errorCode = e.getErrorCode();
    }

    public TYPE getType()
    {
        return type;
    }

    public Integer getErrorCode()
    {
        return errorCode;
    }

    public String getMessage()
    {
        return message;
    }

    @Override
    public String toString()
    {
        String result = "ErrorType{";

        result += "type=" + type;
        // For example, new ErrorType(TYPE.TIMEOUT) prints ErrorType{type=TIMEOUT}, while new
        // ErrorType(5) prints ErrorType{type=API_ERROR, errorCode=5}.
        if ( errorCode != null )
            result += ", errorCode=" + errorCode;
        if ( message != null )
            result += ", message='" + message + '\'';

        result += "}";

        return result;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
            return true;
        if ( o == null || getClass() != o.getClass() )
            return false;
        ErrorType errorType = (ErrorType) o;
        return type == errorType.type && Objects.equals( errorCode, errorType.errorCode ) && Objects.equals( message, errorType.message );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( type, errorCode, message );
    }

    public enum TYPE {
        TIMEOUT,
        UNKNOWN,
        OPERATION_NOT_SUPPORTED,
        API_ERROR,
        INTERRUPTED_EXCEPTION,
        OPERATION_ALREADY_PENDING,
        NOT_IN_ANY_SUBNET,
        TASK_CANCELED,
        CONNECT_TO_DEVICE_TIMEOUT,
        COULD_NOT_SUBSCRIBE_TO_CHARACTERISTIC,
        COULD_NOT_WRITE_TO_CHARACTERISTIC,
        COULD_NOT_READ_SERVICE_DATA,
        NODE_EXIST_IN_DATABASE,
        COULD_NOT_PROVISION,
        COULD_NOT_CONNECT_TO_DEVICE,
        COULD_NOT_DISCONNECT_FROM_DEVICE,
        DISCONNECTED_FROM_DEVICE,
        PROVISIONING_ALREADY_PENDING,
        MAX_CONNECTIONS_ACTIVE,
        COULD_NOT_OPEN_PROXY_CONNECTION,
        COULD_NOT_CLOSE_PROXY_CONNECTION,
        NOT_CONNECTED_TO_NETWORK,
        CANNOT_REMOVE_PRIMARY_SUBNET,
        CANNOT_SAVE_TO_DATABASE
    }

}
