package com.welrator.eib;

/**
 * A named, typed property of a model object, shown in the installer's property sheets. Tagged
 * properties (getTags() not null) are edited as text through one of their tags.
 */
public interface PropertyIface {
	public String getName();
	public String getDescription();
	public Class getValueType();
	/**
	 * Allowed text values, or null for a free value.
	 */
	public String[] getTags();
	public Object getValue();
	public String getValueAsText();
	/**
	 * @throws IllegalArgumentException when the value is not accepted
	 */
	public void setValue(Object value);
	/**
	 * The text counterpart of setValue; a tagged property gets one of getTags() here.
	 */
	public void setValueAsText(String text);
	public boolean isReadOnly();
}
