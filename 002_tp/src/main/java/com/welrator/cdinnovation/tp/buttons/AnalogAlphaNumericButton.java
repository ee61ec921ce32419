/*
 * Shows a numeric value as text on a canvas object, keeps it between a minimum and a maximum,
 * rounds it to a display resolution and formats it with a DecimalFormat. The ButAnalogAlphanumeric
 * peer works in percent. setAnalog and getAnalog convert through fromPercent and toPercent, and
 * local changes from stepping or the keypad send the new percent back through onAnalog. Every
 * change of value goes through setCurrentValue, which clamps the value and calls updateValue to
 * round, format and invalidate. The transient formatter df must be rebuilt by
 * updatetDecimalPattern before updateValue runs. getProperties builds the editor property list
 * once and then caches it in visualProps.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.installer.netbeans.property.AnalogCurrentValueProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.AnalogMaxValueProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.AnalogMinValueProperty;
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
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.ModalDialogShownException;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.SetDoubleValueKeypadDialog;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.ButAnalogAlphanumeric;
import com.welrator.eib.ui.HndAnalog;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AnalogAlphaNumericButton extends BasicRectangleCanvasObject implements HndAnalog
{

	protected double minValue = 0;

	/**
	 * With the minimum of 0 this gives a default range of 0 to 255.
	 */
	protected double maxValue = 255;

	/**
	 * Sets how many fractional digits updatetDecimalPattern puts into the format pattern.
	 */
	protected int digitsAfterDecimalPoint = 2;

	/**
	 * The rounding step used by updateValue. A value of 0 turns rounding off and shows the raw
	 * value.
	 */
	protected double unitChangeMeasure = 0.5d;

	/**
	 * Field initializers run in declaration order, so minValue and maxValue are already set here
	 * and the start value is the midpoint, 127.5.
	 */
	protected double currentValue = (minValue + maxValue) / 2;

	protected String keypadTitle = "Set Value";

	/**
	 * Not serialized. initTransientFields rebuilds it with updatetDecimalPattern.
	 */
	protected transient DecimalFormat df;

	/**
	 * Percent of the range moved by one doStepUp or doStepDown. With 10 and a range of 0 to 255,
	 * one step is 25.5.
	 */
	protected double stepSize = 10;

	/**
	 * In this class it is only stored, copied by duplicateFields and exposed through its
	 * accessors.
	 */
	protected int stepsPerSec = 2;

	@Override
	public ExtResources collectExtResources(ExtResources res)
	{
		// Adds nothing of its own to what the base class collects.
		res = super.collectExtResources(res);
		return res;
	}


	public AnalogAlphaNumericButton(int x, int y, int width,
			int height, UIFactoryIface factory, ObjId peerID)
	{
		// The "$" string and TYPE_ANALOG_ALPHANUMERIC_BUTTON are passed to the base class unchanged.
		super("$", x, y, width, height, G2DUtil.TYPE_ANALOG_ALPHANUMERIC_BUTTON, factory, peerID);

		// df must exist before updateValue formats with it, so the pattern is built first. The
		// value is formatted last, once the control points and selection state are set up.
		updatetDecimalPattern();
		initControlPoints(false);
		setSelected(false, false);
		updateValue();
	}

	protected void updatetDecimalPattern()
	{
		// Two digits give "###0.00" and zero digits give "###0" with no decimal point. Negative
		// counts are treated like zero.
		String pattern = "###0";

		if (digitsAfterDecimalPoint >= 1)
			pattern += ".";

		for (int i = 0; i < digitsAfterDecimalPoint; i++)
			pattern += "0";

		df = new DecimalFormat(pattern);
	}

	public void updateValue()
	{
		double rndValue;

		try
		{
			long tmp;

			// Rounds to the nearest multiple of unitChangeMeasure, with halves going away from
			// zero. The cast to long truncates toward zero, so the half step is added or
			// subtracted depending on the sign. For 3.3 with 0.5: (3.3 + 0.25) / 0.5 = 7.1,
			// truncated to 7, giving 3.5. For -3.3 the result is -3.5.
			if (currentValue >= 0d)
				tmp = (long) ((currentValue + unitChangeMeasure / 2d) / unitChangeMeasure);
			else
				tmp = (long) ((currentValue - unitChangeMeasure / 2d) / unitChangeMeasure);

			// Double division by zero does not throw. This check, not the catch, is what keeps the
			// unrounded value when the resolution is 0.
			rndValue = (unitChangeMeasure != 0d) ? tmp * unitChangeMeasure : currentValue;
		}
		catch (Throwable th)
		{
			/* fallback if something went wrong */
			rndValue = currentValue;
		}

		// For example, 3.5 formatted with two digits shows as "3.50".
		setDynamicValue(df.format(rndValue));
		invalidate();
	}


	/**
	 * @return Returns the currentValue.
	 */
	public double getCurrentValue()
	{
		return currentValue;
	}

	/**
	 * @return Returns the digitsAfterDecimalPoint.
	 */
	public int getDigitsAfterDecimalPoint()
	{
		return digitsAfterDecimalPoint;
	}

	/**
	 * @return Returns the keypadTitle.
	 */
	public String getKeypadTitle()
	{
		return keypadTitle;
	}

	/**
	 * @param keypadTitle The keypadTitle to set.
	 */
	public void setKeypadTitle(String keypadTitle)
	{
		this.keypadTitle = keypadTitle;
	}

	/** "Use for all states": the title is shared by the states. */
	public void setKeypadTitleAll(String keypadTitle)
	{
		setKeypadTitle(keypadTitle);
	}

	/**
	 * @return Returns the maxValue.
	 */
	public double getMaxValue()
	{
		return maxValue;
	}

	/**
	 * @param maxValue The maxValue to set.
	 */
	public void setMaxValue(double maxValue)
	{
		// Stores the bound only. currentValue is not clamped again and the text is not refreshed
		// until the next setCurrentValue.
		this.maxValue = maxValue;
	}

	/**
	 * @return Returns the minValue.
	 */
	public double getMinValue()
	{
		return minValue;
	}

	/**
	 * @param minValue The minValue to set.
	 */
	public void setMinValue(double minValue)
	{
		// Stores the bound only, like setMaxValue, with no clamping or redisplay here.
		this.minValue = minValue;
	}

	/**
	 * @return Returns the stepSize.
	 */
	public double getStepSize()
	{
		return stepSize;
	}

	/**
	 * @param stepSize The stepSize to set.
	 */
	public void setStepSize(double stepSize)
	{
		this.stepSize = stepSize;
	}

	/**
	 * @return Returns the stepsPerSec.
	 */
	public int getStepsPerSec()
	{
		return stepsPerSec;
	}

	/**
	 * @param stepsPerSec The stepsPerSec to set.
	 */
	public void setStepsPerSec(int stepsPerSec)
	{
		this.stepsPerSec = stepsPerSec;
	}

	/**
	 * @return Returns the unitChangeMeasure.
	 */
	public double getUnitChangeMeasure()
	{
		return unitChangeMeasure;
	}

	/**
	 * @param unitChangeMeasure The unitChangeMeasure to set.
	 */
	public void setUnitChangeMeasure(double unitChangeMeasure)
	{
		// Takes effect on the next updateValue, because this setter does not call it.
		this.unitChangeMeasure = unitChangeMeasure;
	}

	/**
	 * Does nothing, so calls with this flag have no effect on this object.
	 */
	public void setBackgroundFullSizeImage(boolean fullSize)
	{
		/* ignore bgk image handling */
	}

	/**
	 * value is a percent of the range, and NaN falls back to 50, the midpoint. min and max are
	 * only logged, not stored. With a range of 0 to 255, a value of 20 sets 51.
	 */
	public void setAnalog(double min, double max, double value)
	{
		if ((Double.isNaN(value)))
			value = 50;

		if (log.isDebugEnabled())
		{
			log.debug("setAnalog: min " + min + " max " + max +
					" val " + value +
					" factory_class " + factory.getClass() +
					" peerID_class " + uiComponent +
					" ui_class " + this.getClass() +
					" peer_id " + peerID);
		}

		setCurrentValue(fromPercent(value));
		repaint();
	}

	/**
	 * Same conversion as the three-argument form: percent, with NaN taken as 50, clamped through
	 * setCurrentValue.
	 */
	public void setAnalog(double value)
	{

		if ((Double.isNaN(value)))
			value = 50;

		if (log.isDebugEnabled())
		{
			log.debug("setAnalog: value " + value +
					" factory_class " + factory.getClass() +
					" peerID_class " + uiComponent +
					" ui_class " + this.getClass() +
					" peer_id " + peerID);
		}

		setCurrentValue(fromPercent(value));
		repaint();
	}

	public double getAnalog()
	{
		if (log.isDebugEnabled())
		{
			log.debug("getAnalog: factory_class " + factory.getClass() +
					" peerID_class " + uiComponent +
					" ui_class " + this.getClass() +
					" peer_id " + peerID);
		}

		// Reports the value as a percent of the range. For example, 127.5 in 0 to 255 gives 50.
		return toPercent(currentValue);
	}

	public double getAnalogMin()
	{
		if (log.isDebugEnabled())
		{
			log.debug("getAnalogMin: factory_class " + factory.getClass() +
					" peerID_class " + uiComponent +
					" ui_class " + this.getClass() +
					" peer_id " + peerID);
		}

		// Unlike getAnalog, this returns the raw bound, not a percent.
		return minValue;
	}

	public double getAnalogMax()
	{
		if (log.isDebugEnabled())
		{
			log.debug("getAnalogMax: factory_class " + factory.getClass() +
					" peerID_class " + uiComponent +
					" ui_class " + this.getClass() +
					" peer_id " + peerID);
		}

		return maxValue;
	}

	public ArrayList getProperties()
	{
		// A cached non-empty list is returned as it is. A null or empty list is rebuilt from
		// scratch, so the properties are created only once per object.
		if (visualProps != null && visualProps.size() != 0)
			return visualProps;

		else
			visualProps = new ArrayList();

		visualProps.add(new CanvasElementReflectionProperty(
				"aa1",
				String.class,
				getDisplayType() + " ID",
				"ID", "ID",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.GENERAL));

		visualProps.add(new TagsStringProperty(
				"aa2",
				"Frame Type",
				"Frame Type",
				true,
				FRAME_NAMES,
				"FrameName",
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.GENERAL));

		visualProps.add(new FrameRelatedProperty(
				"aa3",
				Color.class,
				"Frame Color",
				"Frame Color",
				"FrameColor",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.GENERAL));

		visualProps.add(new FrameRelatedProperty(
				"aa4",
				int.class,
				"Frame Thickness",
				"Frame Thickness",
				"FrameThickness",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.GENERAL));

		// setPressed opens the keypad only when inputType is 1, the position of "Keypad" in this
		// array.
		visualProps.add(new TagIntegerProperty(
				"aa5",
				"Input Method",
				"Input Method",
				true,
				new String[] { "None", "Keypad" },
				"InputType",
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.GENERAL));

		visualProps.add(new InputNoneReflectionProperty(
				"aa6",
				String.class,
				"Keypad Title",
				"Keypad Title",
				"KeypadTitle",
				true,
				true,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.GENERAL));

		visualProps.add(new InputNoneReflectionProperty(
				"aa9",
				boolean.class,
				"Password",
				"Password",
				"Password",
				true,
				true,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.GENERAL));

		visualProps.add(new CanvasElementReflectionProperty(
				"aa10",
				int.class,
				"Height",
				"Height",
				"Height",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.GENERAL));

		visualProps.add(new CanvasElementReflectionProperty(
				"aa11",
				int.class,
				"Width",
				"Width",
				"Width",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.GENERAL));

		visualProps.add(new CanvasElementReflectionProperty(
				"aa12",
				Rectangle.class,
				"Bounds",
				"Bounds",
				"Bounds",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.GENERAL));

		visualProps.add(new CanvasElementReflectionProperty(
				"aa13",
				String.class,
				"Text",
				"Text",
				"Text",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.TEXT_FONT));

		visualProps.add(new FontProperty(
				"aa14",
				"Font",
				"Font",
				true,
				"Font",
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.TEXT_FONT));

		visualProps.add(new CanvasElementReflectionProperty(
				"aa15",
				Color.class,
				"Text Color",
				"Text Color",
				"FontColor",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.TEXT_FONT));

		visualProps.add(new TagIntegerProperty(
				"aa16",
				"Text Alignment (V)",
				"Text Alignment (V)",
				true,
				new String[] { "Top", "Center", "Bottom" },
				"TextVerticalAlignment",
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.TEXT_FONT));

		visualProps.add(new TagIntegerProperty(
				"aa17",
				"Text Alignment (H)",
				"Text Alignment (H)",
				true,
				new String[] { "Left", "Center", "Right" },
				"TextHorizontalAlignment",
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.TEXT_FONT));


		visualProps.add(new CanvasElementReflectionProperty(
				"aa18",
				Color.class,
				"Fill Color",
				"Fill Color",
				"FillColor",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.BACKGROUND));

		visualProps.add(new ImageProperty(
				"aa19",
				"Image",
				"Image",
				true,
				"ImageID",
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.BACKGROUND,
				2));


		visualProps.add(new TagIntegerProperty(
				"a20",
				"Image Alignment (V)",
				"Image Alignment (V)",
				true,
				new String[] { "Top", "Center", "Bottom" },
				"ImageVerticalAlignment",
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.BACKGROUND));

		visualProps.add(new TagIntegerProperty(
				"a21",
				"Image Alignment (H)",
				"Image Alignment (H)",
				true,
				new String[] { "Left", "Center", "Right" },
				"ImageHorizontalAlignment",
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.BACKGROUND));

		visualProps.add(new CanvasElementReflectionProperty(
				"aa22",
				boolean.class,
				"Full Size",
				"Full Size",
				"FullSizeImage",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.BACKGROUND));


		visualProps.add(new AnalogCurrentValueProperty(
				"aa23",
				double.class,
				"Current Value",
				"Current Value",
				"CurrentValue",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.NUMERIC));

		visualProps.add(new AnalogMaxValueProperty(
				"aa24",
				double.class,
				"Max Value",
				"Max Value",
				"MaxValue",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.NUMERIC));

		visualProps.add(new AnalogMinValueProperty(
				"aa25",
				double.class,
				"Min Value",
				"Min Value",
				"MinValue",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.NUMERIC));

		visualProps.add(new CanvasElementReflectionProperty(
				"aa26",
				int.class,
				"Digitst after decimal point",
				"Digitst after decimal point",
				"DigitsAfterDecimalPoint",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.NUMERIC));

		// The "Display Resolution" entry edits unitChangeMeasure, the rounding step used by
		// updateValue.
		visualProps.add(new CanvasElementReflectionProperty(
				"aa27",
				double.class,
				"Display Resolution",
				"Display Resolution",
				"UnitChangeMeasure",
				true,
				false,
				new Object[] { this },
				(ObjectCanvas) canvas,
				PropertyGroups.NUMERIC));


		return visualProps;

	}

	public Object clone(UIFactoryIface factory)
	{
		try
		{
			// With a factory, a new peer component is created and its virtual peer id is given to
			// the copy. Without one, the copy has no peer id.
			UIComponent component = (factory != null) ? factory.newUIComponent(ButAnalogAlphanumeric.class) : null;
			AnalogAlphaNumericButton object = new AnalogAlphaNumericButton(x, y, width, height, factory,
					(component != null) ? component.getVirtualPeerId() : null);
			object.setCanvas(canvas);
			// Copies the numeric settings and refreshes the copy's text. A RemoteException is
			// logged and the method returns null.
			duplicateFields(object);

			return object;
		}
		catch (RemoteException re)
		{
			log.fatal("BUG! Imposible! " + re.getMessage(), re);
			return null;
		}
	}

	public void duplicateFields(BasicRectangleCanvasObject object)
	{
		// object must be an AnalogAlphaNumericButton, otherwise the casts below throw
		// ClassCastException.
		super.duplicateFields(object);

		((AnalogAlphaNumericButton) object).currentValue = this.currentValue;
		((AnalogAlphaNumericButton) object).maxValue = this.maxValue;
		((AnalogAlphaNumericButton) object).minValue = this.minValue;
		((AnalogAlphaNumericButton) object).stepSize = this.stepSize;
		((AnalogAlphaNumericButton) object).stepsPerSec = this.stepsPerSec;
		((AnalogAlphaNumericButton) object).digitsAfterDecimalPoint = this.digitsAfterDecimalPoint;

		((AnalogAlphaNumericButton) object).unitChangeMeasure = this.unitChangeMeasure;
		((AnalogAlphaNumericButton) object).keypadTitle = this.keypadTitle;

		((AnalogAlphaNumericButton) object).updatetDecimalPattern();
		((AnalogAlphaNumericButton) object).updateValue();
	}

	/**
	 * Clone method using an already instantiated ui component.
	 *
	 * @param factory
	 * @param component already instantiated ui component, may be null
	 * @return the clone, or null on error
	 */
	public BasicRectangleCanvasObject clone(UIFactoryIface factory, UIComponent component)
	{
		try
		{
			// Reuses the given component's peer id instead of creating a new one, and unlike
			// clone(factory) it does not call setCanvas on the copy.
			AnalogAlphaNumericButton object = new AnalogAlphaNumericButton(x, y, width, height, factory,
					(component != null) ? component.getVirtualPeerId() : null);
			duplicateFields(object);

			return object;
		}
		catch (RemoteException re)
		{
			log.fatal("BUG! Imposible! " + re.getMessage(), re);
			return null;
		}
	}

	public void doStepDown()
	{
		// One step is |max - min| / 100 * |stepSize|. From 127.5 in 0 to 255 with stepSize 10,
		// that is 127.5 - 25.5 = 102.0, and it is clamped at the minimum.
		setCurrentValue(currentValue - Math.abs(maxValue - minValue) / 100d * Math.abs(stepSize));

		try
		{
			((ButAnalogAlphanumeric) uiComponent).onAnalog(this, toPercent(currentValue));
		}
		catch (RemoteException re)
		{
			// A failed report to the peer is only logged. The local value keeps its new setting.
			log.error("Rmi Error: " + re.getMessage(), re);
		}

		repaint();
	}

	/**
	 * @param currentValue The currentValue to set.
	 */
	public void setCurrentValue(double currentValue)
	{
		this.currentValue = currentValue;

		// Compares the argument, not the field. If minValue is above maxValue both checks can
		// apply and maxValue wins: with min 10, max 5 and value 7, the result is 5.
		if (currentValue <= minValue)
			this.currentValue = minValue;

		if (currentValue >= maxValue)
			this.currentValue = maxValue;

		// Rounds and formats the clamped value into the displayed text.
		updateValue();
	}

	public void doStepUp()
	{
		// Mirrors doStepDown with the same step size, clamped at the maximum, and reports the new
		// percent to the peer.
		setCurrentValue(currentValue + Math.abs(maxValue - minValue) / 100d * Math.abs(stepSize));

		try
		{
			((ButAnalogAlphanumeric) uiComponent).onAnalog(this, toPercent(currentValue));
		}
		catch (RemoteException re)
		{
			log.error("Rmi Error: " + re.getMessage(), re);
		}

		repaint();
	}

	public Class getPeerClass()
	{
		return ButAnalogAlphanumeric.class;
	}


	public void initTransientFields()
	{
		super.initTransientFields();
		// After deserialization the transient df is null, so it is rebuilt here.
		updatetDecimalPattern();
	}

	/**
	 * Draw this component...
	 *
	 * @param g
	 */
	public void paint(Graphics g)
	{
		// The frame is drawn with the clip set to the whole object. The clip is then narrowed to
		// the inside of the frame insets for the background, image and text.
		g.setClip(0, 0, width, height);
		drawFrame(g);
		insets = calculateFrameInsets();
		// The minimum size is worked out again on each paint from the current insets plus 30.
		minHeight = insets.top + insets.bottom + 30;
		minWidth = insets.left + insets.right + 30;
		g.setClip(insets.left, insets.top, width - insets.left - insets.right, height - insets.top - insets.bottom);
		fillBackground(g, 1);

		if (_image != null)
		{
			int iWidth = _image.getWidth(null); // Get image width
			int iHeight = _image.getHeight(null); // Get image height
			// Calculate draw area for the image
			Rectangle r = G2DUtil.getImageBounds(iWidth, iHeight, this.getImageVerticalAlignment(),
					this.getImageHorizontalAlignment(), this
							.getFullSizeImage(), this.getKeepRatio(), this.getFillHeight(), this.getFillWidth(),
					insets.left, insets.top, width - insets.right, height - insets.bottom);

			// If the image already fits the target rectangle it is drawn unscaled and nothing is
			// cached. Otherwise one scaled copy is requested and reused on later paints as long as
			// it is non-null.
			if (scaledImage == null)
			{
				if (r.width == iWidth && r.height == iHeight)
				{
					g.drawImage(_image, r.x, r.y, null);
				}
				else
				{
					scaledImage =
							scaledImage(imageID, imageParentID, this.getClass(), r.width, r.height);
					if (scaledImage != null)
					{
						g.drawImage(scaledImage, r.x, r.y, null);
					}
				}
			}
			else
			{
				g.drawImage(scaledImage, r.x, r.y, null);
			}
		}

		if (displayableText != null) // Text not empty
		{
			// Add some spacing on top and bottom
			// of the text, so it doesn't touch the frame
			double additionalItayVerticalInset = 0.08 * (height - insets.bottom - insets.top);
			if (additionalItayVerticalInset > 10)
				additionalItayVerticalInset = 10;

			G2DUtil.drawString(g, getFont(), getFontColor(), displayableText,
					width - insets.left - insets.right,
					height - insets.top - insets.bottom - 2 * (int) additionalItayVerticalInset,
					getTextVerticalAlignment(), getTextHorizontalAlignment(), insets.left,
					insets.top + (int) additionalItayVerticalInset);
		}
	}

	public void setDigitsAfterDecimalPoint(int digitsAfterDecimalPoint)
	{
		this.digitsAfterDecimalPoint = digitsAfterDecimalPoint;
		// The pattern is rebuilt before the value is formatted again, so the new digit count shows
		// at once.
		updatetDecimalPattern();
		updateValue();
	}

	/**
	 * Opens the keypad dialog on release when the input method is "Keypad".
	 */
	public void setPressed(boolean pressed, int x, int y)
	{
		// For any input method other than the keypad, this returns before super.setPressed, so the
		// base press handling is skipped as well.
		if (this.inputType != 1)
			return;

		// The keypad opens on release, not on press.
		if (!pressed)
		{
			try
			{
				// The title is used for both title arguments, with "Set Value:" used when it is
				// null. The dialog gets the current formatter, value and bounds.
				SetDoubleValueKeypadDialog setNumValueStepwiseDialog = new SetDoubleValueKeypadDialog(df,
						new Font("Arial", Font.PLAIN, 12), Utils.getTopLevelParent(getCanvas().getParent()),
						(keypadTitle != null) ? keypadTitle : "Set Value:",
						(keypadTitle != null) ? keypadTitle : "Set Value:", currentValue, minValue, maxValue);

				if (setNumValueStepwiseDialog.okPressed())
				{
					double value = setNumValueStepwiseDialog.getSelectedValue();

					// The keypad value is also clamped and rounded by setCurrentValue before the
					// percent is sent to the peer.
					setCurrentValue(value);

					if (log.isDebugEnabled())
						log.debug("onAnalog: peerID_class " + uiComponent + " value " + currentValue);

					try
					{
						((ButAnalogAlphanumeric) uiComponent).onAnalog(this, toPercent(currentValue));
					}
					catch (RemoteException re)
					{
						log.error("Rmi Error: " + re.getMessage(), re);
					}
				}
			}
			catch (ModalDialogShownException mdse)
			{
			}

		}

		// Reached on press and release when the keypad is the input method, including after
		// ModalDialogShownException, which leaves the value unchanged.
		super.setPressed(pressed, x, y);
	}

	private double toPercent(double value)
	{
		// The bounds are put in order so that reversed min and max still give a percent from the
		// smaller bound.
		double min = Math.min(minValue, maxValue);
		double max = Math.max(minValue, maxValue);

		/* limit value */
		if (value < min)
		{
			value = min;
		}
		else if (value > max)
		{
			value = max;
		}

		double delta = max - min;

		// A range no wider than 1E-5 cannot be divided sensibly, so it reports the midpoint, 50.
		if (delta <= 1E-5d)
		{
			return (50d);
		}

		// For example, 51 in 0 to 255 gives 20.
		return (((value - min) / delta) * 100d);
	}

	private double fromPercent(double perc)
	{
		// The same ordered bounds as toPercent, so 0 percent always maps to the smaller bound.
		double min = Math.min(minValue, maxValue);
		double max = Math.max(minValue, maxValue);

		/* limit value */
		if (perc < 0.0d)
		{
			perc = 0.0d;
		}
		else if (perc > 100.0d)
		{
			perc = 100.0d;
		}

		// The percent is clamped to 0 to 100 first. 20 in 0 to 255 gives 51.
		return (min + (max - min) * (perc / 100.0d));
	}
}
