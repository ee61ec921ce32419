/*
 * Draws and edits a vertical level bar on an object canvas. A value held in a min–max range fills
 * the inner area from the bottom in the south colour, over a north-coloured background, with an
 * optional column of tick labels on the left. The fill height, the drag-handle position and the
 * formatted dynamic text are all derived from currentValue, numBarLength and the decimal format.
 * For that reason the value, range and frame setters funnel through setBounds, which recomputes
 * numBarLength from the height and insets and then calls updateValue. paint measures the tick
 * column first because its width feeds the minimum size and the placement of the background, image
 * and text.
 */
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

public  abstract class BarVerticalCanvasObject extends BasicRectangleCanvasObject{
    
    public static final Font TYPE_FONT = new Font("Serif", Font.PLAIN, 12);
    
    public static final Color TYPE_COLOR = Color.WHITE;
    
    public static final Color TYPE_BGCOLOR = Color.BLACK;
    
    /**
     * Height in pixels of the handle's touch strip; updateMargins also adds it to the minimum
     * height.
     */
    protected static final int TOUCH_AREA_HEIGHT = 2;
    /**
     * Monospaced, so the space padding in paintTics lines the labels up in one column.
     */
    protected static final Font TICS_FONT = new Font("Monospaced", Font.BOLD, 10);

    /**
     * Range ends; toPercent and fromPercent order them with Math.min/max, so a minValue above
     * maxValue still maps sensibly there.
     */
    protected double minValue = 0.0d;
    protected double maxValue = 100.0d;
    protected int digitsAfterDecimalPoint = 2;
    /**
     * Rounding step for displayed values, shown in the property sheet as "Display Resolution".
     */
    protected double unitChangeMeasure = 0.5d;
    /**
     * Field initializers run in order, so this starts at the midpoint of the defaults above, 50.0.
     */
    protected double currentValue = (minValue + maxValue)/2.0d;

    /**
     * Number of intervals between tick labels; paintTics draws numLines + 1 labels.
     */
    protected int numLines = 10;
    protected Color northBackgroundColor = Color.WHITE;
    /**
     * Pixel height of the whole range; a value at maxValue fills all of it.
     */
    protected int numBarLength;
    /**
     * Drag handle whose y position marks the top of the filled part.
     */
    protected ControlPoint handleCtrlPoint;
    protected Color southBackgroundColor = Color.RED;
    protected transient boolean ignoreSetAnalog;
    protected String keypadTitle = "Set Value";
    protected double stepSize = 10;
    protected int stepsPerSec = 2;    
    protected int inputMode;
    protected boolean showTics;
    protected boolean showTicsValues;
    /**
     * When null, paintTics draws nothing and returns width 0.
     */
    protected Color ticsColor;
    /**
     * Transient, so it is rebuilt by initTransientFields; updatetDecimalPattern must run before
     * updateValue formats with it.
     */
    protected transient DecimalFormat df;
    /**
     * Width of the tick column measured in the last paint; updateMargins and the text and image
     * placement depend on it.
     */
    protected transient int ticsWidth = 0;

    /**
     * Adds nothing of its own and returns what the base class collected.
     */
    @Override
    public ExtResources collectExtResources(ExtResources res) {
        res = super.collectExtResources(res);
        return res;
    }
    
    
    /**
     * Passes "$" as the first argument to the base constructor. numBarLength = height - 20
     * reserves 10 px at each end before the real insets are known. Any later setBounds replaces it
     * with the height minus the vertical insets.
     */
    public BarVerticalCanvasObject(int x, int y, int width, int height, UIFactoryIface factory, ObjId peerID, int type) {
        super("$", x, y, width, height, type, factory, peerID);

        // The format must exist before updateValue calls df.format at the end of the constructor.
        updatetDecimalPattern();
        
        numBarLength = height - 20;
        handleCtrlPoint = new ControlPoint(
                new Point(width/2, height - 10 - getSouthHeight()),
                new Cursor(Cursor.N_RESIZE_CURSOR), width - 1, TOUCH_AREA_HEIGHT);
        // Clears both handle colours here; initControlPoints clears them again before registering
        // the handle.
        handleCtrlPoint.setFrameColor(null);
        handleCtrlPoint.setPointColor(null);
        initControlPoints(false);
        setSelected(false, false);

        updateValue();        
    }
    
    
    /**
     * Builds a DecimalFormat pattern: digitsAfterDecimalPoint 2 gives "###0.00", while 0 or a
     * negative count gives "###0" with no point. The format uses the default locale's symbols, so
     * the decimal separator follows that locale.
     */
    protected void updatetDecimalPattern(){
        String pattern = "###0";
        if (digitsAfterDecimalPoint >= 1){
            pattern += ".";
        }
        for (int i = 0; i < digitsAfterDecimalPoint; i++) {
            pattern += "0";
        }
        this.df = new DecimalFormat(pattern);
    }
    
    /**
     * Pixel height of the filled part: the toPercent(currentValue) share of numBarLength,
     * truncated. With range 0..100, value 50 and numBarLength 80, the result is 40.
     */
    protected int getSouthHeight(){
        return (int) (toPercent(this.currentValue)/100.0d*(double)numBarLength);
    }
    
   /**
    * Maps a value to 0..100 of the range, clamping it first. Example: 75 in 0..100 gives 75, and
    * 130 gives 100. A range narrower than 0.00001 returns 50, so the division below never runs
    * with a near-zero delta.
    */
   protected double toPercent(double value){
      double min = Math.min(this.minValue, this.maxValue);
      double max = Math.max(this.minValue, this.maxValue);
      if (value < min){
         value = min;
      }else{
         if (value > max){
            value = max;
         }
      }
      
      double delta = max - min;
      if (delta <= 0.00001d){
         return 50.0d;
      }
      
      return (value - min)/delta * 100.0d;
   }
    
    /**
     * Runs the base setup, then places the handle's touch strip (width - 1 by TOUCH_AREA_HEIGHT)
     * at the fill top. It then adds the handle to controlPointsList so that hit testing can find
     * it.
     */
    @Override
    public void initControlPoints(boolean standalone){
        super.initControlPoints(standalone); 
        handleCtrlPoint.setTouchBounds(width/2, height -
                (insets != null ? insets.top : 0)
                - getSouthHeight(), width - 1, TOUCH_AREA_HEIGHT);
        handleCtrlPoint.setPointColor(null);
        handleCtrlPoint.setFrameColor(null);
        handleCtrlPoint.setVisible(true);
        handleCtrlPoint.setParent(this);
        this.controlPointsList.add(handleCtrlPoint);
    }
    
    /**
     * Refreshes the displayed text and the handle after any change to value, range or size. The
     * value is rounded to the nearest multiple of unitChangeMeasure for display only; currentValue
     * itself is not changed.
     */
    protected void updateValue(){
        double rndValue;
        try
        {
            // Adds half a step and truncates: currentValue 37.3 with step 0.5 gives 37.55 / 0.5 =
            // 75.1, so 75, then 75 * 0.5 = 37.5. The cast truncates toward zero, so this rounds
            // half up only for non-negative sums.
            long tmp = (long) ( (this.currentValue + this.unitChangeMeasure/2.0d)/this.unitChangeMeasure);
            // A zero step makes the floating division above give Infinity or NaN without throwing,
            // so this zero test is what falls back to the unrounded value.
            rndValue = (this.unitChangeMeasure != 0d) ? (double)(tmp)*this.unitChangeMeasure : this.currentValue;
        }catch(Throwable th){
            rndValue = this.currentValue;
        }

        this.setDynamicValue(df.format(rndValue));
        // Puts the handle getSouthHeight() pixels above the inner bottom edge; paintBackground
        // starts the south fill at the handle's y.
        this.handleCtrlPoint.moveControlPointTo(width/2,height -
                (insets != null ? insets.bottom : 0) - getSouthHeight());
        invalidate();
    }

    public double getCurrentValue() {
        return this.currentValue;
    }

    public int getDigitsAfterDecimalPoint() {
        return this.digitsAfterDecimalPoint;
    }

    public ControlPoint getHandleCtrlPoint() {
        return this.handleCtrlPoint;
    }

    public int getInputMode() {
        return this.inputMode;
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    public String getKeypadTitle() {
        return this.keypadTitle;
    }

    public void setKeypadTitle(String keypadTitle) {
        this.keypadTitle = keypadTitle;
    }

    /** "Use for all states": the title is shared by the states. */
    public void setKeypadTitleAll(String keypadTitle) {
        setKeypadTitle(keypadTitle);
    }

    public double getMaxValue() {
        return this.maxValue;
    }

    public double getMinValue() {
        return this.minValue;
    }

    public Color getNorthBackgroundColor() {
        return this.northBackgroundColor;
    }

    public void setNorthBackgroundColor(Color northBackgroundColor) {
        this.northBackgroundColor = northBackgroundColor;
    }

    public int getNumLines() {
        return this.numLines;
    }

    public void setNumLines(int numLines) {
        this.numLines = numLines;
    }

    public boolean getShowTics() {
        return this.showTics;
    }

    public boolean getShowTicsValues() {
        return this.showTicsValues;
    }

    public Color getSouthBackgroundColor() {
        return this.southBackgroundColor;
    }

    public void setSouthBackgroundColor(Color southBackgroundColor) {
        this.southBackgroundColor = southBackgroundColor;
    }

    public double getStepSize() {
        return this.stepSize;
    }

    public void setStepSize(double stepSize) {
        this.stepSize = stepSize;
    }

    public int getStepsPerSec() {
        return this.stepsPerSec;
    }

    public void setStepsPerSec(int stepsPerSec) {
        this.stepsPerSec = stepsPerSec;
    }

    public Color getTicsColor() {
        return this.ticsColor;
    }

    public void setTicsColor(Color ticsColor) {
        this.ticsColor = ticsColor;
    }

    public double getUnitChangeMeasure() {
        return this.unitChangeMeasure;
    }

    /**
     * Empty body, so validate() does nothing for this object.
     */
    @Override
    public void validate() {
    }
    
    public void setUnitChangeMeasure(double unitChangeMeasure) {
        this.unitChangeMeasure = unitChangeMeasure;
    }

    public void setBackgroundFullSizeImage(boolean fullSize){
        
    }
    
    /**
     * Hides the drag handle from the base hit test: when the touched point is the handle, null is
     * returned, so only the other control points are reported.
     */
    @Override
    public ControlPoint whatChangepointTouched(int x, int y){
        ControlPoint cp = super.whatChangepointTouched(x, y);
        if (this.handleCtrlPoint.equals(cp)){
            return null;
        }
        return cp;
    }

    /**
     * Builds the property-sheet list once and caches it in visualProps; later calls return the
     * same list while it is non-empty. Each entry pairs a display label with a property name that
     * matches an accessor pair in this class, such as "NorthBackgroundColor" for
     * get/setNorthBackgroundColor. Entries are grouped into GENERAL, TEXT_FONT, BACKGROUND or
     * BAR_NUMERIC. The list order follows the add calls, not the "va" ids.
     */
    @Override
    public ArrayList getProperties() {
        if ((this.visualProps != null) && (this.visualProps.size() != 0)) {
            return this.visualProps;
        }
        this.visualProps = new ArrayList();
        
        this.visualProps.add(new CanvasElementReflectionProperty("va2", String.class, getDisplayType() + " ID", "ID", "ID",true, false, new Object[]{this}, (ObjectCanvas)this.canvas,  PropertyGroups.GENERAL));
        this.visualProps.add(new TagsStringProperty("va3", "Frame Type", "Frame Type", true, BasicRectangleCanvasObject.FRAME_NAMES, "FrameName", false, new Object[]{this}, (ObjectCanvas)this.canvas, PropertyGroups.GENERAL));
        this.visualProps.add(new FrameRelatedProperty("va5", Color.class, "Frame Color", "Frame Color", "FrameColor", true, false, new Object[]{this}, (ObjectCanvas)this.canvas, PropertyGroups.GENERAL));
        this.visualProps.add(new FrameRelatedProperty("va4", int.class, "Frame Thickness", "Frame Thickness", "FrameThickness", true, false, new Object[]{this}, (ObjectCanvas)this.canvas, PropertyGroups.GENERAL));
        this.visualProps.add(new TagIntegerProperty("va6", "Input Method", "Input Method", true, new String[] { "None", "Touchpoint", "Keypad" }, "InputType", false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.GENERAL));
        this.visualProps.add(new InputKeypadReflectionProperty("va7", String.class, "Keypad Title", "Keypad Title", "KeypadTitle", true, true, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.GENERAL));
        this.visualProps.add(new InputNoneTagIntegerProperty("va8", "Input Mode", "Input Mode", true, new String[] { "Jump to new value", "Step to new value" }, "InputMode", false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.GENERAL));
        this.visualProps.add(new CanvasElementReflectionProperty("va9", double.class, "Step Size (%)", "Step Size (&)", "StepSize", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.GENERAL, 0.1d, 100.0d));
        this.visualProps.add(new TagIntegerProperty("va10", "Steps per sec", "Steps per sec", true, new String[] { "1", "2", "3", "4" }, "StepsPerSec", false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.GENERAL));
        this.visualProps.add(new InputNoneReflectionProperty("va11", boolean.class, "Password", "Password", "Password", true, true, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.GENERAL));
        this.visualProps.add(new CanvasElementReflectionProperty("va12", int.class, "Height", "Height", "Height", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.GENERAL));
        this.visualProps.add(new CanvasElementReflectionProperty("va13", int.class, "Width", "Width", "Width", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.GENERAL));
        this.visualProps.add(new CanvasElementReflectionProperty("va14", Rectangle.class, "Bounds", "Bounds", "Bounds", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.GENERAL));
        this.visualProps.add(new CanvasElementReflectionProperty("va15", String.class, "Text", "Text", "Text", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.TEXT_FONT));
        this.visualProps.add(new FontProperty("va16", "Font", "Font", true, "Font", false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.TEXT_FONT));
        this.visualProps.add(new CanvasElementReflectionProperty("va17", Color.class, "Text Color", "Text Color", "FontColor", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.TEXT_FONT));
        this.visualProps.add(new TagIntegerProperty("va18", "Text Alignment (V)", "Text Alignment (V)", true, new String[] { "Top", "Center", "Bottom" }, "TextVerticalAlignment", false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.TEXT_FONT));
        this.visualProps.add(new TagIntegerProperty("va19", "Text Alignment (H)", "Text Alignment (H)", true, new String[] { "Left", "Center", "Right" }, "TextHorizontalAlignment", false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.TEXT_FONT));
        // The north colour is offered as the bar background and the south colour as the bar
        // itself, matching the two layers in paintBackground.
        this.visualProps.add(new CanvasElementReflectionProperty("va20", Color.class, "Bar Background Color", "Bar Background Color", "NorthBackgroundColor", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BACKGROUND));
        this.visualProps.add(new CanvasElementReflectionProperty("va21", Color.class, "Bar Color", "Bar Color", "SouthBackgroundColor", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BACKGROUND));
        this.visualProps.add(new ImageProperty("va22", "Image", "Image", true, "ImageID", false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BACKGROUND, 2));
        this.visualProps.add(new TagIntegerProperty("va23", "Image Alignment (V)", "Image Alignment (V)", true, new String[] { "Top", "Center", "Bottom" }, "ImageVerticalAlignment", false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BACKGROUND));
        this.visualProps.add(new TagIntegerProperty("va24", "Image Alignment (H)", "Image Alignment (H)", true, new String[] { "Left", "Center", "Right" }, "ImageHorizontalAlignment", false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BACKGROUND));
        this.visualProps.add(new CanvasElementReflectionProperty("va26", boolean.class, "Full Size", "Full Size", "FullSizeImage", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BACKGROUND));
        this.visualProps.add(new AnalogCurrentValueProperty("va29", double.class, "Current Value", "Current Value", "CurrentValue", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BAR_NUMERIC));
        this.visualProps.add(new AnalogMaxValueProperty("va30", double.class, "Max Value", "Max Value", "MaxValue", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BAR_NUMERIC));
        this.visualProps.add(new AnalogMinValueProperty("va31", double.class, "Min Value", "Min Value", "MinValue", true, false, new Object[] { this }, (ObjectCanvas)this.canvas,  PropertyGroups.BAR_NUMERIC));
        this.visualProps.add(new CanvasElementReflectionProperty("va33", boolean.class, "Show Ticks", "Show Ticks", "ShowTics", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BAR_NUMERIC));
        this.visualProps.add(new CanvasElementReflectionProperty("va34", boolean.class, "Show Ticks Values", "Show Ticks Values", "ShowTicsValues", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BAR_NUMERIC));
        this.visualProps.add(new CanvasElementReflectionProperty("va32", int.class, "Number of Ticks", "Number of Ticks", "NumLines", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BAR_NUMERIC));
        this.visualProps.add(new CanvasElementReflectionProperty("va35", Color.class, "Ticks Color", "Ticks Color", "TicsColor", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BAR_NUMERIC));
        this.visualProps.add(new CanvasElementReflectionProperty("va36", int.class, "Digitst after decimal point", "Digitst after decimal point", "DigitsAfterDecimalPoint", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BAR_NUMERIC));
        // Display Resolution is unitChangeMeasure, the rounding step used by updateValue and
        // setDigitsAfterDecimalPoint.
        this.visualProps.add(new CanvasElementReflectionProperty("va37", double.class, "Display Resolution", "Display Resolution", "UnitChangeMeasure", true, false, new Object[] { this }, (ObjectCanvas)this.canvas, PropertyGroups.BAR_NUMERIC));
         
        return this.visualProps;
    }
    
    /**
     * Adds 10 px above and below the frame insets, so the bar's range ends 10 px inside the frame
     * at the top and bottom.
     */
    @Override
    protected Insets calculateFrameInsets(){
        Insets i = super.calculateFrameInsets();
        i.set(i.top + 10, i.left, i.bottom + 10, i.right);
        return i;
    }
    
    
    /**
     * Copies every bar field onto object, which must be a BarVerticalCanvasObject or the casts
     * throw ClassCastException. The copy's decimal format is rebuilt after digitsAfterDecimalPoint
     * is copied. updateValue then recomputes its text and handle from the copied values. ticsWidth
     * is not copied; the copy measures it on its next paint.
     */
    @Override
    public void duplicateFields(BasicRectangleCanvasObject object){
        super.duplicateFields(object);
        ((BarVerticalCanvasObject)object).southBackgroundColor = southBackgroundColor;
        ((BarVerticalCanvasObject)object).currentValue = currentValue;
        ((BarVerticalCanvasObject)object).maxValue = maxValue;
        ((BarVerticalCanvasObject)object).minValue = minValue;

        ((BarVerticalCanvasObject)object).northBackgroundColor = northBackgroundColor;
        ((BarVerticalCanvasObject)object).numBarLength = numBarLength;
        ((BarVerticalCanvasObject)object).inputMode = inputMode;
        ((BarVerticalCanvasObject)object).keypadTitle = keypadTitle;
        ((BarVerticalCanvasObject)object).showTics = showTics;
        ((BarVerticalCanvasObject)object).showTicsValues = showTicsValues;
        ((BarVerticalCanvasObject)object).numLines = numLines;
        ((BarVerticalCanvasObject)object).stepSize = stepSize;
        ((BarVerticalCanvasObject)object).stepsPerSec = stepsPerSec;
        ((BarVerticalCanvasObject)object).ticsColor = ticsColor;
        ((BarVerticalCanvasObject)object).digitsAfterDecimalPoint = digitsAfterDecimalPoint;
        ((BarVerticalCanvasObject)object).unitChangeMeasure = unitChangeMeasure;
        ((BarVerticalCanvasObject)object).updatetDecimalPattern();
        ((BarVerticalCanvasObject)object).updateValue();
    }    

   /**
    * Inverse of toPercent: clamps perc to 0..100 and maps it into the ordered range. Example: 25
    * in range 0..200 gives 50, and -5 is treated as 0, giving the lower bound.
    */
   protected double fromPercent(double perc){
      double min = Math.min(this.minValue, this.maxValue);
      double max = Math.max(this.minValue, this.maxValue);
      if (perc < 0){
         perc = 0;
      }else{
         if (perc > 100.0d){
            perc = 100.0d;
         }
      }
      
      return (min + (max - min)*(perc / 100.0d));
   }    
    
    /**
     * df is transient, so after the object is restored the format is rebuilt here from the saved
     * digitsAfterDecimalPoint.
     */
    @Override
    public void initTransientFields() {
        super.initTransientFields();
        updatetDecimalPattern();
    }    

    /**
     * Order matters: the tick column is drawn and measured first, because its width feeds
     * updateMargins and shifts the background, image and text to the right.
     */
    @Override
    public void paint(Graphics g) {
        updateInsets();
        g.setClip(0, 0, width, height);

        ticsWidth = paintTics(g);
        // May enlarge the width or height to the new minimum, so the clip is set again below with
        // the updated size.
        updateMargins();
        
        g.setClip(0, 0, width, height);
        
        
        drawFrame(g);
        
        paintBackground(g, ticsWidth);

        // The image is fitted into the inner area to the right of the tick column. It is drawn as
        // is when its bounds match its natural size. Otherwise a scaled copy is made once and kept
        // in scaledImage, which later paints reuse.
        if (_image != null) {
            int iWidth = _image.getWidth(null);
            int iHeight = _image.getHeight(null);
            
            Rectangle r = G2DUtil.getImageBounds(iWidth, iHeight, getImageVerticalAlignment(), getImageHorizontalAlignment(), getFullSizeImage(), getKeepRatio(), getFillHeight(), getFillWidth(), 
                    insets.left + ticsWidth, insets.top,
                    width - insets.right, height - insets.bottom);
            if (scaledImage == null) {
                if (r.width == iWidth && r.height == iHeight) {
                    g.drawImage(_image, r.x, r.y, null);
                } else {
                    scaledImage = scaledImage(imageID, imageParentID, this.getClass(), r.width, r.height);
                    if (scaledImage != null) {
                        g.drawImage(scaledImage, r.x, r.y, null);
                    }
                }
            } else {
                g.drawImage(scaledImage, r.x, r.y, null);
            }
        }

        if (this.displayableText != null) {
            // Keeps the text off the bar ends: 8% of the inner height, capped at 10 px. An inner
            // height of 100 gives 8 px; 200 gives 16, which is cut to 10.
            double additionalItayVerticalInset = 0.08 * ((double) (height - insets.bottom - insets.top));
            if (additionalItayVerticalInset > 10) {
                additionalItayVerticalInset = 10;
            }
            
            // The text box is the inner area minus the tick column and minus the extra inset at
            // both top and bottom.
            G2DUtil.drawString(g, getFont(), getFontColor(), this.displayableText, width - insets.left - insets.right - ticsWidth, height - insets.top - insets.bottom - 2 * (int) additionalItayVerticalInset,
                    getTextVerticalAlignment(), getTextHorizontalAlignment(), insets.left + ticsWidth, insets.top + (int) additionalItayVerticalInset);
            
        }
        // The object's ID is drawn over the bar only when it is not standalone and type display is
        // on.
        if (!this.standalone && getShowType()) {
            G2DUtil.draw2ColorString(g, G2DUtil.TYPE_FONT, G2DUtil.TYPE_COLOR, G2DUtil.TYPE_BGCOLOR, getID(),
                    width - insets.left - insets.right,
                    height - insets.top - insets.bottom, 2, 0, insets.left, insets.top);
        }
    }
    
    /**
     * Draws numLines + 1 labels from maxValue down to minValue in ticsColor and returns the widest
     * label's pixel width, or 0 when ticsColor is null. The local width and currentValue shadow
     * the fields of the same names. The graphics font and colour are restored before returning.
     */
    protected int paintTics(Graphics g){
        if ((ticsColor != null) && (TICS_FONT != null)){

            int width = 0;
            Font oldFont = g.getFont();
            Color oldColor = g.getColor();
            int currentValue, hackY;

            g.setColor(ticsColor);
            g.setFont(TICS_FONT);
            FontMetrics fm = g.getFontMetrics();
            int fmAscent = fm.getAscent();
            int fmDescent = fm.getDescent();

            // Example: range 0..100 with numLines 4 gives labels 100, 75, 50, 25 and 0.
            double temperatureScaleInterval = (maxValue - minValue)/numLines;
            String text;
            for (int i = 0 ; i <= numLines; i++){
                currentValue = (int)Math.round(maxValue - temperatureScaleInterval*i);
                // The last label is forced to the integer part of minValue, so rounding the
                // interval cannot leave the bottom label off the minimum. With numLines 0 the
                // interval is infinite or NaN, the product with i is NaN and rounds to 0, and this
                // line still yields a single label at minValue.
                if (numLines == i){
                    currentValue = (int)minValue;
                }
                text = "";
                // Both flags on: the value plus a dash, left-padded with spaces to four
                // characters, so "5-" becomes "  5-" and "50-" becomes " 50-"; with the monospaced
                // font the dashes line up.
                if (showTics && showTicsValues){
                    text = Integer.toString(currentValue)+"-";
                    if (text.length() == 2){
                        text = "  "+text;
                    } else {
                        if (text.length() == 3){
                            text = " "+text;
                        }
                    }
                } else {
                    // A dash only, or the value only, padded to three characters ("5" becomes "
                    // 5"). With neither flag the text is empty and adds no width.
                    if (showTics){
                        text = "-";
                    } else {
                        if (showTicsValues){
                            text = Integer.toString(currentValue);
                            if (text.length() == 1){
                                text = "  "+text;
                            } else {
                                if (text.length() == 2){
                                    text = " "+text;
                                }                            
                            }
                        }
                    }
                }

                // shift the labels at both ends down by one pixel
                hackY = 0;
                if (currentValue == maxValue ){
                    hackY = 1;
                } else {
                    if (currentValue == minValue){
                        hackY = 1;
                    }
                }


                // The baseline sits at the tick's height above the inner bottom plus half of
                // ascent minus descent, which centres the glyphs vertically on the tick position.
                g.drawString(text, insets.left , hackY + (fmAscent - fmDescent)/2 + height - insets.bottom - getNumBarLength(currentValue) );
                int textWidth = fm.stringWidth(text);
                
                if (width < textWidth){
                    width = textWidth;
                }
            }
            g.setColor(oldColor);
            g.setFont(oldFont);
            return width;
        } else {
            return 0;
        }
    }
    
    /**
     * Pixel offset above the inner bottom for a tick value: (value - minValue) / range *
     * numBarLength, rounded. Range 0..100 with numBarLength 200 puts 25 at 50 px.
     */
    protected int getNumBarLength(int curTemp){
        return (int)Math.round((curTemp - minValue)*numBarLength/(maxValue - minValue));
    }

    /**
     * The minimum size is the insets plus 30 px each way, plus the handle strip in height and the
     * tick column in width. The object is grown when it is smaller, never shrunk.
     */
    @Override
    protected void updateMargins() {
        this.minHeight = insets.top + insets.bottom + 30 + TOUCH_AREA_HEIGHT;
        this.minWidth = insets.left + insets.right + 30 + ticsWidth;
        if (this.minHeight > height) {
            setHeight(this.minHeight);
        }
        if (this.minWidth > width) {
            setWidth(this.minWidth);
        }
    }    
    
    /**
     * The north colour fills the whole inner area right of the tick column. The south colour is
     * then painted over the lower part, from the handle's y for getSouthHeight() pixels. A null
     * colour skips that layer.
     */
    protected void paintBackground(Graphics g, int twidth){
        Color oldColor = g.getColor();
        if (this.northBackgroundColor != null) {
            g.setColor(this.northBackgroundColor);
            g.fillRect(insets.left+ twidth, insets.top, 
                    width - insets.left - insets.right - twidth,
                    height - insets.top - insets.bottom);
        }
        if (this.southBackgroundColor != null){
            g.setColor(this.southBackgroundColor);
            g.fillRect(insets.left+ twidth, handleCtrlPoint.getCtrlPointLocatonY(),
                    width - insets.left - insets.right - twidth,
                    getSouthHeight());
            
        }
        g.setColor(oldColor);
    }

    /**
     * Clamps to minValue..maxValue (120 in 0..100 becomes 100), then calls setBounds with the
     * current bounds. That recomputes numBarLength and runs updateValue, which moves the handle
     * and reformats the text.
     */
    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
        if (currentValue <= this.minValue){
            this.currentValue = this.minValue;
        }
        
        if (currentValue >= this.maxValue){
            this.currentValue = this.maxValue;
        }
        setBounds(getBounds());
    }

    /**
     * Every value, range and frame setter that calls setBounds(getBounds()) ends here. The bar
     * length is the height minus the vertical insets, or the whole height while insets are still
     * null.
     */
    @Override
    public void setBounds(Rectangle r) {
        super.setBounds(r);
        
        numBarLength = height - (insets != null ? insets.top + insets.bottom : 0);
        updateValue();        
    }

    /**
     * Rebuilds the format and reformats the value with the same rounding as updateValue, but does
     * not move the handle or call invalidate.
     */
    public void setDigitsAfterDecimalPoint(int digitsAfterDecimalPoint) {
        this.digitsAfterDecimalPoint = digitsAfterDecimalPoint;
        updatetDecimalPattern();
        double rndValue;
        try
        {
            long tmp = (long) ((this.currentValue + this.unitChangeMeasure/2.0d)/this.unitChangeMeasure);
            rndValue = (this.unitChangeMeasure != 0d) ? (double)(tmp)*this.unitChangeMeasure : this.currentValue;
        }catch(Throwable th){
            rndValue = this.currentValue;
        }

        this.setDynamicValue(df.format(rndValue));        
    }

    
    @Override
    public void setFrameName(String frameName) {
        super.setFrameName(frameName);
        setBounds(getBounds()); // recomputes bar length and handle position
        updateImages();
    }    
    
    @Override
    public void setFrameThickness(int frameThickness) {
        super.setFrameThickness(frameThickness);
        setBounds(getBounds());  // recomputes bar length and handle position
        updateImages();
    }

    /**
     * Unlike setCurrentValue, the range setters do not clamp currentValue. A value left outside
     * the new range is clamped only on screen by toPercent, while the text still shows the stored
     * value.
     */
    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        setBounds(getBounds());
    }

    /**
     * Same as setMaxValue, for the lower bound.
     */
    public void setMinValue(double minValue) {
        this.minValue = minValue;
        setBounds(getBounds());

    }

    /**
     * Only stores the flag and refreshes images; the tick column width changes on the next paint,
     * which also updates the minimum width.
     */
    public void setShowTics(boolean showTics) {
        this.showTics = showTics;
        updateImages();
    }

    /**
     * Like setShowTics; the label text and its padding change on the next paint.
     */
    public void setShowTicsValues(boolean showTicsValues) {
        this.showTicsValues = showTicsValues;
        updateImages();
    }
}
