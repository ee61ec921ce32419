package com.welrator.eib;

/**
 * Thrown when an address is already used.
 */
public class EibDuplicateAddressException extends Exception {
	/**
	 * ChildList.add puts the child kind, address and owner name in the message.
	 */
	public EibDuplicateAddressException(String message) {
		super(message);
	}
}
