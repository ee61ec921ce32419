/*
 * Sets the maximum of selected bars and analog buttons. A maximum below the element's minimum is
 * rejected, and a current value above the new maximum is pulled down to it. Each instance is
 * checked in turn; a rejection shows a dialog and returns without calling super.setValue, so the
 * new maximum is not stored. If nothing is rejected, super.setValue writes the maximum to all
 * instances after any current values have been clamped.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.buttons.AnalogAlphaNumericButton;
import com.welrator.cdinnovation.tp.canvasobjects.BarHorizontalCanvasObject;
import com.welrator.cdinnovation.tp.canvasobjects.BarVerticalCanvasObject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

/**
 * 
 * Property that is responsible to keep the Analog Max Value and adjust the current value to it
 *
 */
public class AnalogMaxValueProperty extends CanvasElementReflectionProperty {

	public AnalogMaxValueProperty(String id, Class type, String name,
			String description, String method, boolean editable,
			boolean states, Object[] instances, ObjectCanvas holder, PropertyGroups.Group group) {
		super(id, type, name, description, method, editable, states, instances,
				holder, group);
	}
	
	@Override
	public void setValue(Object value) {
		for (int i = 0; i < this.instances.length; i++) {
			Object instance = this.instances[i];
			
			// The -1 sentinels leave min equal to max for unlisted instance types, so they are
			// neither checked nor clamped.
			double min = -1; double max = -1; double current = -1;
			// A value that is not a Double counts as -1 for the checks below.
			double dvalue = (value instanceof Double) ? ((Double)value).doubleValue() : -1;
			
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
				
			// The check uses the old min and max. Example: min 0, max 100, current 80. A new
			// maximum of 50 clamps current to 50. A new maximum of -5 is below min and is
			// rejected.
			if (min != max)
				if (dvalue < min) {
					NetbeansUtil.showInformationDialog("Maximum Value out of Range !!!");
					return;
				}
				else if (current > dvalue) {
					// The current value is written through the setter of the same type that
					// supplied the values read above.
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
