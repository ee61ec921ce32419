/*
 * A text field whose accepted characters are limited to one of four classes chosen by alphaType,
 * with an optional maximum length. isValidCharacter screens single characters: control characters
 * pass, and printable ASCII is checked against the class. isValidString checks a whole string
 * against the length limit and the class, with no control-character exemption. The setters clamp
 * bad input, so alphaType always holds one of the four constants.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.swing;

public class AlphaTextField extends SmartTextField {

	public static final int ALPHABETIC = 0;
	public static final int ALPHANUMERIC = 1;
	public static final int ALPHANUMERIC_PLUS = 2;
	public static final int ALL = 3;
	/**
	 * Selects which isValid...Character check applies. The (String, int) constructors leave it at
	 * 0, which is ALPHABETIC.
	 */
	private int alphaType;

	private int stringLength = Integer.MAX_VALUE;

	public AlphaTextField() {
		this("", ALPHABETIC);
	}

	public AlphaTextField(int columns) {
		this("", columns);
	}

	public AlphaTextField(String text) {
		this(text, ALPHABETIC);
	}

	/**
	 * The int pair here is (type, length); the (String, int) constructor instead passes text and
	 * columns and leaves the type ALPHABETIC and the length unlimited.
	 */
	public AlphaTextField(int anAlphaType, int aLength) {
		super("", 0);
		setAlphaType(anAlphaType);
		setStringLength(aLength);
	}

	public void setAlphaType(int newAlphaType) {
		switch (newAlphaType) {
			case ALPHABETIC:
			case ALPHANUMERIC:
			case ALPHANUMERIC_PLUS:
			case ALL:
				alphaType = newAlphaType;
				break;
			// Any value outside 0 to 3 falls back to ALPHABETIC; for example, 7 yields 0.
			default:
				alphaType = ALPHABETIC;
		}
	}

	public void setStringLength(int newStringLength) {
		// Negative lengths clamp to 0, after which isValidString rejects every non-empty string;
		// for example, -5 becomes 0.
		if (newStringLength < 0) {
			stringLength = 0;
		} else {
			stringLength = newStringLength;
		}

	}

	public AlphaTextField(String text, int columns) {
		super(text, columns);
	}

	public int getAlphaType() {
		return alphaType;
	}

	public int getStringLength() {
		return stringLength;
	}

	protected boolean isValidCharacter(char aChar) {

		// Characters below space or above tilde skip the class check, so backspace (8) passes
		// under every type.
		if (aChar < 32 || aChar > 126) {
			return true;
		}

		return isValidCharacterType(aChar);

	}

	private boolean isValidCharacterType(char aChar) {
		switch (alphaType) {
			case ALPHABETIC:
				if (!isValidAlphabeticCharacter(aChar))
					return false;
				break;
			case ALPHANUMERIC:
				if (!isValidAlphanumericCharacter(aChar))
					return false;
				break;
			case ALPHANUMERIC_PLUS:
				if (!isValidAlphanumericPlusCharacter(aChar))
					return false;
				break;
			case ALL:
				if (!isValidAllCharacter(aChar))
					return false;
				break;
			default:
				return false;
		}
		return true;
	}

	private boolean isValidAlphabeticCharacter(char aChar) {

		if ((aChar >= 65 && aChar <= 90)
			|| (aChar >= 97 && aChar <= 122)) {
			return true;
		}

		return false;

	}

	private boolean isValidAlphanumericCharacter(char aChar) {

		if ((aChar >= 65 && aChar <= 90)
			|| (aChar >= 97 && aChar <= 122)
			|| (aChar >= 48 && aChar <= 57)) {
			return true;
		}

		return false;

	}

	private boolean isValidAlphanumericPlusCharacter(char aChar) {

		// Letters and digits, plus space, underscore, hyphen, colon and backslash (codes 32, 95,
		// 45, 58, 92).
		if ((aChar >= 65 && aChar <= 90)
			|| (aChar >= 97
				&& aChar <= 122)
			|| (aChar >= 48
				&& aChar <= 57)
			|| aChar == 32
			|| aChar == 95
			|| aChar == 45
			|| aChar == 58
		|| aChar == 92) {
			return true;
		}

		return false;

	}

	private boolean isValidAllCharacter(char aChar) {

		if (aChar >= 32 && aChar <= 126) {
			return true;
		}

		return false;

	}

	protected void  postProcessing() {
		
	}
	
	protected boolean isValidString(String aString) {

		// A field built without setStringLength takes strings of any length.
		if (aString.length() > stringLength) {
			return false;
		}

		// Unlike isValidCharacter, this loop gives control characters no exemption, so a string
		// holding a tab fails every type, ALL included.
		for (int i = 0; i < aString.length(); i++) {
			if (!isValidCharacterType(aString.charAt(i))) {
				return false;
			}

		}

		return true;

	}

}
