/*
 * Sets the minimum of selected bars and analog buttons. A minimum above the element's maximum is
 * rejected, and a current value below the new minimum is raised to it. Each instance is checked in
 * turn; a rejection shows a dialog and returns before super.setValue, so the minimum is not
 * stored. If nothing is rejected, super.setValue writes the new minimum to all instances after the
 * current values have been adjusted.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.buttons.AnalogAlphaNumericButton;
import com.welrator.cdinnovation.tp.canvasobjects.BarHorizontalCanvasObject;
import com.welrator.cdinnovation.tp.canvasobjects.BarVerticalCanvasObject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

/**
 * 
 * Property that is responsible to keep the Analog Min Value and adjust the current value to it
 *
 */
public class AnalogMinValueProperty extends CanvasElementReflectionProperty{

	public AnalogMinValueProperty(String id, Class type, String name,
			String description, String method, boolean editable,
			boolean states, Object[] instances, ObjectCanvas holder, PropertyGroups.Group group) {
		super(id, type, name, description, method, editable, states, instances,
				holder, group);
	}
	
	@Override
	public void setValue(Object value) {
		for (int i = 0; i < this.instances.length; i++) {
			Object instance = this.instances[i];
			
			// A value that is not a Double counts as -1 in the range test below.
			double dvalue = (value instanceof Double) ? ((Double)value).doubleValue() : -1;
			
			// The -1 sentinels make min equal max for unlisted types, so the range test and
			// adjustment skip them.
			double min = -1; double max = -1; double current = -1;
			if (instance instanceof BarHorizontalCanvasObject) {
				min = ((BarHorizontalCanvasObject)instance).getMinValue();
				max = ((BarHorizontalCanvasObject)instance).getMaxValue();
				current = ((BarHorizontalCanvasObject)instance).getCurrentValue();
			}
			else if (instance instanceof BarVerticalCanvasObject) {
				min = ((BarVerticalCanvasObject)instance).getMinValue();
				max = ((BarVerticalCanvasObject)instance).getMaxValue();
				current = ((BarVerticalCanvasObject)instance).getCurrentValue();
			}
			else if (instance instanceof AnalogAlphaNumericButton) {
				min = ((AnalogAlphaNumericButton)instance).getMinValue();
				max = ((AnalogAlphaNumericButton)instance).getMaxValue();
				current = ((AnalogAlphaNumericButton)instance).getCurrentValue();
			}
				
			// The check uses the old bounds. Example: min 0, max 100, current 20. A new minimum of
			// 30 raises current to 30. A new minimum of 150 exceeds max and is rejected.
			if (min != max)
				if (dvalue > max) {
					NetbeansUtil.showInformationDialog("Minimum Value out of Range !!!");
					return;
				}
				else if (current < ((Double)value).doubleValue()) {
					// The adjustment dispatches on the same type tests that were used to read min,
					// max and current.
					if (instance instanceof BarHorizontalCanvasObject) {
						((BarHorizontalCanvasObject)instance).setCurrentValue(dvalue);
					}
					else if (instance instanceof BarVerticalCanvasObject) {
						((BarVerticalCanvasObject)instance).setCurrentValue(dvalue);
					}
					else if (instance instanceof AnalogAlphaNumericButton) {
						((AnalogAlphaNumericButton)instance).setCurrentValue(dvalue);
					}
		
				}
		}
		super.setValue(value);
	}

}
