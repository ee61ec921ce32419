/*
 * Holds eight plain double values for a grouped element: four factors (x, y, w, h) and four
 * matching accumulators, each read and written through its own getter and setter, with no checks
 * or derived values.
 */
package com.welrator.cdinnovation.tp.objectcanvas.object;

import java.io.Serializable;

public class GroupedElementDimensions implements Serializable 
{
	/**
	 * The factors start at zero unless they are given through the protected constructor or a
	 * setter.
	 */
	protected double xFactor=0;
	protected double yFactor=0;
	protected double wFactor=0;
	protected double hFactor=0;
	
	/**
	 * The accumulators start at zero in both constructors, and only their setters change them.
	 */
	protected double dXacc=0;
	protected double dYacc=0;
	protected double dWacc=0;
	protected double dHacc=0;

	
	public GroupedElementDimensions()
	{
	}
	
	/**
	 * Sets just the four factors, in x, y, w, h order, and leaves every accumulator at zero.
	 */
	protected GroupedElementDimensions(double xF, double yF, double wF, double hF)
	{
		xFactor=xF;
		yFactor=yF;
		wFactor=wF;
		hFactor=hF;
	}
	
	public double getDHacc() 
	{
		return dHacc;
	}

	public void setDHacc(double dHacc) 
	{
		this.dHacc = dHacc;
	}


	public double getDWacc() 
	{
		return dWacc;
	}


	public void setDWacc(double dWacc) 
	{
		this.dWacc = dWacc;
	}


	public double getDXacc() 
	{
		return dXacc;
	}


	public void setDXacc(double dXacc) 
	{
		this.dXacc = dXacc;
	}


	public double getDYacc() 
	{
		return dYacc;
	}


	public void setDYacc(double dYacc) 
	{
		this.dYacc = dYacc;
	}


	public double getHFactor() 
	{
		return hFactor;
	}

	/**
	 * Like every setter here, stores the value unchanged, including a negative number or NaN.
	 */
	public void setHFactor(double factor) 
	{
		hFactor = factor;
	}


	public double getWFactor() 
	{
		return wFactor;
	}


	public void setWFactor(double factor) 
	{
		wFactor = factor;
	}


	public double getXFactor() 
	{
		return xFactor;
	}


	public void setXFactor(double factor) 
	{
		xFactor = factor;
	}


	public double getYFactor() 
	{
		return yFactor;
	}


	public void setYFactor(double factor) 
	{
		yFactor = factor;
	}

}
