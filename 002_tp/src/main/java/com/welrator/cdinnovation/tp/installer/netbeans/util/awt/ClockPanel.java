/*
 * Draws an analog clock and a text date line on an AWT panel, and keeps them moving once a second.
 * The constructor sizes the panel, derives the dial radius from 80% of the smaller side, and
 * schedules a tick task on the shared canvas timer. Each tick stores a fresh calendar in the
 * panel's time zone and requests a repaint. paint clears the panel and draws hour ticks, hands and
 * the current time, with calcRadialLine filling the shared point arrays just before each line is
 * drawn. close cancels the current task and reset replaces it.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt;

import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasFrameAWT;
import com.welrator.eib.ctrl.EibTimerTask;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ClockPanel extends Panel {
    
	private static final long serialVersionUID = 366553099442953284L;
	private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
	/**
	 * Set only by the tick task, and paint reads the hands from it, so the hands show the time of
	 * the last tick rather than the moment of the repaint.
	 */
	private GregorianCalendar m_calendar;
    /**
     * Two-point buffers filled by calcRadialLine and read straight after by drawPolyline; each
     * line must be drawn before the next calculation overwrites them.
     */
    private int m_x[] = new int[2];
    private int m_y[] = new int[2];
	private EibTimerTask  timerTask = null;
	private TimeZone m_timezone = TimeZone.getDefault();
	protected int clockRadius = 50;
	protected int clockWidth = 90;
	protected int clockHeight = 90;
	protected Color background = Color.WHITE;

    public ClockPanel(int width,int height) {
        setSize(new Dimension(width,height));
        this.clockWidth = (int)(0.8*(double)width);
        this.clockHeight = (int)(0.8*(double)height); 
        // Example: 200 by 150 gives a 160 by 120 clock area and a radius of 60 minus 5, so 55; the
        // dial is still centred on the whole panel.
        this.clockRadius = (Math.min(this.clockWidth, this.clockHeight)/2)-5;  
    	ObjectCanvasFrameAWT.getTimer().schedule(this.createTimerTask(), 0, 1000); 
    	
    }
    
    public void paint(Graphics g) {
        Color oldColor = g.getColor();
    	if (background != null)
        	g.setColor(background);
        // With background null, the fill uses whatever colour the Graphics already had.
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(oldColor);
        drawCardinals(g);
        drawHands(g);
        drawTime(g);
    }
    // Angle is measured clockwise from 12 o'clock around the panel centre.
    void calcRadialLine(int startRadius,int endRadius,double theta) {
        // Subtracting a quarter turn moves angle zero from 3 o'clock to 12; since screen y grows
        // downward, increasing theta turns clockwise.
        theta -= (Math.PI/2.0);
        m_x[0] = (int)((getWidth()/2)+startRadius*Math.cos(theta));
        m_y[0] = (int)((getHeight()/2)+startRadius*Math.sin(theta));
        m_x[1] = (int)((getWidth()/2)+endRadius*Math.cos(theta));
        m_y[1] = (int)((getHeight()/2)+endRadius*Math.sin(theta));
    }
    
    void drawCardinals(Graphics g) {
        g.setColor(Color.black);
        for (double theta=0;theta<2.0*Math.PI;theta+=(Math.PI/6.0)) {
            // Ticks every 30 degrees run from about 89% of the radius to the rim; radius 55 gives
            // lines from 48 to 55.
            int innerRad = (int)(0.8888888888888888*(double)clockRadius);
            calcRadialLine(innerRad,clockRadius,theta);
            g.drawPolyline(m_x,m_y,2);
        }
    }
    
    void drawHands(Graphics g) {
        // Each angle is a whole turn times the field value, scaled below: at 3:30 the hour hand
        // gets 3/12 plus 30/720 of a turn, a quarter turn plus one twenty-fourth.
        double h = 2.0*Math.PI*m_calendar.get(GregorianCalendar.HOUR);
        double m = 2.0*Math.PI*m_calendar.get(GregorianCalendar.MINUTE);
        double s = 2.0*Math.PI*m_calendar.get(GregorianCalendar.SECOND);
        if (g instanceof Graphics2D) {
            ((Graphics2D)g).setStroke(new BasicStroke(3.0f));
        }
        int innerRad = (int)(0.6111111111111112*(double)clockRadius);
        calcRadialLine(0,innerRad,(h/12.0)+(m/720.0));
        g.setColor(Color.black);
        g.drawPolyline(m_x,m_y,2);
        
        // Minute and second hands share this longer radius; only the stroke width, 2 versus 1,
        // tells them apart.
        innerRad = (int)(0.7777777777777778*(double)clockRadius);
        calcRadialLine(0,innerRad,(m/60.0)+(s/3600.0));
        if (g instanceof Graphics2D) {
            ((Graphics2D)g).setStroke(new BasicStroke(2.0f));
        }
        g.setColor(Color.black);
        g.drawPolyline(m_x,m_y,2);
        
        calcRadialLine(0,innerRad,(s/60.0));
        if (g instanceof Graphics2D) {
            ((Graphics2D)g).setStroke(new BasicStroke(1.0f));
        }
        g.setColor(Color.black);
        g.drawPolyline(m_x,m_y,2);
        // Hub disc 16 pixels across, centred on the panel over the hand roots.
        g.fillOval(getWidth()/2-8,getHeight()/2-8,16,16);
    }
    void drawTime(Graphics g) {
    	G2DUtil.drawString(g, new Font("Arial", Font.PLAIN, 10), Color.black, displayDateFormat.format(Calendar.getInstance().getTime()), getWidth(), getHeight(), 2, 1, 0, 0);
    }
    
	private EibTimerTask createTimerTask() {
		// Cancelling the old task first keeps one tick task per panel, so reset does not stack
		// repaint tasks.
		if(this.timerTask != null) {
			this.timerTask.cancel();
			this.timerTask = null;      	
		}    	
		this.timerTask = new TickTimerTask();
		return this.timerTask;
	}	     
    
	public void close() {
		this.timerTask.cancel();
	}    
	public void reset() {    	    
	    ObjectCanvasFrameAWT.getTimer().scheduleAtFixedRate(this.createTimerTask(), 0, 1000);
	}   
	
	class TickTimerTask extends EibTimerTask {		
		@Override
		public void run() {
			// Runs on the timer thread; it only swaps the calendar reference and requests a
			// repaint, leaving drawing to the AWT paint call.
			m_calendar = (GregorianCalendar)GregorianCalendar.getInstance(m_timezone);
			repaint(); 
		}
	}	   
	
	@Override
	public Dimension getPreferredSize() {
		// Reports the current size, so layouts keep the size set in the constructor.
		return new Dimension(this.getWidth(), this.getHeight());
	}
	
	@Override
	public Dimension getMinimumSize() {
		return new Dimension(this.getWidth(), this.getHeight());
	}
	
	public int getClockRadius() {
		return clockRadius;
	}
	
	/**
	 * Changes only the drawn radius; the width and height setters do not recompute it.
	 */
	public void setClockRadius(int clockRadius) {
		this.clockRadius = clockRadius;
	}

	public int getClockWidth() {
		return clockWidth;
	}

	public void setClockWidth(int clockWidth) {
		this.clockWidth = clockWidth;
	}

	public int getClockHeight() {
		return clockHeight;
	}

	public void setClockHeight(int clockHeight) {
		this.clockHeight = clockHeight;
	}

	@Override
	public void setBackground(Color color) {
		this.background = color;
	}
		

}
