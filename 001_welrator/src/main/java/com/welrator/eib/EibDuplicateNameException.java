package com.welrator.eib;

/**
 * Thrown when a name is already used in its scope.
 */
public class EibDuplicateNameException extends Exception {
	public EibDuplicateNameException(String message) {
		super(message);
	}
}
