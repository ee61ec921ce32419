package com.welrator.rmi;

/**
 * A remote call failed on the serving side (a setting could not be saved, a device request failed).
 */
public class RemoteException extends java.rmi.RemoteException {

    private static final long serialVersionUID = 1L;

    public RemoteException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause of the remote error.
     */
    public RemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
