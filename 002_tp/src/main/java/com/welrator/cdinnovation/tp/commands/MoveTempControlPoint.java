/*
 * Adds a temperature value to the control point move for bar objects. undo and redo first move the
 * point through MoveControlPoint, then set the bar's current value to the start or end
 * temperature, for vertical and horizontal bars alike. For any other parent only the point moves.
 * The end temperature comes from setEndTemperature and stays 0.0 if it is not set before redo.
 */
package com.welrator.cdinnovation.tp.commands;

import com.welrator.cdinnovation.tp.canvasobjects.BarHorizontalCanvasObject;
import com.welrator.cdinnovation.tp.canvasobjects.BarVerticalCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.Changeable;
import com.welrator.cdinnovation.tp.objectcanvas.ControlPoint;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

public class MoveTempControlPoint extends MoveControlPoint 
{

	private double startTemperature;
	private double endTemperature;

	public MoveTempControlPoint(ControlPoint controlPoint,
			Changeable parentElement, int startX, int startY,double startTemperature,
			ObjectCanvas oc)
	{
		super(controlPoint, parentElement, startX, startY, oc);
		this.startTemperature = startTemperature;
	}
	
	/**
	 * @param endTemperature The endTemperature to set.
	 */
	public void setEndTemperature(double endTemperature)
	{
		this.endTemperature = endTemperature;
	}


	public void undo()
	{
		// The geometry is restored before the value, so setCurrentValue is the last change made to
		// the bar.
		super.undo();
		// The two bar types are unrelated casts here, so each has its own branch; a parent of
		// neither type gets no value change.
		if(parentElement instanceof BarVerticalCanvasObject )
		{
			((BarVerticalCanvasObject)parentElement).setCurrentValue(startTemperature);
		}
		else if(parentElement instanceof BarHorizontalCanvasObject )
		{
			((BarHorizontalCanvasObject)parentElement).setCurrentValue(startTemperature);
		}
	}

	public void redo()
	{
		super.redo();
		if(parentElement instanceof BarVerticalCanvasObject )
		{
			((BarVerticalCanvasObject)parentElement).setCurrentValue(endTemperature);
		}
		else if(parentElement instanceof BarHorizontalCanvasObject )
		{
			((BarHorizontalCanvasObject)parentElement).setCurrentValue(endTemperature);
		}
	}

}
