package com.welrator.eib;

/**
 * Thrown when an IODef that a link would use is already taken by another link.
 */
public class EibBusyLinkException extends Exception {
	public EibBusyLinkException(String message) {
		super(message);
	}
}
