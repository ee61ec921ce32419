package com.welrator.eib;

/**
 * Thrown when the types of a producer and a consumer cannot be linked.
 */
public class EibNotCompatibleLinkException extends Exception {
	public EibNotCompatibleLinkException(String message) {
		super(message);
	}
}
