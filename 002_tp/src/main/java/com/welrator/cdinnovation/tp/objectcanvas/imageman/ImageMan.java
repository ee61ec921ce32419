package com.welrator.cdinnovation.tp.objectcanvas.imageman;

import com.welrator.cache.ObjectCache;
import com.welrator.cache.ObjectCacheDefaultImpl;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.applet.TPApplet;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Static loader and drawer of plain and 9-patch images; both caches are static, unsynchronized and
 * keyed by image id alone, so the same id with another parentId returns the first result.
 */
public class ImageMan {
    /**
     * Logger for this class.
     */
    final protected static Logger log = Logger.getLogger(ImageMan.class);

    /**
     * Holds Image objects, scaled images under "id@w*h" keys, and an OutOfMemoryError as a marker
     * for ids that failed for lack of memory.
     */
    private static ObjectCache imageCache = new ObjectCacheDefaultImpl(-1L);

    private static Map<String, ImageInfo> imageInfoCache = new HashMap<String, ImageInfo>();

    private static final String NINE_EXT = ".9.png";

	private ImageMan() {
    }

    private static final int NINE_EXT_LEN = NINE_EXT.length();
    /**
     * Maximum number of alternating fixed and stretchable runs per marker line; a line with more
     * runs is rejected as a 9-patch axis.
     */
    private static final int NINE_MAX = 16;

    /**
     * Load Image from file. Also try to solve a Ninepatch informations, if
     * image file contain them.
     *
     * @param imageId Image ID (Name of the Image)
     * @param parentId Name of the parent architecture (source root), where is the image loaded from.
     * It is required by symbols like: <b>../icons/img.png</b>
     * @param loadingClass Class of object, that want to load an Image!
     * @return loaded ImageInfo. If value is <code>null</code>, image not loaded.
     */
    public static ImageInfo loadImage(String imageId, String parentId, Class loadingClass) {
        // Only successful loads are cached here, so a failed id is retried on every call.
        ImageInfo res = imageInfoCache.get(imageId);
        if (res != null) return res;
        Image img = _loadImage(imageId, parentId, loadingClass);
        if (img == null) return null;
        res = new ImageInfo();
        res.imageId = imageId;
        res.parentId = parentId;
        res.width = img.getWidth(null);
        res.height = img.getHeight(null);
        int len = imageId.length();
        // Only names ending in ".9.png", in any case, are scanned for 9-patch markers; the name
        // must be longer than the extension.
        if ((len > NINE_EXT_LEN) && (NINE_EXT.equalsIgnoreCase(imageId.substring(len - NINE_EXT_LEN)))) {
            //seem to be 9-patch image. now check!
            BufferedImage bimg;
            if (img instanceof BufferedImage) bimg = (BufferedImage) img;
            else bimg = toBufferedImage(img);
            boolean valid = true;
            int[] tmp = new int[NINE_MAX];
            int cur = 0;
            int rgb;
            //first try to read the top line starting with position [0,0]
            for (int i = 0; i < res.width; i++) {
                rgb = bimg.getRGB(i, 0);
                // Even slots count runs of fully transparent pixels (fixed parts), odd slots count
                // non-transparent runs (stretchable parts); any non-zero ARGB value counts as a
                // marker. Example: a top row transparent, 3 marked, transparent gives {1,3,1,...}.
                if ((cur & 1) == 0) {
                    if (rgb == 0) tmp[cur]++;
                    else {
                        cur++;
                        if (cur < NINE_MAX) tmp[cur] = 1;
                        else {
                            valid = false;
                            break;
                        }
                    }
                } else {
                    if (rgb != 0) tmp[cur]++;
                    else {
                        cur++;
                        if (cur < NINE_MAX) tmp[cur] = 1;
                        else {
                            valid = false;
                            break;
                        }
                    }
                }
            }
            //the top line values are valid!
            if (valid) {
                // An accepted top row becomes a skipped source row, so the left column scan starts
                // at y=1.
                res.skipy = 1;
                res.height--;
                res.patchX = tmp;
            }
            //seems to be valid ninepatch, now test left collumn [0,1] -> [0,h-2]
            valid = true;
            tmp = new int[NINE_MAX];
            cur = 0;
            // This scan runs over the already reduced height, so it still includes the bottom row;
            // that extra pixel is removed from the last non-zero patchY run below.
            for (int i = 0; i < res.height; i++) {
                rgb = bimg.getRGB(0, res.skipy + i);
                if ((cur & 1) == 0) {
                    if (rgb == 0) tmp[cur]++;
                    else {
                        cur++;
                        if (cur < NINE_MAX) tmp[cur] = 1;
                        else {
                            valid = false;
                            break;
                        }
                    }
                } else {
                    if (rgb != 0) tmp[cur]++;
                    else {
                        cur++;
                        if (cur < NINE_MAX) tmp[cur] = 1;
                        else {
                            valid = false;
                            break;
                        }
                    }
                }
            }
            if (valid) {
                res.skipx = 1;
                res.width--;
                res.patchY = tmp;
                // The top-left corner pixel was counted in the first fixed run of patchX, so it is
                // removed now that column 0 is skipped.
                if ((res.patchX != null) && (res.patchX[0] > 0)) res.patchX[0]--;
            }
            //seems to be valid ninepatch, now test bottom line [1,h-1] -> [w-2,h-1]
            //and check padding
            Insets ins = new Insets(0, 0, 0, 0);
            for (int i = 0; i < res.width; i++) {
                // Bottom row: transparent runs from both ends give left and right padding.
                rgb = bimg.getRGB(res.skipx + i, res.skipy + res.height - 1);
                if (rgb == 0) ins.left++;
                else break;
            }
            for (int i = 0; i < res.width; i++) {
                rgb = bimg.getRGB(res.skipx + res.width - i - 1, res.skipy + res.height - 1);
                if (rgb == 0) ins.right++;
                else break;
            }
            // Any marker on the bottom row makes it a marker row and removes it from the image; a
            // fully transparent row stays as image content and marks left and right padding as
            // absent (-1).
            if (ins.left + ins.right < res.width) {
                res.height--;
                if (res.patchY != null)
                    for (int i = NINE_MAX - 1; i >= 0; i--)
                        if (res.patchY[i] > 0) {
                            res.patchY[i]--;
                            break;
                        }
            } else {
                ins.left = -1;
                ins.right = -1;
            }
            //seems to be valid ninepatch, now test last collumn [w-1,1] -> [w-1,h-2]
            //and check padding
            for (int i = 0; i < res.height; i++) {
                rgb = bimg.getRGB(res.skipx + res.width - 1, res.skipy + i);
                if (rgb == 0) ins.top++;
                else break;
            }
            for (int i = 0; i < res.height; i++) {
                rgb = bimg.getRGB(res.skipx + res.width - 1, res.skipy + res.height - i - 1);
                if (rgb == 0) ins.bottom++;
                else break;
            }
            if (ins.top + ins.bottom < res.height) {
                res.width--;
                // The right padding counted the bottom-right corner pixel, which is part of the
                // marker column just removed.
                if (ins.right > 0) ins.right--;
                if (res.patchX != null)
                    for (int i = NINE_MAX - 1; i >= 0; i--)
                        if (res.patchX[i] > 0) {
                            res.patchX[i]--;
                            break;
                        }
            } else {
                ins.top = -1;
                ins.bottom = -1;
            }
            //check that there is a padding values
            if ((ins.left >= 0) || (ins.right >= 0) || (ins.top >= 0) || (ins.bottom >= 0)) {
                //there is padding, so fill it!
                if (ins.left < 0) ins.left = 0;
                if (ins.right < 0) ins.right = 0;
                if (ins.top < 0) ins.top = 0;
                if (ins.bottom < 0) ins.bottom = 0;
                res.padding = ins;
            }
            //trim trailing empty parts of patchX and patchY
            if (res.patchX != null) {
                // Unused slots stay 0, so arrays are cut after the last non-zero run; an all-zero
                // array stays at full length.
                for (int i = NINE_MAX - 1; i >= 0; i--)
                    if (res.patchX[i] != 0) {
                        tmp = new int[i + 1];
                        System.arraycopy(res.patchX, 0, tmp, 0, i + 1);
                        res.patchX = tmp;
                        break;
                    }
            }
            if (res.patchY != null) {
                for (int i = NINE_MAX - 1; i >= 0; i--)
                    if (res.patchY[i] != 0) {
                        tmp = new int[i + 1];
                        System.arraycopy(res.patchY, 0, tmp, 0, i + 1);
                        res.patchY = tmp;
                        break;
                    }
            }
            if ((res.patchX != null) || (res.patchY != null)) {
                // An axis without markers becomes one fixed run of 0 and one stretchable run
                // covering the whole size, so that axis scales uniformly.
                if (res.patchX == null) res.patchX = new int[]{0, res.width};
                if (res.patchY == null) res.patchY = new int[]{0, res.height};
                //real ninepatch. compile sum of sizable parts!
                int sum = 0;
                for (int i = 1; i < res.patchX.length; i += 2)
                    sum += res.patchX[i];
                res.sumSoftX = sum;
                sum = 0;
                for (int i = 1; i < res.patchY.length; i += 2)
                    sum += res.patchY[i];
                res.sumSoftY = sum;
                // Only images with at least one accepted marker line become 9-patch; otherwise the
                // info stays plain but may still carry skips and padding.
                res.isNinepatch = true;
            }
        }
        imageInfoCache.put(imageId, res);
        return res;
    }

    /**
     * Load Image from file or from the class loader of the loading class.
     *
     * @param imageID Image ID (Name of the Image)
     * @param parentID Name of the parent architecture (source root), where is the image loaded from.
     * It is required by symbols like: <b>../icons/img.png</b>
     * @param loadingClass Class of object, that want to load an Image!
     * @return Loaded image. If return image is <code>null</code>, the image not loaded.
     */
    private static Image _loadImage(String imageID, String parentID, Class loadingClass) {
        Object cacheObject = imageCache.lookup(imageID);
        // A cached OutOfMemoryError makes later requests for this id fail at once without loading
        // again.
        if (cacheObject instanceof OutOfMemoryError) return null;
        Image result = (Image) cacheObject;
        if (result != null) return result;
        boolean tryAgain;
        int tryCnt = 0;
        do {
            tryAgain = false;
            tryCnt++;
            try {
            	if( log.isInfoEnabled() ) {
                    log.info("Loading iId <" + imageID + "> pId <" + parentID + "> !!!");
                }
                // Ids starting with ".." are resolved next to the parentId file; the fallback
                // drops the first three characters, as in "../".
                if ((imageID.startsWith("..")) && (parentID != null)) {
                    //load as an image from file
                    File resultName = new File(new File(parentID).getParentFile().getAbsolutePath() + "/" + imageID);
                    if (resultName.exists()) {
                        ImageIcon icon = new ImageIcon(resultName.getAbsolutePath());
                        result = icon.getImage();
                    } else {
                        ImageIcon icon = TPApplet.createAppletImageIcon(imageID.substring(3), "");
                        if (icon != null) {
                            result = icon.getImage();
                        }
                    }
                }
                else if( loadingClass.getClassLoader().getResource( imageID) != null ) {
                    result = new ImageIcon( loadingClass.getClassLoader().getResource( imageID ) ).getImage();
                }                
                else {
                    log.error("BUG! BUG! BUG! Please fix this!!!! The next line are commented by Dana, to remove org.netbeans.* usage in standalone application");
                }
                if (result == null) {
                	log.debug("Image not found !!!");
                }
                else {
                    imageCache.cache(imageID, result);
                }
            } catch (OutOfMemoryError oome) {
                log.error("Out Of Memory, when loading Image ID=" + imageID);
                imageCache.clear();
                System.gc();
                System.runFinalization();
                System.gc();
                if (tryCnt < 2) tryAgain = true;
                imageCache.cache(imageID, oome);
            } catch (Throwable th) {
            	log.error("Unable to load Image ID=" + imageID, th);
                result = null;
            }
        } while (tryAgain);
        return result;
    }

    /**
     * Converts image to buffered image, that have an ARGB color model.
     *
     * @param img image for convertion.
     * @return created buffered image
     */
    public static BufferedImage toBufferedImage(Image img) {
        if (img instanceof BufferedImage) return (BufferedImage) img;
        // Drawing into an ARGB buffer keeps transparency, which the marker scan tests as an RGB
        // value of 0.
        BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D bGr = bimage.createGraphics();
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();
        return bimage;
    }

    /**
     * Draw image to graphics.
     *
     * @param g Graphics, where image will be drawn
     * @param ii Information about image, that can be simple or ninepatch
     * @param dest Output space, where image will be drawn
     * @param loadingClass Object of class, that request to draw an Image.
     */
    public static void drawImage(Graphics g, ImageInfo ii, Rectangle dest, Class loadingClass) {
        if ((ii == null) || (!ii.isValid())) return;
        Image image = _loadImage(ii.imageId, ii.parentId, loadingClass);
        if (image == null) return;
        //can draw, so image loaded -> prepare draw it
        if (!ii.isNinepatch())
            g.drawImage(image, dest.x, dest.y, dest.x + dest.width, dest.y + dest.height,
                    ii.skipx, ii.skipy, ii.skipx + ii.width, ii.skipy + ii.height, null);
        else {
            int srcY1 = ii.skipy;
            int dstY1 = dest.y;
            int srcSumY = ii.sumSoftY;
            // Destination space left for stretchable rows after fixed rows keep their source size;
            // it can be negative when dest is smaller than the fixed parts.
            int dstSumY = dest.height - (ii.height - ii.sumSoftY);
            int srcY2, dstY2, srcX2, dstX2, flo, srcX1, dstX1, srcSumX, dstSumX;
            for (int iy = 0; iy < ii.patchY.length; iy++) {
                if (ii.patchY[iy] == 0) continue;
                srcY2 = srcY1 + ii.patchY[iy];
                //even parts keep their size, odd parts are stretched
                if ((iy & 1) == 0) dstY2 = dstY1 + ii.patchY[iy];
                else {
                    //proportional share of the remaining stretchable space
                    flo = (dstSumY * ii.patchY[iy] + ii.patchY[iy] - 1) / srcSumY;
                    dstY2 = dstY1 + flo;
                    dstSumY -= flo;
                    srcSumY -= ii.patchY[iy];
                }
                //now draw this row
                srcX1 = ii.skipx;
                dstX1 = dest.x;
                srcSumX = ii.sumSoftX;
                dstSumX = dest.width - (ii.width - ii.sumSoftX);
                for (int ix = 0; ix < ii.patchX.length; ix++) {
                    if (ii.patchX[ix] == 0) continue;
                    srcX2 = srcX1 + ii.patchX[ix];
                    if ((ix & 1) == 0) dstX2 = dstX1 + ii.patchX[ix];
                    else {
                        flo = (dstSumX * ii.patchX[ix] + ii.patchX[ix] - 1) / srcSumX;
                        dstX2 = dstX1 + flo;
                        dstSumX -= flo;
                        srcSumX -= ii.patchX[ix];
                    }
                    //draw it
                    g.drawImage(image, dstX1, dstY1, dstX2, dstY2, srcX1, srcY1, srcX2, srcY2, null);
                    srcX1 = srcX2;
                    dstX1 = dstX2;
                }
                srcY1 = srcY2;
                dstY1 = dstY2;
            }
        }
    }

    /**
     * Load image and create (scale) new image of given size.
     *
     * @param imageId Image ID (Name of the Image)
     * @param parentId Name of the parent architecture (source root), where is the image loaded from.
     * @param loadingClass Object of class, that request the Image.
     * @param scaledWidth required result width of the image
     * @param scaledHeight required result height of the image
     * @return scaled image or null
     */
    public static Image scaledImage(String imageId, String parentId, Class loadingClass, int scaledWidth, int scaledHeight) {
        // Scaled results are cached under "id@w*h", e.g. "a.png@32*16", sharing the image cache
        // and its OOM clearing.
        if (imageId == null) return null;
        StringBuilder scaledId = new StringBuilder(imageId);
        scaledId.append('@');
        scaledId.append(scaledWidth);
        scaledId.append('*');
        scaledId.append(scaledHeight);
        Image result = (Image) imageCache.lookup(scaledId.toString());
        if (result != null) return result;
        //not found - load it
        ImageInfo ii = ImageMan.loadImage(imageId, parentId, loadingClass);
        if (ii == null) return null;
        //image is loaded now scale it, but check scale first
        result = ImageMan._loadImage(imageId, parentId, loadingClass);
        if (result == null) return null;
        // The raw image size is compared, including any 9-patch marker border; a matching size
        // returns the unscaled image and caches nothing extra.
        if ((result.getWidth(null) == scaledWidth) && (result.getHeight(null) == scaledHeight)) return result;
        result = G2DUtil.getScaled(false, result, scaledWidth, scaledHeight);
        if (result != null) imageCache.cache(scaledId.toString(), result);
        return result;
    }
}
