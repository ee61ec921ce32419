package com.welrator.cdinnovation.tp.canvasobjects;

import com.welrator.cdinnovation.tp.installer.netbeans.property.AnalogCurrentValueProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.AnalogMaxValueProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.AnalogMinValueProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.FontProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.FrameRelatedProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.ImageProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.InputKeypadReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.InputNoneReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.InputNoneTagIntegerProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagIntegerProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagsStringProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ControlPoint;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class BarHorizontalCanvasObject
        extends BasicRectangleCanvasObject {
    // Constants:
    /**
     * Dimension of the touch area enabling current value of analog object to be
     * changed
     */
    static protected final int TOUCH_AREA_WIDTH = 2;
    /**
     * Font used for drawing tics
     */
    static protected final Font TICS_FONT = new Font("Monospaced", Font.BOLD, 10);

    // Control points:
    /**
     * Handle control point
     */
    protected ControlPoint handleCtrlPoint;

    //  Properties:
    /**
     * Length of the bar in pixels
     */
    protected int numBarLength;
    /**
     * Color used for drawing the east part of the bar (the non-selected
     * part)
     */
    protected Color eastBackgroundColor = Color.WHITE;
    /**
     * Minimum and maximum value of value range
     */
    protected double minValue = 0, maxValue = 100;
    /**
     * Currently displayed input value
     */
    protected double currentValue = (minValue + maxValue) / 2.0;
    /**
     * Color used for drawing the west area of the bar (selected part)
     */
    protected Color westBackgroundColor = Color.red;
    /**
     * Temporary flag indicating analog value shall not be recalculated upon
     * loading the rectangle properties (because user opened keypad)
     */
    protected transient boolean ignoreSetAnalog;
    /**
     * Title for input keypad for this input element
     */
    protected String keypadTitle = "Set Value";
    /**
     * Step size in percents of total range (exclusively set when step-wise
     * changing value)
     */
    protected double stepSize = 10;
    /**
     * Number of increments to be performed per second
     */
    protected int stepsPerSec = 2;
    /**
     * Type of user input mechanism
     */
    protected int inputMode;
    /**
     * Whether tics shall be displayed or not
     */
    protected boolean showTics;
    /**
     * Whether tics values shall be displayed or not
     */
    protected boolean showTicsValues;
    /**
     * Number of tic intervals to be displayed
     */
    protected int numLines = 10;
    /**
     * Color used for drawing the tics.
     */
    protected Color ticsColor;
    /**
     * Number of digits to be displayed after the decimal point. Numbers will be
     * padded by zeros and rounded
     */
    protected int digitsAfterDecimalPoint = 2;
    /**
     * Resolution the displayed value is rounded to
     */
    protected double unitChangeMeasure = 0.5;
    // Transient members:
    /**
     * Formatter used for formatting decimal points
     */
    transient protected DecimalFormat df;
    /**
     * Height of displayed tics area in pixels
     */
    transient protected int ticsHeight = 0;

    @Override
    public ExtResources collectExtResources(ExtResources res) {
        res = super.collectExtResources(res);
        return res;
    }

    public BarHorizontalCanvasObject(int x, int y, int width, int height,
                                     UIFactoryIface f, ObjId objId, int type) {
        super("$", x, y, width, height, type, f, objId);
        // The formatter must exist before updateValue formats the displayed text at the end of the
        // constructor.
        updatetDecimalPattern();
        numBarLength = width - 20;
        // Starts at 10 plus the west width to match the 10-pixel side insets added in
        // calculateFrameInsets.
        handleCtrlPoint = new ControlPoint(new Point(10 + getWestWidth(),
                height / 2), new Cursor(Cursor.W_RESIZE_CURSOR),
                TOUCH_AREA_WIDTH, height - 1);
        // Null colors keep the handle from being painted as a visible point; only its touch area
        // matters.
        handleCtrlPoint.setFrameColor(null);
        handleCtrlPoint.setPointColor(null);
        initControlPoints(false);
        setSelected(false, false);
        updateValue();

    }

    /**
     * Forces recreation of decimal formatter
     */
    protected void updatetDecimalPattern() {
        String pattern = "###0";
        // Example: 2 digits gives "###0.00", so 3.14159 becomes "3.14"; zero or negative digits
        // gives "###0" with no decimal point.
        if (digitsAfterDecimalPoint >= 1)
            pattern += ".";
        for (int i = 0; i < digitsAfterDecimalPoint; i++)
            pattern += "0";
        df = new DecimalFormat(pattern);
    }

    /**
     * Gets width of the left part of the bar
     */
    protected int getWestWidth() {
        double perc = toPercent(currentValue);
        // Truncates to whole pixels; with a bar of 200 pixels and 37.5 % this gives 75.
        return ((int) ((perc / 100.0) * (double) numBarLength));
    }

    /**
     * Converts the given value to percentage of the range
     */
    protected double toPercent(double value) {
        // Limit to the preset range
        double min = Math.min(minValue, maxValue);
        double max = Math.max(minValue, maxValue);
        if (value < min)
            value = min;
        else if (value > max)
            value = max;

        // Prevent division by zero
        double delta = max - min;
        // A range of zero (or below 0.00001) would divide by zero; the bar is then drawn half
        // full.
        if (delta <= 0.00001)
            return 50.0;

        // Convert to percents
        return ((value - min) / delta) * 100;
    }

    public void initControlPoints(boolean isDesignTimeGeneratedList) {
        super.initControlPoints(isDesignTimeGeneratedList);
        // When done with visual stuff, move to control points
        handleCtrlPoint.setTouchBounds(((insets != null) ? insets.left : 0) + getWestWidth(), height / 2,
                TOUCH_AREA_WIDTH,
                height - 1);
        handleCtrlPoint.setPointColor(null);
        handleCtrlPoint.setFrameColor(null);
        handleCtrlPoint.setVisible(true);
        handleCtrlPoint.setParent(this);
        // Added after super so the handle is appended to the list the superclass has just built.
        controlPointsList.add(handleCtrlPoint);
    }

    /**
     * Updates the component to reflect new value
     */
    protected void updateValue() {
        double rndValue = 0.0;
        try {
            // Round to the nearest multiple of unitChangeMeasure by adding half a step and
            // truncating. Example: 37.3 with a measure of 0.5 gives (37.3 + 0.25) / 0.5 = 75.1,
            // truncated to 75, so 37.5 is shown. Truncation toward zero means negative values are
            // not rounded symmetrically.
            long tmp = (long) ((currentValue + unitChangeMeasure / 2.0) / unitChangeMeasure);
            rndValue = (unitChangeMeasure != 0d) ? tmp * unitChangeMeasure : currentValue;
        } catch (Throwable th) {
            // Floating-point division by zero yields infinity or NaN instead of throwing, so this
            // fallback is reached only if an exception occurs; a measure of zero is handled by the
            // check above.
            rndValue = currentValue;
        }
        setDynamicValue(df.format(rndValue));
        handleCtrlPoint.moveControlPointTo(((insets != null) ? insets.left : 0) + getWestWidth(), height / 2);
        this.invalidate();
    }

    /**
     * Return the currentValue.
     *
     * @return double
     */
    public double getCurrentValue() {
        return currentValue;
    }

    /**
     * Return the digitsAfterDecimalPoint.
     *
     * @return int
     */
    public int getDigitsAfterDecimalPoint() {
        return digitsAfterDecimalPoint;
    }

    /**
     * Return the eastBackgroundColor.
     *
     * @return Color
     */
    public Color getEastBackgroundColor() {
        return eastBackgroundColor;
    }

    /**
     * Set the eastBackgroundColor.
     *
     * @param eastBackgroundColor The eastBackgroundColor to set
     */
    public void setEastBackgroundColor(Color eastBackgroundColor) {
        this.eastBackgroundColor = eastBackgroundColor;
    }

    /**
     * Return the handleCtrlPoint.
     *
     * @return ControlPoint
     */
    public ControlPoint getHandleCtrlPoint() {
        return handleCtrlPoint;
    }

    /**
     * Return the inputMode.
     *
     * @return int
     */
    public int getInputMode() {
        return inputMode;
    }

    /**
     * Set the inputMode.
     *
     * @param inputMode The inputMode to set
     */
    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    /**
     * Return the keypadTitle.
     *
     * @return String
     */
    public String getKeypadTitle() {
        return keypadTitle;
    }

    /**
     * Set the keypadTitle.
     *
     * @param keypadTitle The keypadTitle to set
     */
    public void setKeypadTitle(String keypadTitle) {
        this.keypadTitle = keypadTitle;
    }

    /** "Use for all states": the title is shared by the states. */
    public void setKeypadTitleAll(String keypadTitle) {
        setKeypadTitle(keypadTitle);
    }

    /**
     * Return the maxValue.
     *
     * @return double
     */
    public double getMaxValue() {
        return maxValue;
    }

    /**
     * Return the minValue.
     *
     * @return double
     */
    public double getMinValue() {
        return minValue;
    }

    /**
     * Return the numLines.
     *
     * @return int
     */
    public int getNumLines() {
        return numLines;
    }

    /**
     * Set the numLines.
     *
     * @param numLines The numLines to set
     */
    public void setNumLines(int numLines) {
        this.numLines = numLines;
    }

    public boolean getShowTics() {
        return showTics;
    }

    /**
     * Return whether tics values are displayed.
     *
     * @return boolean
     */
    public boolean getShowTicsValues() {
        return showTicsValues;
    }

    /**
     * Return the stepSize.
     *
     * @return double
     */
    public double getStepSize() {
        return stepSize;
    }

    /**
     * Set the stepSize.
     *
     * @param stepSize The stepSize to set
     */
    public void setStepSize(double stepSize) {
        this.stepSize = stepSize;
    }

    /**
     * Return the stepsPerSec.
     *
     * @return int
     */
    public int getStepsPerSec() {
        return stepsPerSec;
    }

    /**
     * Set the stepsPerSec.
     *
     * @param stepsPerSec The stepsPerSec to set
     */
    public void setStepsPerSec(int stepsPerSec) {
        this.stepsPerSec = stepsPerSec;
    }

    /**
     * Return the ticsColor.
     *
     * @return Color
     */
    public Color getTicsColor() {
        return ticsColor;
    }

    /**
     * Set the ticsColor.
     *
     * @param ticsColor The ticsColor to set
     */
    public void setTicsColor(Color ticsColor) {
        this.ticsColor = ticsColor;
    }

    /**
     * Return the unitChangeMeasure.
     *
     * @return double
     */
    public double getUnitChangeMeasure() {
        return unitChangeMeasure;
    }

    /**
     * Set the unitChangeMeasure.
     *
     * @param unitChangeMeasure The unitChangeMeasure to set
     */
    public void setUnitChangeMeasure(double unitChangeMeasure) {
        this.unitChangeMeasure = unitChangeMeasure;
    }

    /**
     * Return the westBackgroundColor.
     *
     * @return Color
     */
    public Color getWestBackgroundColor() {
        return westBackgroundColor;
    }

    /**
     * Set the westBackgroundColor.
     *
     * @param westBackgroundColor The westBackgroundColor to set
     */
    public void setWestBackgroundColor(Color westBackgroundColor) {
        this.westBackgroundColor = westBackgroundColor;
    }

    public void setBackgroundFullSizeImage(boolean value) {
    }

    public ControlPoint whatChangepointTouched(int x, int y)
    {
        ControlPoint cp = super.whatChangepointTouched(x, y);
        // Returning null keeps the canvas from treating the handle as a resize point; the handle
        // processes its own drag.
        if (handleCtrlPoint.equals(cp))
            return null; // handle will handle his own event (its drag)
        return cp; // in other cases return found value
    }


    public ArrayList getProperties() {
        // The list is built once and cached; the string keys and group assignments define how each
        // property appears in the editor.
        if (visualProps == null || visualProps.size() == 0) {
            visualProps = new ArrayList();
            visualProps.add(new CanvasElementReflectionProperty("ha2", String.class,
                    getDisplayType() + " ID", "ID", "ID",
                    true, false, new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new TagsStringProperty("ha3", "Frame Type", "Frame Type",
                    true,
                    FRAME_NAMES,
                    "FrameName",
                    false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new FrameRelatedProperty("ha5", Color.class,
                    "Frame Color", "Frame Color", "FrameColor", true, false,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new FrameRelatedProperty("ha4", int.class,
                    "Frame Thickness", "Frame Thickness", "FrameThickness", true,
                    false, new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new TagIntegerProperty("ha6", "Input Method",
                    "Input Method", true, new String[]{"None", "Touchpoint", "Keypad"},
                    "InputType", false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new InputKeypadReflectionProperty("ha7", String.class,
                    "Keypad Title", "Keypad Title", "KeypadTitle", true, true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new InputNoneTagIntegerProperty("ha8", "Input Mode",
                    "Input Mode", true, new String[]{"Jump to new value",
                    "Step to new value"}, "InputMode", false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.GENERAL));

            // The trailing pair constrains the step size to 0.1 through 100 percent of the range.
            visualProps.add(new CanvasElementReflectionProperty("ha9", double.class,
                    "Step Size (%)", "Step Size (&)", "StepSize", true,
                    false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.GENERAL, 0.1, 100.0));
            visualProps.add(new TagIntegerProperty("ha10", "Steps per sec",
                    "Steps per sec", true, new String[]{"1", "2", "3", "4"},
                    "StepsPerSec", false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new InputNoneReflectionProperty("ha11", boolean.class,
                    "Password", "Password", "Password", true, true,
                    new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new CanvasElementReflectionProperty("ha12", int.class,
                    "Height", "Height", "Height", true, false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new CanvasElementReflectionProperty("ha13", int.class,
                    "Width", "Width", "Width", true, false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new CanvasElementReflectionProperty("ha14",
                    Rectangle.class,
                    "Bounds", "Bounds", "Bounds", true, false, new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            visualProps.add(new CanvasElementReflectionProperty("ha15", String.class,
                    "Text", "Text", "Text", true, false, new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.TEXT_FONT));
            visualProps.add(new FontProperty("ha16", "Font", "Font", true, "Font",
                    false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.TEXT_FONT));
            visualProps.add(new CanvasElementReflectionProperty("ha17", Color.class,
                    "Text Color", "Text Color", "FontColor", true, false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.TEXT_FONT));
            visualProps.add(new TagIntegerProperty("ha18", "Text Alignment (V)",
                    "Text Alignment (V)", true, new String[]{"Top", "Center",
                    "Bottom"}, "TextVerticalAlignment", false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.TEXT_FONT));
            visualProps.add(new TagIntegerProperty("ha19", "Text Alignment (H)",
                    "Text Alignment (H)", true, new String[]{"Left", "Center",
                    "Right"}, "TextHorizontalAlignment", false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.TEXT_FONT));
            visualProps.add(new CanvasElementReflectionProperty("ha20", Color.class,
                    "Bar Background Color", "Bar Background Color",
                    "EastBackgroundColor", true, false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BACKGROUND));
            visualProps.add(new CanvasElementReflectionProperty("ha21", Color.class,
                    "Bar Color", "Bar Color", "WestBackgroundColor", true, false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BACKGROUND));
            visualProps.add(new ImageProperty("ha22", "Image", "Image", true,
                    "ImageID", false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BACKGROUND, 2));
            visualProps.add(new TagIntegerProperty("ha23", "Image Alignment (V)",
                    "Image Alignment (V)", true, new String[]{"Top", "Center",
                    "Bottom"}, "ImageVerticalAlignment", false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BACKGROUND));
            visualProps.add(new TagIntegerProperty("ha24", "Image Alignment (H)",
                    "Image Alignment (H)", true, new String[]{"Left", "Center",
                    "Right"}, "ImageHorizontalAlignment", false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BACKGROUND));
            visualProps.add(new CanvasElementReflectionProperty("ha26", boolean.class,
                    "Full Size", "Full Size", "FullSizeImage", true, false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BACKGROUND));
            visualProps.add(new AnalogCurrentValueProperty("ha29", double.class,
                    "Current Value", "Current Value", "CurrentValue", true, false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BAR_NUMERIC));
            visualProps.add(new AnalogMaxValueProperty("ha30", double.class,
                    "Max Value", "Max Value", "MaxValue", true, false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BAR_NUMERIC));
            visualProps.add(new AnalogMinValueProperty("ha31", double.class,
                    "Min Value", "Min Value", "MinValue", true,
                    false, new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BAR_NUMERIC));
            visualProps.add(new CanvasElementReflectionProperty("ha33", boolean.class,
                    "Show Ticks", "Show Ticks", "ShowTics", true, false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BAR_NUMERIC));
            visualProps.add(new CanvasElementReflectionProperty("ha34", boolean.class,
                    "Show Ticks Values", "Show Ticks Values", "ShowTicsValues", true, false,
                    new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BAR_NUMERIC));
            visualProps.add(new CanvasElementReflectionProperty("ha32", int.class,
                    "Number of Ticks", "Number of Ticks",
                    "NumLines", true, false, new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BAR_NUMERIC));
            visualProps.add(new CanvasElementReflectionProperty("ha35", Color.class,
                    "Ticks Color", "Ticks Color",
                    "TicsColor", true, false, new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BAR_NUMERIC));
            visualProps.add(new CanvasElementReflectionProperty("ha36", int.class,
                    "Digitst after decimal point", "Digitst after decimal point",
                    "DigitsAfterDecimalPoint", true, false, new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BAR_NUMERIC));
            visualProps.add(new CanvasElementReflectionProperty("ha37", double.class,
                    "Display Resolution", "Display Resolution",
                    "UnitChangeMeasure", true, false, new Object[]{this},
                    (ObjectCanvas) canvas, PropertyGroups.BAR_NUMERIC));

        }
        return visualProps;
    }

    /**
     * @return Insets
     */
    protected Insets calculateFrameInsets() {
        // when bar is zero size we cannot display frame
        // so we need at least 10 pixels on each side to be able to draw the left and the right frame
        Insets i = super.calculateFrameInsets();
        // The extra 10 pixels on each side keep room for the left and right frame even when the
        // west part of the bar is zero wide.
        i.set(i.top, i.left + 10, i.bottom, i.right + 10);
        return i;
    }

    public void duplicateFields(BasicRectangleCanvasObject object) {
        super.duplicateFields(object);
        ((BarHorizontalCanvasObject) object).westBackgroundColor = westBackgroundColor;
        ((BarHorizontalCanvasObject) object).currentValue = currentValue;
        ((BarHorizontalCanvasObject) object).maxValue = maxValue;
        ((BarHorizontalCanvasObject) object).minValue = minValue;
        ((BarHorizontalCanvasObject) object).eastBackgroundColor = eastBackgroundColor;
        ((BarHorizontalCanvasObject) object).numBarLength = numBarLength;

        ((BarHorizontalCanvasObject) object).inputMode = inputMode;
        ((BarHorizontalCanvasObject) object).keypadTitle = keypadTitle;
        ((BarHorizontalCanvasObject) object).showTics = showTics;
        ((BarHorizontalCanvasObject) object).showTicsValues = showTicsValues;
        ((BarHorizontalCanvasObject) object).numLines = numLines;
        ((BarHorizontalCanvasObject) object).stepSize = stepSize;
        ((BarHorizontalCanvasObject) object).stepsPerSec = stepsPerSec;
        ((BarHorizontalCanvasObject) object).ticsColor = ticsColor;
        ((BarHorizontalCanvasObject) object).digitsAfterDecimalPoint = digitsAfterDecimalPoint;
        ((BarHorizontalCanvasObject) object).unitChangeMeasure = unitChangeMeasure;
        ((BarHorizontalCanvasObject) object).updatetDecimalPattern();
        ((BarHorizontalCanvasObject) object).updateValue();
    }

    /**
     * Reverts given percentage value back to actual value
     */
    protected double fromPercent(double perc) {
        // Limit to the preset range
        double min = Math.min(minValue, maxValue);
        // Same normalisation as toPercent, so fromPercent(toPercent(v)) returns the clamped v even
        // when min and max are swapped.
        double max = Math.max(minValue, maxValue);
        if (perc < 0)
            perc = 0;
        else if (perc > 100)
            perc = 100;

        // Example: min 0, max 100, perc 25 gives 25.0; out-of-range percentages are clamped to the
        // ends first.
        return min + (max - min) * (perc / 100);
    }

    /**
     * Initalize fields which should be initiliased on start, but also later after
     * copy or after deserialization
     */
    public void initTransientFields() {
        super.initTransientFields();
        // df is transient and null after deserialization or copy, so it is rebuilt here before any
        // formatting.
        updatetDecimalPattern();// we have to refresh the formatter
    }

    public void paint(Graphics g) {
        updateInsets();
        g.setClip(0, 0, width, height);

        // draw tics before frame and backgound, so they don't mess up background
        ticsHeight = paintTics(g);

        // updateMargins depends on ticsHeight, so it must run after paintTics has measured it.
        updateMargins(); // min dimensions should be there. just incase somewhere
        // before paint we have wrong dimensions
        g.setClip(0, 0, width, height);

        drawFrame(g);
        paintBackground(g, ticsHeight);

        int iWidth, iHeight;
        // display image
        if (_image != null) {
            iWidth = _image.getWidth(null);
            iHeight = _image.getHeight(null);
            Rectangle r = G2DUtil.getImageBounds(iWidth, iHeight,
                    getImageVerticalAlignment(), getImageHorizontalAlignment(),
                    getFullSizeImage(), getKeepRatio(), getFillHeight(),
                    getFillWidth(), insets.left, insets.top + ticsHeight, width - insets.right,
                    height - insets.bottom);
            if (scaledImage == null) {
                if (r.width == iWidth && r.height == iHeight)
                    g.drawImage(_image, r.x, r.y, null);
                else {
                    // The scaled image is cached in scaledImage; it is requested only when the
                    // computed bounds differ from the image's own size.
                    scaledImage = scaledImage(imageID, imageParentID, this.getClass(), r.width, r.height);
                    if (scaledImage != null)
                        g.drawImage(scaledImage, r.x, r.y, null);
                }
            } else
                g.drawImage(scaledImage, r.x, r.y, null);
        }
        if (displayableText != null) {
            String text = displayableText;

            // Display the text, with user specified alignment.
            // An additional vertical inset of 8% of the inner height (at most 10 pixels)
            // is kept above and below the text
            double additionalItayVerticalInset = (0.08 * (height - insets.bottom - insets.top));
            if (additionalItayVerticalInset > 10)
                additionalItayVerticalInset = 10;
            G2DUtil.drawString(g, getFont(), getFontColor(), text, width - insets.left - insets.right, height - insets.top - insets.bottom - ticsHeight - 2 * (int) additionalItayVerticalInset, getTextVerticalAlignment(), getTextHorizontalAlignment(), insets.left, insets.top + ticsHeight + (int) additionalItayVerticalInset);
        }
        //Display Type Names
        if (!standalone) // the value is right now set only for objects on composites and graphics
        {
            if (getShowType() == true)
                G2DUtil.draw2ColorString(g, G2DUtil.TYPE_FONT, G2DUtil.TYPE_COLOR,
                        G2DUtil.TYPE_BGCOLOR, getID(),
                        width - insets.left - insets.right,
                        height - insets.top - insets.bottom, 2, 0,
                        insets.left, insets.top);
        }

    }


    /**
     * Draws tics from top; returns the height of the tics area
     */
    protected int paintTics(Graphics g) {
        // Stays 0 when no tics color is set or neither flag is on, so the background and text then
        // start right at the top inset.
        int height = 0;
        if (ticsColor != null && TICS_FONT != null) {
            // Prepare to paint the ticks
            Font oldFont = g.getFont();
            Color oldColor = g.getColor();
            g.setColor(ticsColor);
            g.setFont(TICS_FONT);
            FontMetrics fm = g.getFontMetrics();
            int fmTextHeight = fm.getMaxAscent() + fm.getMaxDescent();
            int fmDescent = fm.getDescent();
            int tickWidth = fm.stringWidth("|");
            // Spacing between consecutive tic values; 0 to 100 with 10 lines gives 10 per
            // interval. A numLines of zero makes this infinite, while the loop still runs once.
            double temperatureScaleInterval = (maxValue - minValue) / numLines;

            // Paint the individual ticks
            int currentValue = 0, textWidth = 0;
            String text;
            for (int i = 0; i <= numLines; i++) {
                // Tic values are rounded to whole numbers, so fractional ranges show integer
                // labels placed at the rounded position.
                currentValue = (int) Math
                        .round(minValue + i * temperatureScaleInterval);
                // Forces the last tic to sit on maxValue so accumulated rounding cannot leave the
                // scale short of the right end.
                if (numLines == i)// aditional protection from rounding issues
                    currentValue = (int) maxValue;
                int hackX = 0;
                // shift the min and max ticks by one pixel
                if (currentValue == maxValue)
                    hackX = 1;
                else if (currentValue == minValue)
                    hackX = 1;

                // Paint the value with tick beneath to the graphic object
                if (showTics && showTicsValues) {
                    text = Integer.toString(currentValue);
                    textWidth = fm.stringWidth(text);
                    // Values and ticks stack as two text rows; the returned height reserves both,
                    // minus one descent to keep the ticks close to the bar.
                    height = 2 * fmTextHeight - fmDescent;

                    // Paint the value
                    g.drawString(text, insets.left
                            + getNumBarLength(currentValue) - textWidth / 2 + hackX, insets.top
                            + fmTextHeight);

                    // Paint the ticks
                    g.drawString("|", insets.left
                            + getNumBarLength(currentValue) - tickWidth / 2 + hackX, insets.top
                            + height);
                } else if (showTics) {
                    height = fmTextHeight;
                    // Paint only ticks
                    g.drawString("|", insets.left
                            + getNumBarLength(currentValue) - tickWidth / 2 + hackX, insets.top
                            + height);
                } else if (showTicsValues) {
                    text = Integer.toString(currentValue);
                    textWidth = fm.stringWidth(text);
                    // With values only, one row minus the descent puts the numbers directly above
                    // the bar.
                    height = fmTextHeight - fmDescent; // so the value is on top of the object
                    // Paint only tick values
                    g.drawString(text, insets.left
                            + getNumBarLength(currentValue) - textWidth / 2 + hackX, insets.top
                            + height);
                }
            }

            // Switch back old objects
            g.setColor(oldColor);
            g.setFont(oldFont);
        }
        return height;
    }


    /**
     * Translates real value to pixel length
     *
     * @param usedAnalog value which will be translated
     * @return int - pixel value of usedAnalog value
     */
    protected int getNumBarLength(int usedAnalog) {
        // Unlike toPercent, this does not clamp and does not guard a zero range; with maxValue
        // equal to minValue the division produces infinity or NaN, which the int cast turns into
        // an extreme or zero pixel offset.
        return (int) Math.round((usedAnalog - minValue) * numBarLength / (maxValue - minValue));
    }


    /**
     * checks if current width and height isn't less then minimum for this object
     * and fixes if yes
     */
    protected void updateMargins() {
        // Minimum size keeps at least 30 pixels of bar body below the tics plus the frame insets;
        // growing the object here changes width and height used by the rest of paint.
        minHeight = insets.top + insets.bottom + 30 + ticsHeight; // don't change it!
        minWidth = insets.left + insets.right + 30 + 2; // don't change it!
        if (minHeight > height)
            this.setHeight(minHeight);
        if (minWidth > width)
            this.setWidth(minWidth);
    }


    /**
     * Paint both background colors
     */
    protected void paintBackground(Graphics g, int theight) {
        Color oldColor = g.getColor();
        if (eastBackgroundColor != null) {
            g.setColor(eastBackgroundColor);
            // The east color fills the whole bar first; the west part is then painted over it from
            // the left edge.
            g.fillRect(insets.left,
                    insets.top + theight, width - insets.left - insets.right,
                    height - insets.top - insets.bottom - theight);
        }
        if (westBackgroundColor != null) {
            g.setColor(westBackgroundColor);
            g.fillRect(insets.left,
                    insets.top + theight, getWestWidth(),
                    height - insets.top - insets.bottom - theight);
        }
        g.setColor(oldColor);
    }

    /**
     * Sets a new analog value
     */
    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
        // Limit current temp to predefined interval
        if (currentValue <= minValue)
            this.currentValue = minValue;
        if (currentValue >= maxValue)
            this.currentValue = maxValue;
        // Re-setting the same bounds recomputes the bar length and calls updateValue so text and
        // handle follow the new value.
        this.setBounds(getBounds());
    }

    public void setBounds(Rectangle r) {
        super.setBounds(r);
        // Bar length is the inner width, so the west part ends at the right inset at 100 %. This
        // differs from the constructor's width - 20, which is overwritten on the first call.
        numBarLength = width - ((insets != null) ?
                insets.left + insets.right : 0);
        // Recomputing the shown text and handle position here is why value, min and max setters
        // all route through setBounds.
        updateValue();
    }

    public void setDigitsAfterDecimalPoint(int digitsAfterDecimalPoint) {
        this.digitsAfterDecimalPoint = digitsAfterDecimalPoint;
        // The formatter must be rebuilt before formatting below, otherwise the old number of
        // decimals would still be used.
        updatetDecimalPattern();// we have to refresh the formatter
        double rndValue = 0.0;
        try {
            // Same half-step rounding as updateValue, repeated here so the text reflects the new
            // digit count without moving the handle or invalidating.
            long tmp = (long) ((currentValue + unitChangeMeasure / 2.0) / unitChangeMeasure);
            rndValue = (unitChangeMeasure != 0d) ? tmp * unitChangeMeasure : currentValue;
        } catch (Throwable th) {
            rndValue = currentValue;
        }
        setDynamicValue(df.format(rndValue));
    }

    /**
     * Sets frame name
     */
    public void setFrameName(String frameName) {
        super.setFrameName(frameName);
        // Frame changes alter the insets, so the bar length and handle position must be recomputed
        // from the unchanged bounds.
        this.setBounds(this.getBounds()); // refresh insets, save the last bounds
        updateImages();
    }

    public void setFrameThickness(int frameThickness) {
        super.setFrameThickness(frameThickness);
        this.setBounds(this.getBounds()); // refresh insets, save the last bounds
        updateImages();
    }

    /**
     * Sets a new max value
     */
    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        // Changing the range moves the handle even though currentValue itself is not reclamped
        // here.
        this.setBounds(getBounds());
    }

    /**
     * Sets a new min value
     */
    public void setMinValue(double minValue) {
        this.minValue = minValue;
        this.setBounds(getBounds());
    }

    public void setShowTics(boolean showTics) {
        this.showTics = showTics;
        updateImages();
    }

    /**
     * Sets whether vales of tics shall be displayed or not
     */
    public void setShowTicsValues(boolean showTicsValues) {
        this.showTicsValues = showTicsValues;
        updateImages();
    }

    public void validate() {

    }

}
