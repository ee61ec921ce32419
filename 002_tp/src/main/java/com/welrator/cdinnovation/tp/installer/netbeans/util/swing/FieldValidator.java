package com.welrator.cdinnovation.tp.installer.netbeans.util.swing;

/**
 * This interface should be implemented by all classes that are designed to
 * be responsible for validating the contents of a <code>JTextField</code>.
 */
public interface FieldValidator {
	
	/**
	 * Returns a message that can be displayed when the <code>FieldValidator</code>
	 * determines the a <code>JTextField</code> contains invalid text.
	 *
	 * @return A description of the problem for display by a warning message box.
	 */
	String getMessage();
	
	/**
	 * Determines if a particular text String value is valid or invalid.
	 */
	boolean isValid(String aString);
}
