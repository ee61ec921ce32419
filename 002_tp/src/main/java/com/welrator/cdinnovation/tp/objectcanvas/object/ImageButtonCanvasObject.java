/*
 * Draws a multi-state button on an object canvas. Each visual setting (text, font, colors, icon,
 * background image, their alignments and the background sizing flags) is kept in parallel arrays
 * indexed by state. Getters and setters without "All" act on the entry at currentState, the "All"
 * variants act on every entry, and paint reads only the current state's entries. updateImages
 * turns the current state's image IDs into cached images, and setDynamicText rebuilds every
 * state's displayed text from its template and dynamicValue. Those transient caches must be
 * recreated by initTransientFields after deserialization before paint can index them.
 */
package com.welrator.cdinnovation.tp.objectcanvas.object;

import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.FontProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.FrameRelatedProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.ImageProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.InputNoneReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagIntegerProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagsStringProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Every per-state array below is sized to numberOfStates by the constructor and shrunk together by
 * reduceNumberOfStates. Code that indexes them with currentState relies on them all having that
 * same length.
 */
public abstract class ImageButtonCanvasObject extends BasicRectangleCanvasObject {
    /**
     * Image resource IDs per state. updateImages resolves the current one through loadImage into
     * _buttonIcon, and collectExtResources reports all of them.
     */
    protected String[] buttonIconID = null;
    protected String[] buttonBackgroundID = null;
    /**
     * Text templates per state, each "$" at construction. setDynamicText derives
     * _buttonDisplayableText from them.
     */
    protected String[] buttonText = null;
    /**
     * Text actually painted per state. It is transient, so it is null after deserialization until
     * initTransientFields recreates it and setDynamicText fills it. paint skips the text for a
     * state whose entry is null.
     */
    protected transient String[] _buttonDisplayableText = null;
    protected Color[] buttonBackground = null;
    protected Color[] buttonFontColor = null;
    protected Font[] buttonFont = null;
    /**
     * Alignment codes. The constructor sets each one to 1, which is the index of "Center" in the
     * tag lists that getProperties attaches to these settings.
     */
    protected int[] buttonTextHorizontalAlignment = null;
    protected int[] buttonTextVerticalAlignment = null;
    protected int[] buttonIconVerticalAlignment = null;
    protected int[] buttonIconHorizontalAlignment = null;
    protected int[] buttonBackgroundVerticalAlignment = null;
    protected int[] buttonBackgroundHorizontalAlignment = null;
    /**
     * Background sizing flags passed to G2DUtil.getImageBounds in paint. All start false, and
     * their setters clear scaledImage so the cached scaled copy is rebuilt.
     */
    protected boolean[] backgroundFullSizeImage = null;
    protected boolean[] backgroundKeepRatio = null;
    protected boolean[] backgroundFillWidth = null;
    protected boolean[] backgroundFillHeight = null;
    /**
     * Length the per-state arrays are expected to have. Only the constructor and
     * reduceNumberOfStates change it.
     */
    protected int numberOfStates;
    /**
     * Index into every per-state array, starting at 0. setCurrentState stores it without a check,
     * so it must lie in 0..numberOfStates-1 for getters, setters, updateImages and paint to work.
     */
    protected int currentState;
    /**
     * This flag and the next are only stored, exposed through their accessors and copied by
     * duplicateFields. Nothing else in this class reads them.
     */
    protected boolean updateStateOnInput;
    protected boolean sendDataOnPressRelease;
    /**
     * Frame insets, recomputed at the start of each paint from calculateFrameInsets and not
     * serialized.
     */
    protected transient Insets insets;
    // image to represent the button icon
    private transient Image[] _buttonIcon = null;
    // image to represent the button background
    private transient Image[] _buttonBackgroundImage = null;

    @Override
    public ExtResources collectExtResources(ExtResources res) {
        // Collects the superclass's resources first, then adds both image IDs of every state as
        // IMAGE resources.
        res = super.collectExtResources(res);
        for (int i = 0; i < numberOfStates; i++) {
            // The length checks let the loop run when an array is shorter than numberOfStates, and
            // a null array is skipped entirely. Entries are passed exactly as stored, including
            // those of states with no image set.
            if (buttonIconID != null && buttonIconID.length > i) {
                String s = buttonIconID[i];
                res.addResource(s, ExtResources.IMAGE);
            }
            if (buttonBackgroundID != null && buttonBackgroundID.length > i) {
                String s = buttonBackgroundID[i];
                res.addResource(s, ExtResources.IMAGE);
            }
        }
        return res;
    }


    /**
     * Sets the shared flags, allocates every per-state array with numStates entries and fills in
     * the defaults, and records numberOfStates last. currentState keeps its default 0. Images and
     * displayable text stay null here, so nothing but the frame and ID are painted until
     * updateImages and setDynamicText run. A negative numStates makes array creation throw
     * NegativeArraySizeException.
     */
    public ImageButtonCanvasObject(String text, int x, int y, int w, int h,
                                   int numStates, UIFactoryIface factory, ObjId peerID,
                                   boolean autoUpdate, boolean updateStateOnInput,
                                   boolean sendDataOnPressRelease, boolean password,
                                   int type) {
        super(text, x, y, w, h, type, factory, peerID);
        pressed = false;
        this.autoUpdate = autoUpdate;
        this.updateStateOnInput = updateStateOnInput;
        this.sendDataOnPressRelease = sendDataOnPressRelease;
        this.password = password;
        inFocus = false;
        valid = false;

        _buttonIcon = new Image[numStates];
        buttonIconID = new String[numStates];

        _buttonBackgroundImage = new Image[numStates];
        _buttonDisplayableText = new String[numStates];
        buttonBackgroundID = new String[numStates];

        buttonText = new String[numStates];
        for (int i = 0; i < buttonText.length; i++) {
            // Each state's template starts as "$", which setDynamicText passes together with
            // dynamicValue to G2DUtil.getSubsText.
            buttonText[i] = "$";
        }
        // Colors and fonts start null for every state. With a null background paint skips the
        // fill, and with a null font getFontStyle reports Font.PLAIN.
        buttonBackground = new Color[numStates];
        buttonFontColor = new Color[numStates];
        buttonFont = new Font[numStates];

        buttonTextHorizontalAlignment = new int[numStates];
        for (int i = 0; i < buttonTextHorizontalAlignment.length; i++) {
            // 1 matches the "Center" entry at index 1 of the alignment tag lists in getProperties.
            // The same default is applied to all six alignment arrays.
            buttonTextHorizontalAlignment[i] = 1;
        }
        buttonTextVerticalAlignment = new int[numStates];
        for (int i = 0; i < buttonTextVerticalAlignment.length; i++) {
            buttonTextVerticalAlignment[i] = 1;
        }
        buttonIconVerticalAlignment = new int[numStates];
        for (int i = 0; i < buttonIconVerticalAlignment.length; i++) {
            buttonIconVerticalAlignment[i] = 1;
        }
        buttonIconHorizontalAlignment = new int[numStates];
        for (int i = 0; i < buttonIconHorizontalAlignment.length; i++) {
            buttonIconHorizontalAlignment[i] = 1;
        }
        buttonBackgroundVerticalAlignment = new int[numStates];
        for (int i = 0; i < buttonBackgroundVerticalAlignment.length; i++) {
            buttonBackgroundVerticalAlignment[i] = 1;
        }
        buttonBackgroundHorizontalAlignment = new int[numStates];
        for (int i = 0; i < buttonBackgroundHorizontalAlignment.length; i++) {
            buttonBackgroundHorizontalAlignment[i] = 1;
        }
        // The four background sizing flags start false in every state.
        backgroundFullSizeImage = new boolean[numStates];
        backgroundKeepRatio = new boolean[numStates];
        backgroundFillWidth = new boolean[numStates];
        backgroundFillHeight = new boolean[numStates];
        numberOfStates = numStates;
        initControlPoints(false);
        setSelected(false, false);
    }

    public int getNumberStates() {
        return numberOfStates;
    }

    /**
     * Returns a new array holding the first newlength entries of original. Unlike
     * java.util.Arrays.copyOf it cannot grow: a newlength above original.length makes
     * System.arraycopy throw IndexOutOfBoundsException, and a negative one throws
     * NegativeArraySizeException. The overloads below do the same for each element type, and
     * reduceNumberOfStates calls them only with a smaller length.
     */
    protected final static String[] Arrays_copyOf(String[] original,
                                                  int newlength) {
        String[] result = new String[newlength];
        System.arraycopy(original, 0, result, 0, newlength);
        return result;
    }

    protected final static int[] Arrays_copyOf(int[] original,
                                               int newlength) {
        int[] result = new int[newlength];
        System.arraycopy(original, 0, result, 0, newlength);
        return result;
    }

    protected final static Image[] Arrays_copyOf(Image[] original,
                                                 int newlength) {
        Image[] result = new Image[newlength];
        System.arraycopy(original, 0, result, 0, newlength);
        return result;
    }

    protected final static boolean[] Arrays_copyOf(boolean[] original,
                                                   int newlength) {
        boolean[] result = new boolean[newlength];
        System.arraycopy(original, 0, result, 0, newlength);
        return result;
    }

    protected final static Color[] Arrays_copyOf(Color[] original,
                                                 int newlength) {
        Color[] result = new Color[newlength];
        System.arraycopy(original, 0, result, 0, newlength);
        return result;
    }

    protected final static Font[] Arrays_copyOf(Font[] original,
                                                int newlength) {
        Font[] result = new Font[newlength];
        System.arraycopy(original, 0, result, 0, newlength);
        return result;
    }


    /**
     * Shrinks every non-null per-state array, transient caches included, to newNumberOfStates
     * entries and keeps the first ones. Growing is refused with false and leaves the object
     * unchanged, while an equal count returns true without copying. Example: with four states,
     * currentState 3 and a reduction to 2, each array keeps indexes 0 and 1 and currentState
     * becomes 1.
     */
    public boolean reduceNumberOfStates(int newNumberOfStates) {
        if (newNumberOfStates > numberOfStates)
            return false;
        if (newNumberOfStates == numberOfStates)
            return true;
        // Null arrays, such as the transient caches before initTransientFields, stay null rather
        // than being created.
        if (_buttonIcon != null)
            _buttonIcon = Arrays_copyOf(_buttonIcon, newNumberOfStates);
        if (buttonIconID != null)
            buttonIconID = Arrays_copyOf(buttonIconID, newNumberOfStates);
        if (_buttonBackgroundImage != null)
            _buttonBackgroundImage = Arrays_copyOf(_buttonBackgroundImage, newNumberOfStates);
        if (_buttonDisplayableText != null)
            _buttonDisplayableText = Arrays_copyOf(_buttonDisplayableText, newNumberOfStates);
        if (buttonBackgroundID != null)
            buttonBackgroundID = Arrays_copyOf(buttonBackgroundID, newNumberOfStates);
        if (buttonText != null)
            buttonText = Arrays_copyOf(buttonText, newNumberOfStates);
        if (buttonBackground != null)
            buttonBackground = Arrays_copyOf(buttonBackground, newNumberOfStates);
        if (buttonFontColor != null)
            buttonFontColor = Arrays_copyOf(buttonFontColor, newNumberOfStates);
        if (buttonFont != null)
            buttonFont = Arrays_copyOf(buttonFont, newNumberOfStates);
        if (buttonTextHorizontalAlignment != null)
            buttonTextHorizontalAlignment = Arrays_copyOf(buttonTextHorizontalAlignment, newNumberOfStates);
        if (buttonTextVerticalAlignment != null)
            buttonTextVerticalAlignment = Arrays_copyOf(buttonTextVerticalAlignment, newNumberOfStates);
        if (buttonIconVerticalAlignment != null)
            buttonIconVerticalAlignment = Arrays_copyOf(buttonIconVerticalAlignment, newNumberOfStates);
        if (buttonIconHorizontalAlignment != null)
            buttonIconHorizontalAlignment = Arrays_copyOf(buttonIconHorizontalAlignment, newNumberOfStates);
        if (buttonBackgroundVerticalAlignment != null)
            buttonBackgroundVerticalAlignment = Arrays_copyOf(buttonBackgroundVerticalAlignment, newNumberOfStates);
        if (buttonBackgroundHorizontalAlignment != null)
            buttonBackgroundHorizontalAlignment = Arrays_copyOf(buttonBackgroundHorizontalAlignment, newNumberOfStates);
        if (backgroundFullSizeImage != null)
            backgroundFullSizeImage = Arrays_copyOf(backgroundFullSizeImage, newNumberOfStates);
        if (backgroundKeepRatio != null)
            backgroundKeepRatio = Arrays_copyOf(backgroundKeepRatio, newNumberOfStates);
        if (backgroundFillWidth != null)
            backgroundFillWidth = Arrays_copyOf(backgroundFillWidth, newNumberOfStates);
        if (backgroundFillHeight != null)
            backgroundFillHeight = Arrays_copyOf(backgroundFillHeight, newNumberOfStates);
        numberOfStates = newNumberOfStates;
        // Clamps the index so the per-state getters stay in range. With newNumberOfStates 0 the
        // arrays become empty and currentState becomes -1.
        if (currentState >= newNumberOfStates)
            currentState = newNumberOfStates - 1;
        return true;
    }

    public int getCurrentState() {
        return currentState;
    }

    public boolean getSendDataOnPressRelease() {
        return sendDataOnPressRelease;
    }

    public void setSendDataOnPressRelease(boolean sendDataOnPressRelease) {
        this.sendDataOnPressRelease = sendDataOnPressRelease;
    }

    public boolean getUpdateStateOnInput() {
        return updateStateOnInput;
    }

    public void setUpdateStateOnInput(boolean updateStateOnInput) {
        this.updateStateOnInput = updateStateOnInput;
    }

    @Override
    public ArrayList getProperties() {
        // Builds the property-editor list once and returns that same list on later calls; it is
        // rebuilt only when visualProps is null or empty. Each entry gets a key, labels and an
        // accessor base name such as "ButtonText", which matches this class's getButtonText and
        // setButtonText. The entries in the text, background and icon groups name per-state
        // accessors, which read and write the entry at currentState.
        if ((visualProps == null) || (visualProps.size() == 0)) {
            visualProps = new ArrayList();
            // The ID label begins with getDisplayType(), so each subclass's kind appears in it.
            visualProps.add(new CanvasElementReflectionProperty(
                    "i3", String.class,
                    getDisplayType() + " ID", "ID", "ID", true, false,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new TagsStringProperty(
                    "i4", "Frame Type", "Frame Type", true,
                    FRAME_NAMES, "FrameName", false,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new FrameRelatedProperty(
                    "i6", Color.class,
                    "Frame Color", "Frame Color", "FrameColor", true, false,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new FrameRelatedProperty(
                    "i5", int.class,
                    "Frame Thickness", "Frame Thickness", "FrameThickness", true, false,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new TagIntegerProperty(
                    "i7", "Input Method", "Input Method", true,
                    new String[]{"None", "Touchpoint"}, "InputType", false,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new InputNoneReflectionProperty(
                    "i8", boolean.class,
                    "AutoUpdate", "AutoUpdate", "AutoUpdate", true, true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new InputNoneReflectionProperty(
                    "i9", boolean.class,
                    "Password", "Password", "Password", true, true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new CanvasElementReflectionProperty(
                    "i11", int.class,
                    "Height", "Height", "Height", true, false,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new CanvasElementReflectionProperty(
                    "i12", int.class,
                    "Width", "Width", "Width", true, false,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new CanvasElementReflectionProperty(
                    "i13", Rectangle.class,
                    "Bounds", "Bounds", "Bounds", true, false,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            // State names for the Button Part selector, which is bound to CurrentState. Two states
            // are labelled Off and On, and any other count is numbered from 1: three states give
            // "1 State", "2 State" and "3 State". The labels reflect numberOfStates at the time
            // the list is first built.
            String[] tags = new String[numberOfStates];
            if (numberOfStates == 2) {
                tags[0] = "Off State";
                tags[1] = "On State";
            } else {
                for (int x = 0; x < numberOfStates; x++)
                    tags[x] = (x + 1) + " State";
            }
            visualProps.add(new TagIntegerProperty(
                    "i10", "Button Part", "Button Part", true,
                    tags, "CurrentState", false,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.BUTTON_PART));
            visualProps.add(new CanvasElementReflectionProperty(
                    "i14", String.class,
                    "Text", "Text", "ButtonText", true, true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.TEXT_FONT));
            visualProps.add(new FontProperty(
                    "i15", "Font", "Font", true,
                    "ButtonFont", true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.TEXT_FONT));
            visualProps.add(new CanvasElementReflectionProperty(
                    "i16", Color.class,
                    "Text Color", "Text Color", "ButtonFontColor", true, true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.TEXT_FONT));
            visualProps.add(new TagIntegerProperty(
                    "i17", "Text Alignment (V)", "Text Alignment (V)", true,
                    new String[]{"Top", "Center", "Bottom"},
                    "ButtonTextVerticalAlignment", true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.TEXT_FONT));
            visualProps.add(new TagIntegerProperty(
                    "i18", "Text Alignment (H)", "Text Alignment (H)", true,
                    new String[]{"Left", "Center", "Right"},
                    "ButtonTextHorizontalAlignment", true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.TEXT_FONT));
            visualProps.add(new CanvasElementReflectionProperty(
                    "i19", Color.class,
                    "Background Color", "Background Color",
                    "ButtonBackground", true, true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.BACKGROUND));
            // The Image and Icon entries bind to the ButtonBackgroundID and ButtonIconID
            // accessors, whose setters reload images through updateImages.
            visualProps.add(new ImageProperty(
                     "i20", "Image", "Image", true,
                     "ButtonBackgroundID", true,
                     new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.BACKGROUND, 0));
            visualProps.add(new TagIntegerProperty(
                    "i21", "Image Alignment (V)", "Image Alignment (V)", true,
                    new String[]{"Top", "Center", "Bottom"},
                    "ButtonBackgroundVerticalAlignment", true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.BACKGROUND));
            visualProps.add(new TagIntegerProperty(
                    "i22", "Image Alignment (H)", "Image Alignment (H)", true,
                    new String[]{"Left", "Center", "Right"}, "ButtonBackgroundHorizontalAlignment", true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.BACKGROUND));
            // Keep ratio and the two fill flags have no entry in this list, so they change only
            // through their setters.
            visualProps.add(new CanvasElementReflectionProperty(
                    "i24", boolean.class,
                    "Full Size", "Full Size", "BackgroundFullSizeImage", true, true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.BACKGROUND));
            visualProps.add(new ImageProperty(
                    "i27", "Icon", "Icon", true,
                    "ButtonIconID", true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.ICON, 1));
            visualProps.add(new TagIntegerProperty(
                    "i28", "Icon Alignment (V)", "Icon Alignment (V)", true,
                    new String[]{"Top", "Center", "Bottom"}, "ButtonIconVerticalAlignment", true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.ICON));
            visualProps.add(new TagIntegerProperty(
                    "i29", "Icon Alignment (H)", "Icon Alignment (H)", true,
                    new String[]{"Left", "Center", "Right"}, "ButtonIconHorizontalAlignment", true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.ICON));
        }
        return visualProps;
    }

    // Copy all the fields of the current object
    // to the "object" parameter object
    @Override
    public void duplicateFields(BasicRectangleCanvasObject object) {
        // Copies the scalar settings and the first numberOfStates entries of every per-state array
        // into object. object must be an ImageButtonCanvasObject, otherwise the casts throw
        // ClassCastException. Its arrays must already hold at least numberOfStates entries,
        // because System.arraycopy writes into them rather than replacing them. Clearing _image
        // and scaledImage first keeps the target from holding images from before the copy.
        object._image = null;
        object.scaledImage = null;
        ((ImageButtonCanvasObject) object).showType = this.showType;
        ((ImageButtonCanvasObject) object).type = this.type;
        ((ImageButtonCanvasObject) object).standalone = this.standalone;
        ((ImageButtonCanvasObject) object).frameName = this.frameName;
        ((ImageButtonCanvasObject) object).frameColor = this.frameColor;
        ((ImageButtonCanvasObject) object).frameThickness = this.frameThickness;
        ((ImageButtonCanvasObject) object).currentState = this.currentState;
        ((ImageButtonCanvasObject) object).dynamicValue = this.dynamicValue;
        ((ImageButtonCanvasObject) object).password = this.password;
        ((ImageButtonCanvasObject) object).autoUpdate = this.autoUpdate;
        ((ImageButtonCanvasObject) object).inputType = this.inputType;
        ((ImageButtonCanvasObject) object).imageParentID = this.imageParentID;
        ((ImageButtonCanvasObject) object).updateStateOnInput = this.updateStateOnInput;
        ((ImageButtonCanvasObject) object).sendDataOnPressRelease = this.sendDataOnPressRelease;
        // Reference arrays are copied element by element, so the target shares the same String,
        // Color and Font objects.
        System.arraycopy(buttonIconID, 0,
                ((ImageButtonCanvasObject) object).buttonIconID, 0, numberOfStates);
        System.arraycopy(buttonBackgroundID, 0,
                ((ImageButtonCanvasObject) object).buttonBackgroundID, 0, numberOfStates);
        System.arraycopy(buttonText, 0,
                ((ImageButtonCanvasObject) object).buttonText, 0, numberOfStates);
        System.arraycopy(buttonBackground, 0,
                ((ImageButtonCanvasObject) object).buttonBackground, 0, numberOfStates);
        System.arraycopy(buttonFontColor, 0,
                ((ImageButtonCanvasObject) object).buttonFontColor, 0, numberOfStates);
        System.arraycopy(buttonFont, 0,
                ((ImageButtonCanvasObject) object).buttonFont, 0, numberOfStates);
        System.arraycopy(buttonTextHorizontalAlignment, 0,
                ((ImageButtonCanvasObject) object).buttonTextHorizontalAlignment, 0, numberOfStates);
        System.arraycopy(buttonTextVerticalAlignment, 0,
                ((ImageButtonCanvasObject) object).buttonTextVerticalAlignment, 0, numberOfStates);
        System.arraycopy(buttonIconVerticalAlignment, 0,
                ((ImageButtonCanvasObject) object).buttonIconVerticalAlignment, 0, numberOfStates);
        System.arraycopy(buttonIconHorizontalAlignment, 0,
                ((ImageButtonCanvasObject) object).buttonIconHorizontalAlignment, 0, numberOfStates);
        System.arraycopy(buttonBackgroundVerticalAlignment, 0,
                ((ImageButtonCanvasObject) object).buttonBackgroundVerticalAlignment, 0, numberOfStates);
        System.arraycopy(buttonBackgroundHorizontalAlignment, 0,
                ((ImageButtonCanvasObject) object).buttonBackgroundHorizontalAlignment, 0, numberOfStates);
        System.arraycopy(backgroundFillHeight, 0,
                ((ImageButtonCanvasObject) object).backgroundFillHeight, 0, numberOfStates);
        System.arraycopy(backgroundFillWidth, 0,
                ((ImageButtonCanvasObject) object).backgroundFillWidth, 0, numberOfStates);
        System.arraycopy(backgroundFullSizeImage, 0,
                ((ImageButtonCanvasObject) object).backgroundFullSizeImage, 0, numberOfStates);
        System.arraycopy(backgroundKeepRatio, 0,
                ((ImageButtonCanvasObject) object).backgroundKeepRatio, 0, numberOfStates);
        // Displayable text is copied only when both objects have the transient array, since it is
        // null after deserialization until initTransientFields. The final updateImages loads the
        // target's images for its copied currentState.
        if (_buttonDisplayableText != null && ((ImageButtonCanvasObject) object)._buttonDisplayableText != null)
            System.arraycopy(_buttonDisplayableText, 0,
                    ((ImageButtonCanvasObject) object)._buttonDisplayableText, 0, numberOfStates);
        ((ImageButtonCanvasObject) object).updateImages();
    }

    // Load the representation images
    // of this object.
    @Override
    protected void updateImages() {
        // Clearing scaledImage makes the next paint rescale the background from the newly loaded
        // image.
        scaledImage = null;
        // Only the entry at currentState is reloaded, and other states keep whatever was loaded
        // while they were current; setCurrentState calls this method again on each switch. A null
        // or empty ID, or a null or empty imageParentID, clears the cached image instead of
        // loading one.
        if (buttonIconID != null) {
            if (buttonIconID[currentState] == null || buttonIconID[currentState].length() == 0
                    || imageParentID == null || imageParentID.length() == 0)
                _buttonIcon[currentState] = null;
            else
                _buttonIcon[currentState] = loadImage(
                        buttonIconID[currentState],
                        imageParentID,
                        this.getClass()
                );
        }
        if (buttonBackgroundID != null) {
            if (buttonBackgroundID[currentState] == null || buttonBackgroundID[currentState].length() == 0
                    || imageParentID == null || imageParentID.length() == 0)
                _buttonBackgroundImage[currentState] = null;
            else
                _buttonBackgroundImage[currentState] = loadImage(
                        buttonBackgroundID[currentState],
                        imageParentID,
                        this.getClass()
                );
        }
        invalidate();
        repaint();
    }


    /**
     * Each ...All getter returns a fresh array from newDuplicate, so callers can change it without
     * affecting this object.
     */
    public boolean[] getBackgroundFillHeightAll() {
        return (boolean[]) newDuplicate(backgroundFillHeight);
    }

    /**
     * Copies any array, primitive or object, into a new array of the same component type and
     * length by reflection, so one helper serves every getter. The copy is shallow and object
     * elements are shared. A source that is not an array makes Array.getLength throw
     * IllegalArgumentException.
     */
    private static Object newDuplicate(Object source) {
        int sourceLength = Array.getLength(source);
        Class arrayClass = source.getClass();
        Class componentClass = arrayClass.getComponentType();
        Object result = Array.newInstance(componentClass, sourceLength);
        System.arraycopy(source, 0, result, 0, sourceLength);
        return result;
    }

    public boolean[] getBackgroundFillWidthAll() {
        return (boolean[]) newDuplicate(backgroundFillWidth);
    }

    public boolean[] getBackgroundFullSizeImageAll() {
        return (boolean[]) newDuplicate(backgroundFullSizeImage);
    }

    public boolean[] getBackgroundKeepRatioAll() {
        return (boolean[]) newDuplicate(backgroundKeepRatio);
    }

    public Color[] getButtonBackgroundAll() {
        return (Color[]) newDuplicate(buttonBackground);
    }

    public int[] getButtonBackgroundHorizontalAlignmentAll() {
        return (int[]) newDuplicate(buttonBackgroundHorizontalAlignment);
    }

    /**
     * Per-state getters like this one read the entry at currentState and throw
     * ArrayIndexOutOfBoundsException when that index lies outside the array.
     */
    public String getButtonBackgroundID() {
        return buttonBackgroundID[currentState];
    }

    public String[] getButtonBackgroundIDAll() {
        return (String[]) newDuplicate(buttonBackgroundID);
    }

    public int[] getButtonBackgroundVerticalAlignmentAll() {
        return (int[]) newDuplicate(buttonBackgroundVerticalAlignment);
    }

    public Font[] getButtonFontAll() {
        return (Font[]) newDuplicate(buttonFont);
    }

    public Color[] getButtonFontColorAll() {
        return (Color[]) newDuplicate(buttonFontColor);
    }

    public String getButtonIconID() {
        return buttonIconID[currentState];
    }

    public String[] getButtonIconIDAll() {
        return (String[]) newDuplicate(buttonIconID);
    }

    public String getButtonText() {
        return buttonText[currentState];
    }

    public String[] getButtonTextAll() {
        return (String[]) newDuplicate(buttonText);
    }

    /**
     * Returns the style of the current state's font, or Font.PLAIN when that state has no font;
     * after construction no state has one.
     */
    @Override
    public int getFontStyle() {
        if (buttonFont[currentState] != null) {
            return buttonFont[currentState].getStyle();
        }
        return Font.PLAIN;
    }

    /**
     * The superclass's generic image alignment accessors map to the icon arrays here, not to the
     * background image arrays.
     */
    @Override
    public int getImageHorizontalAlignment() {
        return getButtonIconHorizontalAlignment();
    }

    public int getButtonIconHorizontalAlignment() {
        return buttonIconHorizontalAlignment[currentState];
    }

    /**
     * Returns a copy of all icon horizontal alignments, by way of the icon getter.
     */
    public int[] getImageHorizontalAlignmentAll() {
        return getButtonIconHorizontalAlignmentAll();
    }

    public int[] getButtonIconHorizontalAlignmentAll() {
        return (int[]) newDuplicate(buttonIconHorizontalAlignment);
    }

    @Override
    public int getImageVerticalAlignment() {
        return getButtonIconVerticalAlignment();
    }

    public int getButtonIconVerticalAlignment() {
        return buttonIconVerticalAlignment[currentState];
    }

    public int[] getImageVerticalAlignmentAll() {
        return getButtonIconVerticalAlignmentAll();
    }

    public int[] getButtonIconVerticalAlignmentAll() {
        return (int[]) newDuplicate(buttonIconVerticalAlignment);
    }

    /**
     * Generic text alignment maps to the current state's button text alignment.
     */
    @Override
    public int getTextHorizontalAlignment() {
        return getButtonTextHorizontalAlignment();
    }

    public int getButtonTextHorizontalAlignment() {
        return buttonTextHorizontalAlignment[currentState];
    }

    public int[] getTextHorizontalAlignmentAll() {
        return getButtonTextHorizontalAlignmentAll();
    }

    public int[] getButtonTextHorizontalAlignmentAll() {
        return (int[]) newDuplicate(buttonTextHorizontalAlignment);
    }

    @Override
    public int getTextVerticalAlignment() {
        return getButtonTextVerticalAlignment();
    }

    public int getButtonTextVerticalAlignment() {
        return buttonTextVerticalAlignment[currentState];
    }

    public int[] getTextVerticalAlignmentAll() {
        return getButtonTextVerticalAlignmentAll();
    }

    public int[] getButtonTextVerticalAlignmentAll() {
        return (int[]) newDuplicate(buttonTextVerticalAlignment);
    }

    /**
     * Recreates the three transient caches, empty and sized from numberOfStates. paint,
     * updateImages and setDynamicText all index these arrays, so this must run after
     * deserialization before any of them. Every entry comes back null, so images appear only after
     * updateImages and text only after setDynamicText.
     */
    @Override
    public void initTransientFields() {
        _buttonDisplayableText = new String[numberOfStates];
        _buttonIcon = new Image[numberOfStates];
        _buttonBackgroundImage = new Image[numberOfStates];
    }

    @Override
    public void paint(Graphics g) {
        // The first clip covers the whole object so that drawFrame can draw right up to the edges.
        g.setClip(0, 0, width, height);
        drawFrame(g);
        // Insets depend on the frame, so they are recalculated on every paint and also set the
        // minimum size. With 3-pixel insets on every side, minWidth and minHeight both become 3 +
        // 3 + 30 = 36.
        insets = calculateFrameInsets();
        minHeight = insets.top + insets.bottom + 30;
        minWidth = insets.left + insets.right + 30;
        // From here on all drawing is clipped to the area inside the frame.
        g.setClip(
                insets.left, insets.top,
                width - insets.left - insets.right,
                height - insets.top - insets.bottom
        );
        // Layers are painted in order: fill color, background image, icon, text, then the ID
        // overlay, so later layers cover earlier ones. A null background color leaves the inner
        // area unfilled.
        if (getButtonBackground() != null) {
            Color oldColor = g.getColor();
            g.setColor(getButtonBackground());
            g.fillRect(
                    insets.left, insets.top,
                    width - insets.left - insets.right,
                    height - insets.top - insets.bottom
            );
            // Restores the previous color so the drawing that follows is not tinted by the fill.
            g.setColor(oldColor);
        }
        if (_buttonBackgroundImage[currentState] != null) {
            int iWidth = _buttonBackgroundImage[currentState].getWidth(null);
            int iHeight = _buttonBackgroundImage[currentState].getHeight(null);
            // The available area is passed as left and top coordinates plus the right and bottom
            // edge coordinates (width - insets.right, height - insets.bottom), not as a width and
            // height.
            Rectangle r = G2DUtil.getImageBounds(
                    iWidth, iHeight,
                    getButtonBackgroundVerticalAlignment(),
                    getButtonBackgroundHorizontalAlignment(),
                    getBackgroundFullSizeImage(),
                    getBackgroundKeepRatio(),
                    getBackgroundFillHeight(),
                    getBackgroundFillWidth(),
                    insets.left, insets.top,
                    width - insets.right,
                    height - insets.bottom
            );
            // scaledImage caches the resized background between paints. If the computed bounds
            // equal the image's own size, the loaded image is drawn as is. Otherwise a copy at
            // r.width by r.height is made from the ID and cached, and a null result draws nothing.
            // updateImages and the sizing flag setters clear this cache.
            if (scaledImage == null) {
                if ((r.width == iWidth) && (r.height == iHeight))
                    g.drawImage(_buttonBackgroundImage[currentState], r.x, r.y, null);
                else {
                    scaledImage = scaledImage(
                            buttonBackgroundID[currentState],
                            imageParentID,
                            this.getClass(),
                            r.width,
                            r.height
                    );
                    if (scaledImage != null)
                        g.drawImage(scaledImage, r.x, r.y, null);
                }
            } else {
                g.drawImage(scaledImage, r.x, r.y, null);
            }
        }
        // The icon is placed with all four sizing flags false and is drawn into r's width and
        // height.
        if (_buttonIcon[currentState] != null) {
            // if there is an image available, draw it.
            Rectangle r = G2DUtil.getImageBounds(
                    _buttonIcon[currentState].getWidth(null), _buttonIcon[currentState].getHeight(null),
                    getButtonIconVerticalAlignment(),
                    getButtonIconHorizontalAlignment(),
                    false, false, false, false,
                    insets.left, insets.top,
                    width - insets.right,
                    height - insets.bottom
            );
            g.drawImage(_buttonIcon[currentState], r.x, r.y, r.width, r.height, null);
        }
        if (_buttonDisplayableText[currentState] != null) {
            // Text gets an extra margin above and below of 8% of the inner height, capped at 10
            // pixels. Example: an inner height of 50 gives 4.0, so the text box is 42 high and
            // starts 4 below insets.top. An inner height of 200 gives 16, capped to 10, leaving
            // 180. The int cast truncates, so 4.8 becomes 4.
            double additionalItayVerticalInset = 0.08d * (height - insets.bottom - insets.top);
            if (additionalItayVerticalInset > 10d)
                additionalItayVerticalInset = 10d;
            G2DUtil.drawString(
                    g,
                    getButtonFont(),
                    getButtonFontColor(),
                    _buttonDisplayableText[currentState],
                    width - insets.left - insets.right,
                    height - insets.top - insets.bottom - 2 * (int) additionalItayVerticalInset,
                    getButtonTextVerticalAlignment(),
                    getButtonTextHorizontalAlignment(),
                    insets.left,
                    insets.top + (int) additionalItayVerticalInset
            );
        }
        // When the object is not standalone and showing its type is on, its ID is drawn over the
        // inner area with G2DUtil's type font and colors.
        if (!standalone && getShowType())
            G2DUtil.draw2ColorString(
                    g,
                    G2DUtil.TYPE_FONT,
                    G2DUtil.TYPE_COLOR,
                    G2DUtil.TYPE_BGCOLOR,
                    getID(),
                    width - insets.left - insets.right,
                    height - insets.top - insets.bottom,
                    2,
                    0,
                    insets.left,
                    insets.top
            );
    }

    /**
     * paint uses these per-state getters; a null result here means no background fill is drawn.
     */
    public Color getButtonBackground() {
        return buttonBackground[currentState];
    }

    public int getButtonBackgroundVerticalAlignment() {
        return buttonBackgroundVerticalAlignment[currentState];
    }

    public int getButtonBackgroundHorizontalAlignment() {
        return buttonBackgroundHorizontalAlignment[currentState];
    }

    public boolean getBackgroundFullSizeImage() {
        return backgroundFullSizeImage[currentState];
    }

    public boolean getBackgroundKeepRatio() {
        return backgroundKeepRatio[currentState];
    }

    public boolean getBackgroundFillHeight() {
        return backgroundFillHeight[currentState];
    }

    public boolean getBackgroundFillWidth() {
        return backgroundFillWidth[currentState];
    }

    /**
     * Returns null for a state without a font, and paint passes that value to G2DUtil.drawString
     * as it is.
     */
    public Font getButtonFont() {
        return buttonFont[currentState];
    }

    public Color getButtonFontColor() {
        return buttonFontColor[currentState];
    }

    /**
     * The background sizing setters change one state, or all of them, and clear scaledImage
     * because the scaled size may change, then invalidate and repaint. Only the current state's
     * scaled copy is ever cached, so clearing it is enough.
     */
    public void setBackgroundFillHeight(boolean fillHeight) {
        this.backgroundFillHeight[currentState] = fillHeight;
        scaledImage = null;
        invalidate();
        repaint();
    }

    /**
     * The single-value All variant writes the same flag into every state.
     */
    public void setBackgroundFillHeightAll(boolean fillHeight) {
        for (int i = 0; i < this.backgroundFillHeight.length; i++) {
            this.backgroundFillHeight[i] = fillHeight;
        }
        scaledImage = null;
        invalidate();
        repaint();
    }

    /**
     * The array variant copies this.backgroundFillHeight.length entries from the argument. Extra
     * entries are ignored, and a shorter array makes System.arraycopy throw
     * IndexOutOfBoundsException with nothing copied. The other array-taking All setters follow the
     * same rule.
     */
    public void setBackgroundFillHeightAll(boolean[] fillHeight) {
        System.arraycopy(fillHeight, 0, this.backgroundFillHeight, 0, this.backgroundFillHeight.length);
        scaledImage = null;
        invalidate();
        repaint();
    }

    public void setBackgroundFillWidth(boolean fillWidth) {
        this.backgroundFillWidth[currentState] = fillWidth;
        scaledImage = null;
        invalidate();
        repaint();
    }

    public void setBackgroundFillWidthAll(boolean fillWidth) {
        for (int i = 0; i < this.backgroundFillWidth.length; i++) {
            this.backgroundFillWidth[i] = fillWidth;
        }
        scaledImage = null;
        invalidate();
        repaint();
    }

    public void setBackgroundFillWidthAll(boolean[] fillWidth) {
        System.arraycopy(fillWidth, 0, this.backgroundFillWidth, 0, this.backgroundFillWidth.length);
        scaledImage = null;
        invalidate();
        repaint();
    }

    public void setBackgroundFullSizeImage(boolean fullSizeImage) {
        this.backgroundFullSizeImage[currentState] = fullSizeImage;
        scaledImage = null;
        invalidate();
        repaint();
    }

    public void setBackgroundFullSizeImageAll(boolean fullSizeImage) {
        for (int i = 0; i < this.backgroundFullSizeImage.length; i++) {
            this.backgroundFullSizeImage[i] = fullSizeImage;
        }
        scaledImage = null;
        invalidate();
        repaint();
    }

    public void setBackgroundFullSizeImageAll(boolean[] fullSizeImage) {
        System.arraycopy(fullSizeImage, 0, this.backgroundFullSizeImage, 0, this.backgroundFullSizeImage.length);
        scaledImage = null;
        invalidate();
        repaint();
    }

    public void setBackgroundKeepRatio(boolean keepRation) {
        this.backgroundKeepRatio[currentState] = keepRation;
        scaledImage = null;
        invalidate();
        repaint();
    }

    public void setBackgroundKeepRatioAll(boolean keepRation) {
        for (int i = 0; i < this.backgroundKeepRatio.length; i++) {
            this.backgroundKeepRatio[i] = keepRation;
        }
        scaledImage = null;
        invalidate();
        repaint();
    }

    public void setBackgroundKeepRatioAll(boolean[] keepRation) {
        System.arraycopy(keepRation, 0, this.backgroundKeepRatio, 0, this.backgroundKeepRatio.length);
        scaledImage = null;
        invalidate();
        repaint();
    }

    /**
     * The color, font and alignment setters only store the value. Unlike the image and background
     * flag setters they do not repaint, so the change shows on the next paint.
     */
    public void setButtonBackground(Color buttonBackground) {
        this.buttonBackground[currentState] = buttonBackground;
    }

    public void setButtonBackgroundAll(Color buttonBackground) {
        for (int i = 0; i < this.buttonBackground.length; i++) {
            this.buttonBackground[i] = buttonBackground;
        }
    }

    public void setButtonBackgroundAll(Color[] buttonBackground) {
        System.arraycopy(buttonBackground, 0, this.buttonBackground, 0, this.buttonBackground.length);
    }

    public void setButtonBackgroundHorizontalAlignment(int buttonBackgroundHorizontalAlignment) {
        this.buttonBackgroundHorizontalAlignment[currentState] = buttonBackgroundHorizontalAlignment;
    }

    public void setButtonBackgroundHorizontalAlignmentAll(int buttonBackgroundHorizontalAlignment) {
        for (int i = 0; i < this.buttonBackgroundHorizontalAlignment.length; i++) {
            this.buttonBackgroundHorizontalAlignment[i] = buttonBackgroundHorizontalAlignment;
        }
    }

    public void setButtonBackgroundHorizontalAlignmentAll(int[] buttonBackgroundHorizontalAlignment) {
        System.arraycopy(buttonBackgroundHorizontalAlignment, 0,
                this.buttonBackgroundHorizontalAlignment, 0, this.buttonBackgroundHorizontalAlignment.length);
    }

    /**
     * Storing a new background ID reloads the current state's images through updateImages.
     */
    public void setButtonBackgroundID(String buttonBackgroundID) {
        this.buttonBackgroundID[currentState] = buttonBackgroundID;
        updateImages();
    }

    /**
     * The parameter currentState shadows the field: the ID is stored at the given index, but
     * updateImages reloads only the field's current state. The image for another index is
     * therefore loaded when that state becomes current through setCurrentState.
     */
    public void setButtonBackgroundID(String buttonBackgroundID, int currentState) {
        this.buttonBackgroundID[currentState] = buttonBackgroundID;
        updateImages();
    }

    /**
     * Setting the same ID for all states still loads only the current state's image right away.
     */
    public void setButtonBackgroundIDAll(String buttonBackgroundID) {
        for (int i = 0; i < this.buttonBackgroundID.length; i++) {
            this.buttonBackgroundID[i] = buttonBackgroundID;
        }
        updateImages();
    }

    public void setButtonBackgroundIDAll(String[] buttonBackgroundID) {
        System.arraycopy(buttonBackgroundID, 0, this.buttonBackgroundID, 0, this.buttonBackgroundID.length);
        updateImages();
    }

    public void setButtonBackgroundVerticalAlignment(int buttonBackgroundVerticalAlignment) {
        this.buttonBackgroundVerticalAlignment[currentState] = buttonBackgroundVerticalAlignment;
    }

    public void setButtonBackgroundVerticalAlignmentAll(int buttonBackgroundVerticalAlignment) {
        for (int i = 0; i < this.buttonBackgroundVerticalAlignment.length; i++) {
            this.buttonBackgroundVerticalAlignment[i] = buttonBackgroundVerticalAlignment;
        }
    }

    public void setButtonBackgroundVerticalAlignmentAll(int[] buttonBackgroundVerticalAlignment) {
        System.arraycopy(buttonBackgroundVerticalAlignment, 0,
                this.buttonBackgroundVerticalAlignment, 0, this.buttonBackgroundVerticalAlignment.length);
    }

    public void setButtonFont(Font buttonFont) {
        this.buttonFont[currentState] = buttonFont;
    }

    public void setButtonFontAll(Font buttonFont) {
        for (int i = 0; i < this.buttonFont.length; i++) {
            this.buttonFont[i] = buttonFont;
        }
    }

    public void setButtonFontAll(Font[] buttonFont) {
        System.arraycopy(buttonFont, 0, this.buttonFont, 0, this.buttonFont.length);
    }

    public void setButtonFontColor(Color buttonFontColor) {
        this.buttonFontColor[currentState] = buttonFontColor;
    }

    public void setButtonFontColorAll(Color buttonFontColor) {
        for (int i = 0; i < this.buttonFontColor.length; i++) {
            this.buttonFontColor[i] = buttonFontColor;
        }
    }

    public void setButtonFontColorAll(Color[] buttonFontColor) {
        System.arraycopy(buttonFontColor, 0, this.buttonFontColor, 0, this.buttonFontColor.length);
    }

    public void setButtonIconHorizontalAlignmentAll(int buttonIconHorizontalAlignment) {
        for (int i = 0; i < this.buttonIconHorizontalAlignment.length; i++) {
            this.buttonIconHorizontalAlignment[i] = buttonIconHorizontalAlignment;
        }
    }

    public void setButtonIconHorizontalAlignmentAll(int[] buttonIconHorizontalAlignment) {
        System.arraycopy(buttonIconHorizontalAlignment, 0,
                this.buttonIconHorizontalAlignment, 0, this.buttonIconHorizontalAlignment.length);
    }

    public void setButtonIconID(String buttonIconID) {
        this.buttonIconID[currentState] = buttonIconID;
        updateImages();
    }

    /**
     * As in setButtonBackgroundID(String, int), the index parameter shadows the field, and
     * updateImages loads only the field's current state.
     */
    public void setButtonIconID(String buttonIconID, int currentState) {
        this.buttonIconID[currentState] = buttonIconID;
        updateImages();
    }

    public void setButtonIconIDAll(String buttonIconID) {
        for (int i = 0; i < this.buttonIconID.length; i++) {
            this.buttonIconID[i] = buttonIconID;
        }
        updateImages();
    }

    public void setButtonIconIDAll(String[] buttonIconID) {
        System.arraycopy(buttonIconID, 0, this.buttonIconID, 0, this.buttonIconID.length);
        updateImages();
    }

    public void setButtonIconVerticalAlignmentAll(int buttonIconVerticalAlignment) {
        for (int i = 0; i < this.buttonIconVerticalAlignment.length; i++) {
            this.buttonIconVerticalAlignment[i] = buttonIconVerticalAlignment;
        }
    }

    public void setButtonIconVerticalAlignmentAll(int[] buttonIconVerticalAlignment) {
        System.arraycopy(buttonIconVerticalAlignment, 0,
                this.buttonIconVerticalAlignment, 0, this.buttonIconVerticalAlignment.length);
    }

    /**
     * Stores the template, then rebuilds the displayable text of every state with the unchanged
     * dynamicValue.
     */
    public void setButtonText(String buttonText) {
        this.buttonText[currentState] = buttonText;
        setDynamicText(dynamicValue);
    }

    @Override
    public void setDynamicText(String text) {
        // Records text as dynamicValue, then passes each state's template with it to
        // G2DUtil.getSubsText. The loop runs over buttonText.length, so _buttonDisplayableText
        // must be at least that long, which the constructor and initTransientFields provide.
        dynamicValue = text;
        for (int i = 0; i < buttonText.length; i++) {
            _buttonDisplayableText[i] = G2DUtil.getSubsText(buttonText[i], dynamicValue);
        }
        invalidate();
        repaint();
    }

    /**
     * Gives every state the same template, then rebuilds all displayable text.
     */
    public void setButtonTextAll(String buttonText) {
        for (int i = 0; i < this.buttonText.length; i++) {
            this.buttonText[i] = buttonText;
        }
        setDynamicText(dynamicValue);
    }

    public void setButtonTextAll(String[] buttonText) {
        System.arraycopy(buttonText, 0, this.buttonText, 0, this.buttonText.length);
        setDynamicText(dynamicValue);
    }

    public void setButtonTextHorizontalAlignmentAll(int buttonTextHorizontalAlignment) {
        for (int i = 0; i < this.buttonTextHorizontalAlignment.length; i++) {
            this.buttonTextHorizontalAlignment[i] = buttonTextHorizontalAlignment;
        }
    }

    public void setButtonTextHorizontalAlignmentAll(int[] buttonTextHorizontalAlignment) {
        System.arraycopy(buttonTextHorizontalAlignment, 0,
                this.buttonTextHorizontalAlignment, 0, this.buttonTextHorizontalAlignment.length);
    }

    public void setButtonTextVerticalAlignmentAll(int buttonTextVerticalAlignment) {
        for (int i = 0; i < this.buttonTextVerticalAlignment.length; i++) {
            this.buttonTextVerticalAlignment[i] = buttonTextVerticalAlignment;
        }
    }

    public void setButtonTextVerticalAlignmentAll(int[] buttonTextVerticalAlignment) {
        System.arraycopy(buttonTextVerticalAlignment, 0,
                this.buttonTextVerticalAlignment, 0, this.buttonTextVerticalAlignment.length);
    }

    /**
     * Switches the state without a range check and reloads that state's icon and background
     * images. The value must stay within 0..numberOfStates-1, or updateImages throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
        updateImages();
    }

    @Override
    public void setFontStyle(int style) {
        // Replaces the current state's font with a derived one whose style comes from
        // G2DUtil.toggleFontStyle, applied to the old style and style. Nothing changes when the
        // state has no font.
        if (buttonFont[currentState] != null) {
            buttonFont[currentState] = buttonFont[currentState].deriveFont(
                    G2DUtil.toggleFontStyle(buttonFont[currentState].getStyle(), style)
            );
        }
    }

    /**
     * The generic image alignment setters write to the icon arrays for the current state.
     */
    @Override
    public void setImageHorizontalAlignment(int imageHorizontalAlignment) {
        setButtonIconHorizontalAlignment(imageHorizontalAlignment);
    }

    public void setButtonIconHorizontalAlignment(int buttonIconHorizontalAlignment) {
        this.buttonIconHorizontalAlignment[currentState] = buttonIconHorizontalAlignment;
    }

    @Override
    public void setImageVerticalAlignment(int imageVerticalAlignment) {
        setButtonIconVerticalAlignment(imageVerticalAlignment);
    }

    public void setButtonIconVerticalAlignment(int buttonIconVerticalAlignment) {
        this.buttonIconVerticalAlignment[currentState] = buttonIconVerticalAlignment;
    }

    @Override
    public void setTextHorizontalAlignment(int textHorizontalAlignment) {
        setButtonTextHorizontalAlignment(textHorizontalAlignment);
    }

    public void setButtonTextHorizontalAlignment(int buttonTextHorizontalAlignment) {
        this.buttonTextHorizontalAlignment[currentState] = buttonTextHorizontalAlignment;
    }

    @Override
    public void setTextVerticalAlignment(int textVerticalAlignment) {
        setButtonTextVerticalAlignment(textVerticalAlignment);
    }

    public void setButtonTextVerticalAlignment(int buttonTextVerticalAlignment) {
        this.buttonTextVerticalAlignment[currentState] = buttonTextVerticalAlignment;
    }
}
