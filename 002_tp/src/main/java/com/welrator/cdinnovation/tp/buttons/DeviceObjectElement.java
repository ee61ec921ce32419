/*
 * Shows a variable element for a device object, changing only the header fill colour to a light
 * blue-violet, RGB 128, 128, 255.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.objectcanvas.BaseCanvas;
import com.welrator.eib.ObjId;
import com.welrator.eib.Project;

import java.awt.Color;

public class DeviceObjectElement extends VariableElement {

  public DeviceObjectElement(String text, int x, int y, int width, ObjId deviceObjectID, Project project, BaseCanvas bc) {
    super(text, x, y, width, deviceObjectID, project, bc);
  }
  
  protected Color getHeaderFillColor() {
      return new Color(128, 128, 255);
  }
}
