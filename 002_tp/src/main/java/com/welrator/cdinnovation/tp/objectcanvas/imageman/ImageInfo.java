package com.welrator.cdinnovation.tp.objectcanvas.imageman;

import java.awt.Insets;

/**
 * Information about Image. Image is it same, normal Image, or 9-patch Image.
 */
public class ImageInfo {
    /**
     * Cache key under which this info is stored; drawImage reloads the pixels by this id and
     * parentId.
     */
    protected String imageId = null;
    protected String parentId = null;

    /**
     * Number of pixels skipped in left of the Image. If image is normal <b>skipx</b> is equivalent 0.
     * For 9-patch skipx is equivalent <b>1</b>.
     */
    protected int skipx = 0;
    /**
     * Number of pixels skipped in top of the Image. If image is normal <b>skipy</b> is equivalent 0.
     * For 9-patch skipy is equivalent <b>1</b>.
     */
    protected int skipy = 0;
    /**
     * width of the Image. Can be less than w in ImageIcon, because Image can have skipped pixels
     * for 9-patch Image.
     */
    protected int width = -1;
    /**
     * height of the Image. Can be less than h in ImageIcon, because Image can have skipped pixels
     * for 9-patch Image.
     */
    protected int height = -1;

    /**
     * <code>true</code> if this image is 9-patch Image.
     */
    protected boolean isNinepatch = false;
    /**
     * Widths of alternating fixed and sizable parts of 9-patch image.
     */
    protected int[] patchX = null;
    /**
     * Heights of alternating fixed and sizable parts of 9-patch image.
     */
    protected int[] patchY = null;

    /**
     * Sum of widths of all parts, that are sizable in 9-patch image.
     * <i>patchX[1]+patchX[3]+...+patchX[2*n+1]</i>
     */
    protected int sumSoftX = 0;
    /**
     * Sum of heights of all parts, that are sizable in 9-patch image.
     * <i>patchY[1]+patchY[3]+...+patchY[2*n+1]</i>
     */
    protected int sumSoftY = 0;

    /**
     * Insets of ninepatch image. Meaning the padding! Not null, if ninepatch image contain
     * padding.
     */
    protected Insets padding = null;

    /**
     * Protected constructor for ImageInfo
     */
    protected ImageInfo() {
    }

    /**
     * Return true if informations in the object were filled!
     *
     * @return <code>true</code> only if image successfuly loads!
     */
    public boolean isValid() {
        // Width and height start at -1 and are only set from a loaded image, so this is false
        // until loading fills them; a 9-patch whose markers consume every row or column also ends
        // up invalid.
        return ((width > 0) && (height > 0));
    }

    /**
     * Get Image width.
     *
     * @return image width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Get Image height.
     *
     * @return image height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Returns <code>true</code> if this image is Ninepatch.
     *
     * @return <code>true</code> if this image is Ninepatch
     */
    public boolean isNinepatch() {
        return isNinepatch;
    }

    /**
     * Return true if image have a padding.
     *
     * @return <code>true</code> if image has padding.
     */
    public boolean hasPadding() {
        return (padding != null);
    }

    /**
     * Get padding of the image. Meaning the empty space between inner and outer
     * borders of Ninepatch image!
     * <p/>
     * Note that the method returns internal variable, direct modifications of returned value
     * may cause undefined error in algorithms.
     *
     * @return padding of image or <code>null</code>, if image has not padding.
     */
    public Insets getPadding() {
        // Same instance as kept in the shared info cache, so changes are seen by every later user
        // of this image id.
        return padding;
    }

    /**
     * Returns a string representation of this ImageInfo object.
     *
     * @return a string representation of this ImageInfo object.
     */
    public String toString() {
        // Skip offsets are printed only when non-zero, so a plain image shows no skipX or skipY.
        StringBuilder sb = new StringBuilder("ImageInfo[ imageId=");
        sb.append(imageId);
        sb.append(" parentId=").append(parentId);
        if (skipx > 0) sb.append(" skipX=").append(skipx);
        if (skipy > 0) sb.append(" skipY=").append(skipy);
        sb.append(" width=").append(width);
        sb.append(" height=").append(height);
        if (patchX != null) {
            sb.append(" patchX={");
            for (int i = 0; i < patchX.length; i++) {
                if (i > 0) sb.append(",");
                sb.append(patchX[i]);
            }
            sb.append("}");
        }
        if (patchY != null) {
            sb.append(" patchY={");
            for (int i = 0; i < patchY.length; i++) {
                if (i > 0) sb.append(",");
                sb.append(patchY[i]);
            }
            sb.append("}");
        }
        sb.append(" sumSoftX=").append(sumSoftX);
        sb.append(" sumSoftY=").append(sumSoftY);
        // Fields are printed in top, left, right, bottom order, not the Insets constructor order.
        if (padding != null) {
            sb.append(" padding={top=").append(padding.top);
            sb.append(",left=").append(padding.left);
            sb.append(",right=").append(padding.right);
            sb.append(",bottom=").append(padding.bottom);
        }
        sb.append("]");
        return sb.toString();
    }
}
