/*
 * A reflection-backed canvas property shown only when all selected objects use the "Line Border"
 * frame; createNewInstace rebuilds it with the same settings for a new selection.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;

public class FrameRelatedProperty extends CanvasElementReflectionProperty {
	public FrameRelatedProperty(String id, Class type, String name,
			String description, String method, boolean editable, boolean states,
			Object[] instances, ObjectCanvas holder, PropertyGroups.Group group) {
		super(id, type, name, description, method, editable, states,
				instances, holder, group);
	}

	public CanvasElementProperty createNewInstace(Object[] instances) {
		return new FrameRelatedProperty(id, type, name, description,
				method, editable, states, instances, holder, group);
	}

	public boolean isHidden() {
		// Returns false only once the last instance has matched; any other frame, or an empty
		// array, hides it. Every instance must be a BasicRectangleCanvasObject, or the cast
		// throws.
		for (int i = 0; i < instances.length; i++) {
			BasicRectangleCanvasObject instance = (BasicRectangleCanvasObject) instances[i];
			if (!("Line Border".equals(instance.getFrameName()))) {
				return true;
			} else if (i == instances.length - 1) {
				return false;
			}
		}
		return true;
	}
}
