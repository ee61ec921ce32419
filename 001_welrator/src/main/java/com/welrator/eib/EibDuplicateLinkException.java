package com.welrator.eib;

/**
 * Thrown when the same link already exists.
 */
public class EibDuplicateLinkException extends Exception {
	public EibDuplicateLinkException(String message) {
		super(message);
	}
}
