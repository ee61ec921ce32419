/*
 * Static accessors read text, state, analog value, date and time from a UIComponent by casting it
 * to UIComponentImpl. Any other implementation makes the cast throw ClassCastException.
 */
package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.UIComponent;

import java.util.Calendar;

public class UIComponentHelper {
	
	/**
	 * No instances are made; all members are static.
	 */
	private UIComponentHelper() {
	}
	
	public static String getText(UIComponent uic) {
		return ((UIComponentImpl)uic).getText();
	}
	
	public static int getState(UIComponent uic) {
		return ((UIComponentImpl)uic).getState();
	}
	
	public static double getAnalog(UIComponent uic) {
		return ((UIComponentImpl)uic).getAnalog();
	}
	
	public static Calendar getDate(UIComponent uic)  {
		return ((UIComponentImpl)uic).getDate();
	}
	
	public static Calendar getTime(UIComponent uic) {
		return ((UIComponentImpl)uic).getTime();
	}
}
