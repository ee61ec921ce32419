/*
 * Draws a one-row, arrow-shaped canvas element for a single IO definition of a virtual device,
 * found in the project through peerDeviceID and iodefID. The device is looked up again each time
 * the element reports its ID, builds its pins or paints, so a device name change shows on the next
 * call. If the device or IO definition cannot be found, the failure is logged and the work is
 * skipped. updateHandPoints creates the connection pins from the IO definition's producer and
 * consumer flags. Resizing is limited to width, through corner points only.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.objectcanvas.BaseCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.ControlPoint;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.Namespace;
import com.welrator.eib.ObjId;
import com.welrator.eib.Project;
import com.welrator.eib.Variable;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import org.netbeans.api.project.ui.OpenProjects;

public class IODefElement extends LogicElement {

	private static final int HEIGHT = 17;// 16 header + 1 border from bottom
	
	/**
	 * When true the label uses the IO definition's name, otherwise the raw iodefID; the device
	 * name is prefixed in both cases.
	 */
	protected boolean drawFullName = true;//Draw with device name
    protected String iodefID;
	
	public IODefElement (String _text, int _x, int _y, int _suggestMinWidth,
			ObjId _deviceID, String _iodefID, Project _project, BaseCanvas _canvas) {
		super( _text, _x, _y, _suggestMinWidth, 16, _deviceID, _project, false, _canvas );
		// Height is pinned to the 16-pixel header, and moveChangepoint never changes it, so only
		// width can vary.
		this.minHeight	= 16;
		this.height 	= 16;
		this.iodefID 	= _iodefID;
		// The parent constructor built the pins before iodefID was known.
		updateHandPoints();
	}
	  
	/**
	 * Flags the main project, cast to TPProject, as having changed EIB data so that removing the
	 * element counts as a change.
	 */
	public void onDestroy(){
		TPProject prj = (TPProject)OpenProjects.getDefault().getMainProject();
		prj.setEibProjectChanged(true);
	}
	
	/**
	 * Builds "deviceName.iodefID", e.g. device "Lamp1" with id "out" gives "Lamp1.out"; returns an
	 * empty string if the device is missing or reading its name throws.
	 */
	public String getID(){
		String result = "";
		EibVirtualDevice device = (EibVirtualDevice)project.get(peerDeviceID);
		
		if (device == null){
			log.fatal("getID: device=null for peerDeviceId="+peerDeviceID);
			return result;
		}
		
		try{
			result = device.getDevName() +"."+ iodefID;
		}catch(Exception e){
			log.error("getID", e);
		}
		
		return result;
	}
	
	/**
	 * Ignores its argument: the ID is always derived in getID, so edits from the property sheet
	 * have no effect.
	 */
	public void setID(String _id){
	}
	
	public boolean isDrawFullName() {
		return drawFullName;
	}
	
	public boolean getDrawFullName() {
		return drawFullName;
	}

	public void setDrawFullName(boolean drawFullName) {
		this.drawFullName = drawFullName;
	}

	
	
	
	
	/**
	 * Built once and cached in visualProps, so later calls return the same list; entries stay in
	 * the order added (ID, Height, Width, Bounds, Draw Full Name), not in key order.
	 */
	public ArrayList getProperties(){
		if(visualProps != null) return visualProps;
		
		visualProps = new ArrayList();
		
		visualProps.add(new CanvasElementReflectionProperty(
				"l0",String.class, 
				(getDisplayType()+" ID"), 
				"ID", 
				"ID", 
				false, false, 
				new Object[] { this }, (ObjectCanvas)canvas, PropertyGroups.GENERAL
		));
		
		//Save the order
		visualProps.add(new CanvasElementReflectionProperty(
				"l2",int.class, 
				"Height", 
				"Height", 
				"Height", 
				false, false, 
				new Object[] { this }, (ObjectCanvas)canvas, PropertyGroups.GENERAL
		));
		
		//Save the order
		visualProps.add(new CanvasElementReflectionProperty(
				"l1",int.class, 
				"Width", 
				"Width", 
				"Width", 
				true, false, 
				new Object[] { this }, (ObjectCanvas)canvas, PropertyGroups.GENERAL
		));
		
		//Save the order
		visualProps.add(new CanvasElementReflectionProperty(
				"l3",java.awt.Rectangle.class, 
				"Bounds", 
				"Bounds", 
				"Bounds", 
				false, false, 
				new Object[] { this }, (ObjectCanvas)canvas, PropertyGroups.GENERAL
		));
		
		//Save the order
		visualProps.add(new CanvasElementReflectionProperty(
				"dfn",boolean.class, 
				"Draw Full Name", 
				"Draw Full Name", 
				"DrawFullName", 
				true, false, 
				new Object[] { this }, (ObjectCanvas)canvas, PropertyGroups.GENERAL
		));
		
		return visualProps;
	}
	
	
	
	
	/**
	 * Edge-midpoint handles are reported as untouched, so only corner handles can start a resize.
	 */
	public ControlPoint whatChangepointTouched(int _x, int _y) {
    	ControlPoint cp = super.whatChangepointTouched(_x, _y);
    	
    	if(middleLeftCtrlPoint.equals(cp)) 
    		return null; // для горизонтального не разрешаем
    	
    	else if(middleRightCtrlPoint.equals(cp)) 
    		return null; // для горизонтального не разрешаем
    	
    	else if(middleTopCtrlPoint.equals(cp)) 
    		return null; // для IODefElement- не разрешаем

    	else if(middleBottomCtrlPoint.equals(cp)) 
    		return null; // для IODefElement- не разрешаем

    	return cp;
    }
    
    /**
     * Left corners move x by dX and shrink width by the same amount, keeping the right edge fixed:
     * x=100, width=80, dX=10 gives x=110, width=70, right edge still 180; right corners only
     * change width.
     */
    public void moveChangepoint(ControlPoint pt, int dX, int dY){
    	if(pt.equals(topLeftCtrlPoint)) setBounds(new Rectangle(x + dX, y, width - dX, height)); // нет движения в y-координате 
    	
        else if(pt.equals(bottomRightCtrlPoint)) setBounds(new Rectangle(x, y, width + dX, height)); // нет движения в y-координате 

        else if(pt.equals(bottomLeftCtrlPoint)) setBounds(new Rectangle(x + dX, y, width - dX, height)); // нет движения в y-координате 

        else if(pt.equals(topRightCtrlPoint)) setBounds(new Rectangle(x, y, width + dX, height)); // нет движения в y-координате 

    	else
            return;
    	
    	// Reached only after a corner changed the bounds; other points return before repainting.
    	invalidate();
    }
    
    
    
    
    
	/**
	 * Гор 	IODef producerHandPoint находится справа. 
	 * Гор 	IODef ConsumerHandPoint находится слева.
	 */
	public void updateHandPoints(){
		// Both lists are cleared first so repeated calls do not stack duplicate pins; if the
		// lookup fails they stay empty.
		handPointsRight.clear();
    	handPointsLeft.clear();
    	
    	EibVirtualDevice device = (EibVirtualDevice)project.get(peerDeviceID);
    	
		if (device == null){
			log.fatal("EibVirtualDevice is not found in EibProject! ObjId="+peerDeviceID);
			return;
		}
		
		EibVirtualDevice.IODef iodef = device.getIODef( iodefID );
		
		if (iodef == null ){
			log.fatal("EibVirtualDevice IODEF is not found in EibProject! ObjId="+peerDeviceID+" iodefID="+iodefID);
			return;
		}
		
		
		if(iodef.isProducer()){						
			// y=8 is the vertical middle of the 16-pixel box, matching the arrow tip drawn in
			// drawBorder; x=getDrawWidth() puts the pin on the right edge.
			ControlPoint  point = new ControlPoint(new Point(getDrawWidth(), 8), Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	        point.setPointColor(Color.green);
	        point.setVisible(true);
	        handPointsRight.add(point);
	        point.setUserData( new LogicIODef(this, peerDeviceID, iodefID, false, true) );
        }
		

		
		// A separate if, not else: an IO definition that both produces and consumes gets a pin on
		// each side.
		if ( iodef.isConsumer() ) {
			ControlPoint point = new ControlPoint(new Point(0, 8), Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	        point.setPointColor(Color.blue);
	        point.setVisible(true);
	        handPointsLeft.add(point);
	        point.setUserData(new LogicIODef(this, peerDeviceID, iodefID, true, false));
        }
        
	}
	
	
	

	
	protected Color getHeaderFillColor() {
		EibVirtualDevice device = (EibVirtualDevice)project.get(peerDeviceID);
		
		// A null device fails instanceof, so missing devices get the default yellow.
		if(device instanceof Variable) {
			Variable var = (Variable)device;
			Namespace ns = var.getNamespace();
			if (ns.isHidden()) {
				return Color.orange;
			}
		}
		return Color.yellow;
	}
	

	
	protected void drawBorder(Graphics g) {
        Color old_color = g.getColor();
        g.setColor( getHeaderFillColor() );
        
        //draw polygon
        //+_
        // \
        // +]
        g.fillPolygon(new int[]{1, width-1-8, width-2, width-1-8,  1,  8}, 
        			  new int[]{1, 1,         8,       15,         15, 8}, 6);
        
        
        
        g.setColor( Color.black );
        // The same outline is stroked in black over the fill, then the caller's color is restored.
        g.drawPolygon(new int[]{1, width-1-8, width-2, width-1-8,  1,  8}, 
        			  new int[]{1, 1,         8,       15,         15, 8}, 6);
        
        g.setColor( old_color );
  	}
  	
	
	protected String getDrawString(){
		EibVirtualDevice device = (EibVirtualDevice)project.get(peerDeviceID);
		EibVirtualDevice.IODef iodef = (device != null) ? device.getIODef( iodefID ) : null;
		
		// Falls back to the raw iodefID when full names are off or the IO definition is not found.
		if (isDrawFullName() && iodef != null)
			return device.getDevName() + "." + iodef.getName();
		else
			return device.getDevName() + "." + iodefID;
	}
	

	public void paint(Graphics g){
		// The shape is drawn before the device check, so a missing device still leaves an empty
		// outline on the canvas.
		drawBorder(g);
				
    	EibVirtualDevice device = (EibVirtualDevice)project.get(peerDeviceID);
		
		if (device == null){
			log.fatal("Paint: device=null for peerDeviceId="+peerDeviceID);
			return;
		}
		
		
		// Store the GDI objects
		Color oc = g.getColor();
		Font  of = g.getFont();
		
		g.setFont(TITLE_FONT);
		FontMetrics fm = g.getFontMetrics();
		int dy = fm.getHeight();
		
		g.setColor(Color.BLACK);
		
		String str = getDrawString();
		
		// x=13 keeps the text right of the left notch at x=8; the baseline is half the font height
		// plus 4, e.g. a 14-pixel font gives 11.
		g.drawString(str, 13, dy/2 + 4);
		
		// restore GDI objects
		g.setFont(of);
		g.setColor(oc);
	}
	
	protected void drawHandPoints(Graphics g){
		int i;
        
        // Left (consumer) pins are drawn first, then right (producer) pins.
        for(i=0; i<handPointsLeft.size(); i++){
            ControlPoint cp = (ControlPoint)handPointsLeft.get(i);
            cp.paint(g);
        }
        
        for(i=0; i<handPointsRight.size(); i++){
            ControlPoint cp = (ControlPoint)handPointsRight.get(i);
            cp.paint(g);
        }
    }
}
