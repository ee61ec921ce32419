package com.welrator.eib;

/**
 * Thrown when a link names an IODef that does not exist or has the wrong direction.
 */
public class EibInvalidLinkException extends Exception {
	public EibInvalidLinkException(String message) {
		super(message);
	}
}
