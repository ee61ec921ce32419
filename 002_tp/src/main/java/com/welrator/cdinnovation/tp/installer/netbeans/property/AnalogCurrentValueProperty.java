/*
 * Checks a new current value against each selected bar's or analog button's min/max range before
 * the reflection-based setter writes it. An out-of-range value on any instance shows an
 * information dialog and returns early, so no instance is written. If every instance passes, one
 * call to super.setValue writes the value to all of them.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.buttons.AnalogAlphaNumericButton;
import com.welrator.cdinnovation.tp.canvasobjects.BarHorizontalCanvasObject;
import com.welrator.cdinnovation.tp.canvasobjects.BarVerticalCanvasObject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

/**
 * 
 * Property that is responsible to keep the Analog Current Value and check it against the element's range
 *
 */
public class AnalogCurrentValueProperty extends CanvasElementReflectionProperty{

	public AnalogCurrentValueProperty(String id, Class type, String name,
			String description, String method, boolean editable,
			boolean states, Object[] instances, ObjectCanvas holder, PropertyGroups.Group group) {
		super(id, type, name, description, method, editable, states, instances,
				holder, group);
	}
	
	@Override
	public void setValue(Object value) {
		for (int i = 0; i < this.instances.length; i++) {
			Object instance = this.instances[i];
			
			// The -1 sentinels make min equal max for instance types other than the three below,
			// so the range check skips them.
			double min = -1; double max = -1;
			// A value that is not a Double is checked as -1, but the original object is still what
			// reaches super.setValue.
			double dvalue = (value instanceof Double) ? ((Double)value).doubleValue() : -1;
			
			if (instance instanceof BarHorizontalCanvasObject) {
				min = ((BarHorizontalCanvasObject)instance).getMinValue();
				max = ((BarHorizontalCanvasObject)instance).getMaxValue();
			}
			else if (instance instanceof BarVerticalCanvasObject) {
				min = ((BarVerticalCanvasObject)instance).getMinValue();
				max = ((BarVerticalCanvasObject)instance).getMaxValue();
			}
			else if (instance instanceof AnalogAlphaNumericButton) {
				min = ((AnalogAlphaNumericButton)instance).getMinValue();
				max = ((AnalogAlphaNumericButton)instance).getMaxValue();
			}
				
			// Equal bounds turn the check off. With range 0..100, a value of 120 fails here and
			// returns before super.setValue.
			if (min != max)
				if (dvalue < min || dvalue > max) {
					NetbeansUtil.showInformationDialog("Current Value out of Range !!!");
					return;
				}
		}
		super.setValue(value);

	}
}
