/*
 * Shows an image file as a thumbnail no larger than 90 pixels on its longer side, with an optional
 * caption of the file name and original size and a border that thickens when selected. A click
 * checks that the image is at most 800x600 and that its base name holds only letters, digits, '-'
 * and '_'. It then marks the thumbnail selected and fires an event whose command carries the id
 * through a multicaster shared by all instances. addNotify and removeNotify keep each instance
 * registered once while it is shown.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util;

import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class ImageThumbnail extends JComponent {

	private static final long serialVersionUID = 6818822690690813642L;
	ImageIcon thumbnail=null;
	/**
	 * Original image size in pixels, used for the caption and the size check; ImageIcon reports -1
	 * when the image could not be loaded.
	 */
	int origImageDX=0;
	int origImageDY=0;
	File file=null;
	boolean selected=false;
	boolean drawFielename=false;
	int thumbnailId=-1;

	public static int TEXT_HEIGHT=20;
	/**
	 * Listeners are held in one static field, so every thumbnail on screen hears every click; any event
	 * whose command names another id clears this thumbnail's selection, and the end result is
	 * single selection across all instances.
	 */
	public ImageThumbnail(File file, int id) {this.file=file;thumbnailId=id;loadImage();addMouseListener(new ImageThumbnailListener());addActionListener(selectionListener);}

	/**
	 * The clicked thumbnail receives its own event and stays selected; every registered thumbnail
	 * repaints so its border matches.
	 */
	private final ActionListener selectionListener=new ActionListener() {public void actionPerformed(ActionEvent e) {if(!e.getActionCommand().equals("TUMBNAIL_PRESSED_ID_"+thumbnailId)) {selected=false;}repaint();}};

	@Override
	public void addNotify() {super.addNotify();removeActionListener(selectionListener);addActionListener(selectionListener);}

	@Override
	public void removeNotify() {removeActionListener(selectionListener);super.removeNotify();}

	private class ImageThumbnailListener extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent me) {
			// Either limit alone rejects the image: 1024x500 fails on width, while 800x600 passes.
			if(origImageDX>800 || origImageDY>600) {NotifyDescriptor.Message error = new NotifyDescriptor.Message("Error: Selected image is too big! Please resize image to lower resolution (below 800x600)!");DialogDisplayer.getDefault().notify(error);return;}

			String name=file.getName();
			// Only the last extension is stripped, so "photo.v2.png" still fails on its '.'; idx>0
			// keeps a leading dot, so ".png" is rejected too.
			int idx=name.lastIndexOf('.');
			if(idx>0) {name=name.substring(0,idx);}
			for(int i=0;i<name.length();i++)
			{
				char ch=name.charAt(i);
				if((ch>='0' && ch<='9') || (ch>='a' && ch<='z') || (ch>='A' && ch<='Z') || ch=='-' || ch=='_') {continue;}
				NotifyDescriptor.Message error = new NotifyDescriptor.Message("Error: Selected image has invalid characters in file name! Please rename image! Valid characters are 0-9;a-z;A-Z;-;_!");DialogDisplayer.getDefault().notify(error);return;
			}
			selected=true;
			fireActionEvent();
		}

	}

	protected void fireActionEvent()
	{
		// The field is null while no listener is registered.
		if(actionListener!=null)
		{
			ActionEvent ae=new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"TUMBNAIL_PRESSED_ID_"+thumbnailId);
			actionListener.actionPerformed(ae);
		}
	}

	static ActionListener actionListener;
	public synchronized void addActionListener(ActionListener al){actionListener=AWTEventMulticaster.add(actionListener, al);}
	public synchronized void removeActionListener(ActionListener al){actionListener=AWTEventMulticaster.remove(actionListener, al);}

	@Override
	public void paintComponent(Graphics g)
	{
		if(thumbnail==null) {loadImage();}//try again

		if(thumbnail!=null)
		{
			// Centres the icon, keeping x at least 5 and y at least 0; a 100-pixel-wide component
			// with a 90-pixel icon gives x=5.
			int x=(this.getWidth()/2)-(thumbnail.getIconWidth()/2);
			int y=(this.getHeight()/2)-(thumbnail.getIconHeight()/2);
			if(y<0) {y=0;}
			if(x<5) {x=5;}
			thumbnail.paintIcon(this, g, x, y);
		}

		StringBuffer iconTextBuffer = new StringBuffer();
		if(file!=null)
		{
			iconTextBuffer.append(file.getName());
			iconTextBuffer.append(" (");
			iconTextBuffer.append(origImageDX);
			iconTextBuffer.append("x");
			iconTextBuffer.append(origImageDY);
			iconTextBuffer.append(")");
		}

		if(drawFielename) {G2DUtil.draw2ColorString(g,new Font("Arial", Font.PLAIN, 10),Color.black,Color.white, iconTextBuffer.toString(), this.getWidth()-3,this.getHeight()-3,2,1,2,-2);}//x,y,horizontal,vertical,shadowOffsetX,shadowOffestY

		// A copy of the Graphics is passed so the stroke set in drawBorder does not carry over to
		// the caller's context.
		drawBorder(g.create());
	}

	private void loadImage()
	{
		if(file==null) {return;}
		ImageIcon tmpIcon = new ImageIcon(file.getPath());
		origImageDX=tmpIcon.getIconWidth();
		origImageDY=tmpIcon.getIconHeight();
		// A width of -1 keeps the aspect ratio: 1200x800 becomes 90x60, a square 100x100 takes
		// this branch, and 60x40 is kept unscaled.
		if(tmpIcon.getIconWidth()>=tmpIcon.getIconHeight() && tmpIcon.getIconWidth()>90)
		{
			thumbnail=new ImageIcon(tmpIcon.getImage().getScaledInstance(90, -1, Image.SCALE_DEFAULT));
		}
		else if(tmpIcon.getIconHeight()>=tmpIcon.getIconWidth() && tmpIcon.getIconHeight()>90)
		{
			thumbnail=new ImageIcon(tmpIcon.getImage().getScaledInstance(-1, 90, Image.SCALE_DEFAULT));
		}
		else
		{
			thumbnail=tmpIcon;
		}
	}

	private void drawBorder(Graphics g)
	{
		g.setColor(Color.black);
		if(selected)
		{
			((Graphics2D)g).setStroke(new BasicStroke(2));
			// The 2-pixel stroke is inset by one pixel so it stays within the component bounds.
			g.drawRect(1, 1, this.getWidth()-2, this.getHeight()-2);
		}
		else
		{
			((Graphics2D)g).setStroke(new BasicStroke(1));
			g.drawRect(0, 0, this.getWidth()-1, this.getHeight()-1);
		}
	}

	public boolean isDrawFielename() {
		return drawFielename;
	}

	public void setDrawFielename(boolean drawFielename) {
		this.drawFielename = drawFielename;
	}

}
