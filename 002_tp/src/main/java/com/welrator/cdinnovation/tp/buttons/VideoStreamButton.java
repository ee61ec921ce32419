/*
 * Canvas object for a video stream button, backed by a ButVideoStream peer that is created through
 * a UIFactoryIface. paint draws the frame and then, clipped to the area inside the frame, the
 * background, an optional aligned image and the text. getVideoPlace reports that same inner area
 * in canvas coordinates. Editor properties are built lazily in three groups. Both clone methods
 * build a new instance at the same bounds with the new peer's id and copy state through
 * duplicateFields.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.FontProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.FrameRelatedProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.ImageProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagIntegerProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagsStringProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.ButVideoStream;
import com.welrator.eib.ui.HndVideoStream;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Represents TP button for Video Stream component
 *
 */
public class VideoStreamButton extends BasicRectangleCanvasObject implements HndVideoStream {

    
    /**
     * Adds nothing beyond the superclass's collection.
     */
    public ExtResources collectExtResources(ExtResources res) {
	res = super.collectExtResources(res);
	return res;
    }

    /**
     * The body is empty, so this call changes nothing on this object.
     */
    public void setBackgroundFullSizeImage(boolean fullSize) {
    }

    /**
     * Recomputes insets and stores them in the insets field as a side effect. It uses x and y, so
     * the result is in canvas coordinates, unlike paint, which works from 0,0. For example, x=50,
     * y=20, w=200, h=150 with 5-pixel insets gives (55,25,190,140).
     */
    public Rectangle getVideoPlace() {
	insets = calculateFrameInsets();
	return new Rectangle(x + insets.left, y + insets.top,
			     width - insets.left - insets.right, height - insets.bottom - insets.top);
    }

    public VideoStreamButton(int x, int y, int width, int height, UIFactoryIface factory, ObjId peerID) {
        // Constant TYPE_VIDEO_STREAM_BUTTON is passed to the superclass as is.
        super("$", x, y, width, height, G2DUtil.TYPE_VIDEO_STREAM_BUTTON, factory, peerID);
        // Builds the control points and starts the object unselected.
        initControlPoints(false);
        setSelected(false, false);
    }

    public ArrayList getProperties() {
        // Rebuilds when the list is null or empty, so an emptied list is filled again on the next
        // call.
        if ((visualProps != null) && (visualProps.size() != 0)) {
            return visualProps;
        }
        visualProps = new ArrayList();

        // Entries appear in the editor in the order they are added here, grouped under GENERAL,
        // TEXT_FONT and BACKGROUND; each binds to this object by the property name given, such as
        // "FrameName" or "FontColor".
        visualProps.add(new CanvasElementReflectionProperty("aa1", String.class, getDisplayType()
                                                            + " ID", "ID", "ID", true, false, new Object[] { this },
                                                            (ObjectCanvas) canvas, PropertyGroups.GENERAL));

        visualProps.add(new TagsStringProperty("aa2", "Frame Type", "Frame Type", true, FRAME_NAMES, "FrameName",
                                               false, new Object[] { this }, (ObjectCanvas) canvas, PropertyGroups.GENERAL));

        visualProps.add(new FrameRelatedProperty("aa3", Color.class, "Frame Color", "Frame Color",
                                                 "FrameColor", true, false, new Object[] { this },
                                                 (ObjectCanvas) canvas, PropertyGroups.GENERAL));

        visualProps.add(new FrameRelatedProperty("aa4", int.class, "Frame Thickness", "Frame Thickness",
                                                 "FrameThickness", true, false, new Object[] { this },
                                                 (ObjectCanvas) canvas, PropertyGroups.GENERAL));

        visualProps.add(new CanvasElementReflectionProperty("aa10", int.class, "Height", "Height", "Height",
                                                            true, false, new Object[] { this }, (ObjectCanvas) canvas, 
                                                            PropertyGroups.GENERAL));

        visualProps.add(new CanvasElementReflectionProperty("aa11", int.class, "Width", "Width", "Width",
                                                            true, false, new Object[] { this }, (ObjectCanvas) canvas, 
                                                            PropertyGroups.GENERAL));
        
        visualProps.add(new CanvasElementReflectionProperty("aa12", Rectangle.class, "Bounds", "Bounds", "Bounds",
                                                            true, false, new Object[] { this }, (ObjectCanvas) canvas, 
                                                            PropertyGroups.GENERAL));


        visualProps.add(new CanvasElementReflectionProperty("aa13", String.class, "Text", "Text", "Text", true,
                                                            false, new Object[] { this }, (ObjectCanvas) canvas,
                                                            PropertyGroups.TEXT_FONT));
        
        visualProps.add(new FontProperty("aa14", "Font", "Font", true,
                                         "Font", false, new Object[] { this }, (ObjectCanvas) canvas,
                                         PropertyGroups.TEXT_FONT));

        visualProps.add(new CanvasElementReflectionProperty("aa15", Color.class, "Text Color", "Text Color",
                                                            "FontColor", true, false, new Object[] { this },
                                                            (ObjectCanvas) canvas, PropertyGroups.TEXT_FONT));

        // The labels Top, Center and Bottom are offered for the integer TextVerticalAlignment
        // property.
        visualProps.add(new TagIntegerProperty("aa16", "Text Alignment (V)", "Text Alignment (V)", true,
                                               new String[] { "Top", "Center", "Bottom" }, "TextVerticalAlignment", false,
                                               new Object[] { this }, (ObjectCanvas) canvas, PropertyGroups.TEXT_FONT));

        visualProps.add(new TagIntegerProperty("aa17", "Text Alignment (H)", "Text Alignment (H)", true,
                                               new String[] { "Left", "Center", "Right" }, "TextHorizontalAlignment", false,
                                               new Object[] { this }, (ObjectCanvas) canvas, PropertyGroups.TEXT_FONT));

        visualProps.add(new CanvasElementReflectionProperty("aa18", Color.class, "Fill Color", "Fill Color",
                                                            "FillColor", true, false, new Object[] { this },
                                                            (ObjectCanvas) canvas, PropertyGroups.BACKGROUND));

        visualProps.add(new ImageProperty("aa19", "Image", "Image", true, "ImageID", false, new Object[] { this },
                                          (ObjectCanvas) canvas, PropertyGroups.BACKGROUND, 2));

        visualProps.add(new TagIntegerProperty("a20", "Image Alignment (V)", "Image Alignment (V)", true,
                                               new String[] { "Top", "Center", "Bottom" }, "ImageVerticalAlignment", false,
                                               new Object[] { this }, (ObjectCanvas) canvas, PropertyGroups.BACKGROUND));

        visualProps.add(new TagIntegerProperty("a21", "Image Alignment (H)", "Image Alignment (H)", true,
                                               new String[] { "Left", "Center", "Right" }, "ImageHorizontalAlignment", false,
                                               new Object[] { this }, (ObjectCanvas) canvas, PropertyGroups.BACKGROUND));

        visualProps.add(new CanvasElementReflectionProperty("aa22", boolean.class, "Full Size", "Full Size",
                                                            "FullSizeImage", true, false, new Object[] { this },
                                                            (ObjectCanvas) canvas, PropertyGroups.BACKGROUND));

        return visualProps;
    }

    /**
     * A new ButVideoStream component is created only when a factory is given; otherwise the copy
     * gets a null peer id. The canvas is set before duplicateFields runs. A RemoteException from
     * the factory or the peer id lookup is logged, and null is returned.
     */
    public Object clone(UIFactoryIface factory) {
        try {
            UIComponent component = (factory != null) ? factory.newUIComponent(ButVideoStream.class)
                : null;
            VideoStreamButton object = new VideoStreamButton(x, y, width, height, factory, (component != null) ? component.getVirtualPeerId()
                                                             : null);
            
            object.setCanvas(canvas);
            this.duplicateFields(object);
            return object;
        } catch (RemoteException re) {
            log.fatal("BUG! Imposible! " + re.getMessage(), re);
        }
        return null;
    }

    /**
     * Copies only what the superclass copies; there are no extra fields to duplicate.
     */
    public void duplicateFields(BasicRectangleCanvasObject object) {
        super.duplicateFields(object);
    }    

    /**
     * Creates no new component: it reuses the given component's peer id, which is null when
     * component is null, and it does not call setCanvas on the copy.
     */
    public BasicRectangleCanvasObject clone(UIFactoryIface factory, UIComponent component) {
        try {
            VideoStreamButton object = new VideoStreamButton(x, y, width, height, factory, (component != null) ? component.getVirtualPeerId()
                                                             : null);
            this.duplicateFields(object);
            return object;
        } catch (RemoteException re) {
            log.fatal("BUG! Imposible! " + re.getMessage(), re);
        }
        return null;
    }

    
    /**
     * This is the same peer class that clone(factory) asks the factory to create.
     */
    public Class getPeerClass() {
        return ButVideoStream.class;
    }

    public void initTransientFields() {
        super.initTransientFields();
    }

    public void paint(Graphics g) {
        // The first clip covers the whole element in local coordinates so that the frame can be
        // drawn on its border.
        g.setClip(0, 0, width, height);
        drawFrame(g);
        insets = calculateFrameInsets();
        // The minimum size is recomputed on every paint from the current frame: insets of 4 on
        // each side give minHeight=38 and minWidth=38.
        minHeight = insets.top + insets.bottom + 30;
        minWidth = insets.left + insets.right + 30;
        // The second clip limits the background, image and text to the area inside the frame.
        g.setClip(insets.left, insets.top, width - insets.left - insets.right, height
                  - insets.top - insets.bottom);
        fillBackground(g, 1);
        if (_image != null) {
            int iWidth = _image.getWidth(null);
            int iHeight = _image.getHeight(null);
            Rectangle r = G2DUtil.getImageBounds(iWidth, iHeight, getImageVerticalAlignment(),
                                                 getImageHorizontalAlignment(), getFullSizeImage(), getKeepRatio(),
                                                 getFillHeight(), getFillWidth(), insets.left,
                                                 insets.top, width - insets.right, height - insets.bottom);
            // When no scaled copy exists and the computed bounds match the image's natural size,
            // the original is drawn. Otherwise a scaled copy is made and kept in scaledImage. Once
            // that field is set, it is drawn as it is; this method never clears it.
            if (scaledImage == null) {
                if ((r.width == iWidth) && (r.height == iHeight)) {
                    g.drawImage(_image, r.x, r.y, null);
                } else {
                    scaledImage = scaledImage(imageID, imageParentID, getClass(), r.width,
                                              r.height);
                    if (scaledImage != null) {
                        g.drawImage(scaledImage, r.x, r.y, null);
                    }
                }
            } else {
                g.drawImage(scaledImage, r.x, r.y, null);
            }
        }
        if (displayableText != null) {
            // The extra margin is 8% of the inner height, capped at 10: an inner height of 100
            // gives 8, and 200 gives 16, which is capped to 10. The cast truncates it, so 8.8
            // becomes 8. The margin shrinks the text box by twice its size and shifts it down
            // once.
            double additionalItayVerticalInset = 0.08 * (height - insets.bottom - insets.top);
            if (additionalItayVerticalInset > 10) {
                additionalItayVerticalInset = 10;
            }
            G2DUtil.drawString(g, getFont(), getFontColor(), displayableText, width - insets.left
                               - insets.right, height - insets.top - insets.bottom
                               - 2 * ((int) additionalItayVerticalInset), getTextVerticalAlignment(),
                               getTextHorizontalAlignment(), insets.left,
                               insets.top + ((int) additionalItayVerticalInset));
        }
    }

   

}
