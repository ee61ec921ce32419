/*
 * Passes its arguments unchanged to VariableElement and changes only the header fill colour, to
 * RGB 255,128,128, a light red.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.objectcanvas.BaseCanvas;
import com.welrator.eib.ObjId;
import com.welrator.eib.Project;

import java.awt.Color;

public class SubGroupElement extends VariableElement {

	public SubGroupElement(String text, int x, int y, int width, ObjId subGroupID, Project project, BaseCanvas oc) {
		super(text, x, y, width, subGroupID, project, oc);
	}
	
	protected Color getHeaderFillColor() {
		return new Color(255,128,128);
	}


}
