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

/**
 * Holds image thumbnail, image information and image file instance.
 * Implemented to be used in thumbnails gallery (to view all loaded images at once with names and parameters)
 */
public class ImageThumbnail extends JComponent {

    /**
     * UID
     */
    private static final long serialVersionUID = 6818822690690813642L;

    /** Image thumbnail */
    ImageIcon thumbnail = null;

    /** Original image size */
    int origImageDX = 0, origImageDY = 0;

    /** Source image file instance */
    File file = null;

    /** Whether the mouse pressed for image  */
    boolean selected = false;

    /** Whether to draw the filename of image */
    boolean drawFielename = false;

    /** Thumbnail Id (index in list) */
    int thumbnailId = -1;

    /** Height of text drawn under image */
    public static int TEXT_HEIGHT = 20;

    /** Stored action listener, shared by all thumbnails */
    static ActionListener actionListener;

    /** This thumbnail's own listener, registered in the shared one while displayed */
    private ActionListener thumbnailListener;

    /**
     * Class constructor
     *
     * @param file (File)         Where to load the image from
     * @param id (int)            Thumbnail Id (index in list)
     */
    public ImageThumbnail(File file, int id) {
        // The file must be set before loadImage, which returns at once when it is null.
        this.file = file;
        this.thumbnailId = id;
        loadImage();
        // Each thumbnail registers its own listener into the static multicaster while displayed,
        // so one click notifies every displayed thumbnail.
        addMouseListener(new ImageThumbnailListener());
        thumbnailListener = new ActionListener() {

            // Runs on every thumbnail, including the clicked one; only the clicked one keeps its
            // selected flag.
            public void actionPerformed(ActionEvent e) {
                //Unselect this tumbnail if event is fired not from it
                if (!e.getActionCommand().equals("TUMBNAIL_PRESSED_ID_" + thumbnailId)) {
                    // Matching is by the id text, so two thumbnails built with the same id would
                    // both stay selected.
                    selected = false;
                }
                repaint();
            }
        };
    }//ImageTumbnail()

    @Override
    public void addNotify() {
        super.addNotify();
        addActionListener(thumbnailListener);
    }//addNotify()

    @Override
    public void removeNotify() {
        removeActionListener(thumbnailListener);
        super.removeNotify();
    }//removeNotify()

    /**
     * Validates the clicked image's size and file name before selecting it; a failed check shows a
     * dialog and leaves the selection as it was.
     */
    private class ImageThumbnailListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent me) {
            // Uses the pixel size read in loadImage; an image that failed to load reports -1 for
            // both and passes this check.
            if (origImageDX > 1280 || origImageDY > 800) {
                NotifyDescriptor.Message error = new NotifyDescriptor.Message("Error: Selected image is too big! Please resize image to lower resolution (below 1280x800)!"); //NOI18N
                DialogDisplayer.getDefault().notify(error);
            } else {
                String name = file.getName();
                //Remove extension
                int idx = name.lastIndexOf('.');
                // idx > 0 keeps a leading dot, so ".png" keeps its dot, which then fails the
                // character test below.
                if(idx > 0){
                    name = name.substring(0, idx);                    
                }

                //Test for invalid characters in file name
                for(int i=0; i< name.length(); i++){
                    char ch = name.charAt(i);
                    // Only ASCII letters, digits, '-' and '_' pass; a space or an accented letter
                    // is rejected.
                    if((ch < '0' || ch > '9') && (ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && ch != '-' && ch != '_'){
                        NotifyDescriptor.Message error = new NotifyDescriptor.Message("Error: Selected image has invalid characters in file name! Please rename image! Valid characters are 0-9;a-z;A-Z;-;_!"); //NOI18N
                        DialogDisplayer.getDefault().notify(error);
                        // The first bad character ends the check, so selected stays unchanged and
                        // no event is fired.
                        return;
                    }
                }

                //Change image selection status
                selected = true;

                //Notify other thumbnails so that only one stays selected
                fireActionEvent();
            }
        }//mouseClicked()
    }//ImageThumbnailListener

    /**
     * Fires ActionEvent for this tumbnail
     * @see ActionListener
     */
    protected void fireActionEvent() {
        // Null while no thumbnail is displayed, since each thumbnail adds its listener only
        // while displayed.
        if (actionListener != null) {
            // The command text is matched in the constructor's listener; the two formats must stay
            // identical.
            ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_FIRST, "TUMBNAIL_PRESSED_ID_" + thumbnailId);
            actionListener.actionPerformed(ae);
        }
    }//fireActionEvent()

    /**
     * Adds Action lisbtener to get notifications on images of Image Thumbnail
     * @param al (ActionListener)
     */
    public synchronized void addActionListener(ActionListener al) {
        // The field is static, so this adds to the listener shared by every thumbnail, not just
        // this one.
        actionListener = AWTEventMulticaster.add(actionListener, al);
    }//addActionListener();

    /**
     * Removes Action lisbtener that got notifications on images of Image Thumbnail
     * @param al (ActionListener)
     */
    public synchronized void removeActionListener(ActionListener al) {
        // Removes from the shared static listener, which can also drop a listener another
        // thumbnail added.
        actionListener = AWTEventMulticaster.remove(actionListener, al);
    }//removeActionListener();

    @Override
    public void paintComponent(Graphics g) {
        //Reload image
        if (thumbnail == null) {
            loadImage();
        }
        
        //If image is loaded successfully, draw it over the the component
        if (thumbnail != null) {
            // Centres the icon; for example, a 120 wide component with a 90 wide icon gives x =
            // 15.
            int x = getWidth() / 2 - thumbnail.getIconWidth() / 2;
            int y = getHeight() / 2 - thumbnail.getIconHeight() / 2;
            // Clamped so an icon taller than the component is drawn from the top rather than cut
            // off above it.
            if(y < 0){
                y = 0;
            }
            // Keeps at least 5 pixels on the left so the icon does not cover the border.
            if(x < 5){
                x = 5;
            }
            thumbnail.paintIcon(this, g, x, y);
        }

        //Draw information text under image
        StringBuffer iconTextBuffer = new StringBuffer();
        if (file != null) {
            iconTextBuffer.append(file.getName());
            iconTextBuffer.append(" (");
            iconTextBuffer.append(origImageDX);
            iconTextBuffer.append("x");
            iconTextBuffer.append(origImageDY);
            iconTextBuffer.append(")");
        }
                        
        // The text is built even when it is not drawn; only this flag decides whether it is
        // painted.
        if (drawFielename) {
            // The position is the bottom-right corner less 3 pixels; the remaining numbers are
            // passed to G2DUtil as they stand.
            G2DUtil.draw2ColorString(g, new Font("Arial", Font.PLAIN, 10), Color.black, Color.white, iconTextBuffer.toString(), getWidth() - 3, getHeight() - 3,
                2, 1, 2, -2);
        }
        //Draw border
        drawBorder(g.create());
    }//paintComponent()

    /**
     * Loads icon for image and scales it down to thumbnail size
     */
    private void loadImage() {
        // A thumbnail without a file stays empty, and paintComponent calls this again on every
        // paint.
        if (file == null) {
            return;
        }        

        //Load image icon
        ImageIcon tmpIcon = new ImageIcon(file.getPath());            

        //Store original image size
        origImageDX = tmpIcon.getIconWidth();
        // ImageIcon reports -1 when the image cannot be read, so these sizes may be negative.
        origImageDY = tmpIcon.getIconHeight();

        //Create new icon of needed size
        int minDX = 90;

        //Load thumbnail, scaling it into needed parameters
        if (tmpIcon.getIconWidth() >= tmpIcon.getIconHeight() && tmpIcon.getIconWidth() > minDX) {
            // Landscape or square image wider than 90: width becomes 90 and the height keeps the
            // ratio (400x200 gives 90x45).
            thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(minDX, -1, Image.SCALE_DEFAULT));
        } else if (tmpIcon.getIconHeight() >= tmpIcon.getIconWidth() && tmpIcon.getIconHeight() > minDX) {
            // Portrait image taller than 90: height becomes 90 (200x400 gives 45x90).
            thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(-1, minDX, Image.SCALE_DEFAULT));
        } else {
            //Load image as is
            thumbnail = tmpIcon;
        }
    }//loadImage()

    /**
     * Draws border over image thumbnail
     * @param g (Graphics)
     */
    private void drawBorder(Graphics g) {
        // Gets a copy from paintComponent, so the stroke set here does not stay on the caller's
        // Graphics.
        g.setColor(Color.black);

        //Draw selection mark if it is selected
        if (selected) {
            //Bold
            ((Graphics2D) g).setStroke(new BasicStroke(2f));           
            // A 2 pixel stroke is drawn centred on the path, so the rectangle is moved in by one
            // to keep it inside the component.
            g.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
        } else {
            //Plain
            ((Graphics2D) g).setStroke(new BasicStroke(1f));
            // The rectangle ends at width-1 and height-1 because drawRect covers width+1 pixels.
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }        
    }//drawBorder()
    
    public boolean isDrawFielename() {
        return drawFielename;
    }//isDrawFielename()

    /**
     * Sets whether to draw label on image
     *
     * @param drawFilename (boolean)
     */    
    public void setDrawFielename(boolean drawFilename) {
        this.drawFielename = drawFilename;
    }//setDrawFielename()

}//ImageTumbnail
