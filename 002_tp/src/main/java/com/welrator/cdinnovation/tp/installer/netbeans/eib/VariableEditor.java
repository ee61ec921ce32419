/*
 * Panel for editing one variable value. A type combo on the left picks which input widget sits in
 * the value panel on the right, and choosing a type swaps in a freshly created widget for it. The
 * constructor builds the layout, attaches that listener, then calls initValue, which picks the
 * type from the VarDef or the value, selects it (causing the swap) and fills the new widget.
 * getPropertyValue reads the shown widget back as a value and converts it through the VarDef when
 * one was given.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.FieldValidator;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.IntegerValidator;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.NumericTextField;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.TextGroup;
import com.welrator.eib.VarDef;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.openide.explorer.propertysheet.editors.EnhancedCustomPropertyEditor;

public class VariableEditor extends JPanel implements EnhancedCustomPropertyEditor 
{
    protected static final Logger log = Logger.getLogger(VariableEditor.class);
    
	/**
	 * getSelectedValue and the listener dispatch on these item names. "Integer-Enum" is appended
	 * only by initValue, when the definition has enum labels.
	 */
	private JComboBox types = new JComboBox(new String[] {"Text","Date","Time","Integer","Double","Boolean" });
	/**
	 * Field ranges: year 1900 to 2100, month 1 to 12, day 1 to 31.
	 */
	private FieldValidator[] dateValidator =    { new IntegerValidator(1900,2100), new IntegerValidator(1,12,2), new IntegerValidator(1,31,2) };
	private TextGroup date  = new TextGroup("YYYY/MM/DD","/", dateValidator);
	/**
	 * Field ranges: hour 0 to 23, minute and second 0 to 59, and a fourth field 0 to 6.
	 */
	private FieldValidator[] timeValidator =    { new IntegerValidator(0,23,2), new IntegerValidator(0,59,2), new IntegerValidator(0,59,2), new IntegerValidator(0,6) };
	private TextGroup time = new TextGroup("HH:MM:SS:D", ":", timeValidator);
	private NumericTextField numeric = new NumericTextField();
	private JTextField plain = new JTextField();
	private JComboBox bool = new JComboBox(new String[] { "True", "False" });
    private JComboBox integerEnumerator = new JComboBox();
	/**
	 * Holds the " Value " label at WEST and the current input widget at CENTER.
	 */
	private JPanel valuePanel = new JPanel(new BorderLayout());

	/**
	 * The widget now at the centre of valuePanel; each swap removes it before adding the next one.
	 */
	private Component lastAdded;
    private VarDef varDef;

    
	/**
	 * Forces a new layout so that the swapped widget is shown.
	 */
	private void invalidateAll()
	{
		valuePanel.invalidate();
		this.revalidate();
	}
    
    /**
     * Without a definition the raw widget value is returned; with one, VarDef.convert turns it
     * into the definition's form.
     */
    public Object getPropertyValue() throws IllegalStateException {
        Object result = getSelectedValue();
        
    	log.debug("getPropertyValue " + result);
    	
        if (varDef != null)
            return this.varDef.convert(result);
        else
            return result;
    }
    
	protected Object getSelectedValue()
	{
		String selected = types.getSelectedItem().toString();
		if (selected.equals("Text")) { return plain.getText(); }
		else if (selected.equals("Date")) 
		{
			// The cleared calendar has no time parts, so only year, month and day are set.
			// Calendar months start at zero, so the text "3" becomes MONTH 2. Any parse failure,
			// such as an empty field, returns null.
			Calendar cal = new GregorianCalendar();
			cal.clear();
			try
			{
				cal.set(Calendar.YEAR, Integer.parseInt(date.getText(0)));
				cal.set(Calendar.MONTH,Integer.parseInt(date.getText(1)) - 1);
				cal.set(Calendar.DATE, Integer.parseInt(date.getText(2)));
			}
			catch (Exception ex)
			{
				cal = null;
			}
			return cal; 
		}
		else if (selected.equals("Time")) 
		{
			Calendar cal = Calendar.getInstance();
			cal.clear();
			try
			{
				// Times sit on a fixed 1970-01-01 base, which initValue later recognises as a
				// time; the fourth field becomes DAY_OF_WEEK.
				cal.set(Calendar.YEAR,  1970);
				cal.set(Calendar.MONTH, 0);
				cal.set(Calendar.DATE,  1);
				cal.set(Calendar.HOUR_OF_DAY,  Integer.parseInt(time.getText(0)));
				cal.set(Calendar.MINUTE,Integer.parseInt(time.getText(1)));
				cal.set(Calendar.SECOND,Integer.parseInt(time.getText(2)));
				cal.set(Calendar.DAY_OF_WEEK,Integer.parseInt(time.getText(3)));
			}
			catch (Exception ex)
			{
				cal = null;
			}
			return cal; 
		}
		else if (selected.equals("Integer")) { return new Integer(numeric.getIntValue()); }
        else if (selected.equals("Integer-Enum")) {return new Integer(integerEnumerator.getSelectedIndex());}
		else if (selected.equals("Double"))  { return new Double(numeric.getDoubleValue()); }
		else if (selected.equals("Boolean")) { return Boolean.valueOf(bool.getSelectedItem().toString()); }
		else return null;
	}
	
	/**
	 * Takes the value type from type's native Java type. When there is none, it uses the value's
	 * class, or Boolean for a null value. Each branch selects the type first, which swaps in a new
	 * widget through the listener, and only then writes the value into that widget; done the other
	 * way round, the value would land in the widget about to be replaced.
	 */
	protected void initValue(Object value, VarDef type)
	{
	    Class nativeType;
	    Object nativeValue;

	    
    	log.debug("initValue " + value + " " + (value!=null?value.getClass():"<null>") + " type=" + type);
	    
        nativeType = type.getNativeJavaType();
        if (nativeType == null)
        {
            if(value != null)
            {
                //var type is not provided; take type from value itself
                nativeType = value.getClass();
                nativeValue = value;
            }
            else
            {
                //arbitrary choice of the default
                nativeType = Boolean.class;
                nativeValue = null;
            }
        }
        else
        {
            nativeValue = type.convertToNativeJavaType(value);
        }
    	log.debug("initValue-converted: nativeValue=" + nativeValue + " nativeType=" + nativeType);

        if (Boolean.class.equals(nativeType))
        {
            types.setSelectedItem("Boolean");
            if (nativeValue != null)
            {
            	bool.setSelectedItem(((Boolean)nativeValue).booleanValue() ? "True" : "False");
            }
            else bool.setSelectedItem("False");
        }
        else if (Integer.class.equals(nativeType) || Byte.class.equals(nativeType) 
                || Short.class.equals(nativeType) || Long.class.equals(nativeType))
        {
            // Integer-like types with enum labels use a combo of labels instead of a number field.
            String[] enums = type.getEnums();

            if(enums == null || enums.length == 0) {
                types.setSelectedItem("Integer");
	            if (nativeValue != null)
	            {
	            	numeric.setIntValue(((Number)nativeValue).intValue());
	            }
	            else numeric.setIntValue(0);

                // Limits are applied only when the definition has them, after the value is set.
                if(type.getMin()!=null) {
                    numeric.setMinimumValue(type.getMin().doubleValue());
                }
                if(type.getMax()!=null) {
                    numeric.setMaximumValue(type.getMax().doubleValue());
                }
	            
            } else {
                // Adding and selecting "Integer-Enum" builds integerEnumerator from the labels
                // before the index is set. The value is used as the index, so 2 selects the third
                // label; it must be non-null and below the label count.
                types.addItem("Integer-Enum");
                types.setSelectedItem("Integer-Enum");
	            int val = Integer.parseInt(nativeValue.toString());
                integerEnumerator.setSelectedIndex(val);
            }
        }
        else if (Float.class.equals(nativeType) || Double.class.equals(nativeType))
        {
            types.setSelectedItem("Double");
            if (nativeValue != null)
            {
            	numeric.setDoubleValue(((Number)nativeValue).doubleValue());
            }
            else numeric.setDoubleValue(0.0);
            if(type.getMin()!=null) {
                numeric.setMinimumValue(type.getMin().doubleValue());
            }
            if(type.getMax()!=null) {
                numeric.setMaximumValue(type.getMax().doubleValue());
            }
        }
        else if (Calendar.class.equals(nativeType))
        {
        	Calendar cal = (Calendar)nativeValue;
        	// A null calendar shows the current moment.
        	if (cal == null) cal = Calendar.getInstance();
			String hour = ""+cal.get(Calendar.HOUR_OF_DAY);
			String minute=""+cal.get(Calendar.MINUTE);
			String second=""+cal.get(Calendar.SECOND);
			String day_of_week=""+cal.get(Calendar.DAY_OF_WEEK);
			String year=""+cal.get(Calendar.YEAR);
			String month=""+ (cal.get(Calendar.MONTH)+1);
			String day_of_month=""+cal.get(Calendar.DATE);
			// A calendar on the 1970-01-01 base that getSelectedValue gives to times, or any time
			// definition, is shown as time fields. Anything else is shown as a date, with the
			// zero-based month plus one.
			if ((year.equals("1970") && month.equals("1") && day_of_month.equals("1")) || type.isTime())
			{
			    types.setSelectedItem("Time");
			    time.setText(0, hour);
			    time.setText(1, minute);
			    time.setText(2, second);
			    time.setText(3, day_of_week);
			} 
			else 
			{
				types.setSelectedItem("Date");
				date.setText(0, year);
				date.setText(1, month);
				date.setText(2, day_of_month);
			}
        }
        else if (String.class.equals(nativeType))
        {
        	types.setSelectedItem("Text");
			if (nativeValue != null)
			{
				plain.setText(nativeValue.toString());
			}
			else plain.setText("");
        }
        else if (Character.class.equals(nativeType))
        {
    	    types.setSelectedItem("Text");
			if (value != null)
			{
				plain.setText(((Character)nativeValue).toString());
			}
        	else plain.setText("");
        }		
        // type index 0 is the free (ANY) type
        if(type.getType() != 0){
            types.setEnabled(false);
        }
    }
	
	/**
	 * Each widget method below works the same way: remove lastAdded, create a new widget in its
	 * field, add it at CENTER, lay out again and record it as lastAdded.
	 */
	protected void plainField()
	{
		if (lastAdded != null) valuePanel.remove(lastAdded);
		plain  = new JTextField();
		valuePanel.add(plain,BorderLayout.CENTER);
		invalidateAll();
		lastAdded = plain;
	}
	
	protected void dateField()
	{
		if (lastAdded != null) valuePanel.remove(lastAdded);
		date  = new TextGroup("YYYY/MM/DD","/", dateValidator);
		date.setMaskColor(Color.red);
		valuePanel.add(date,BorderLayout.CENTER);
		invalidateAll();
		lastAdded = date;
	}

	protected void timeField()
	{
		if (lastAdded != null) valuePanel.remove(lastAdded);
		time = new TextGroup("HH/MM/SS/D","/", timeValidator);
		time.setMaskColor(Color.red);
		valuePanel.add(time,BorderLayout.CENTER);
		invalidateAll();
		lastAdded = time;
	}
	
	protected void integerField()
	{
		if (lastAdded != null) valuePanel.remove(lastAdded);
		numeric = new NumericTextField();
		// integer value type
		numeric.setValueType(0);
		valuePanel.add(numeric,BorderLayout.CENTER);
		invalidateAll();
		lastAdded = numeric;
	}

    protected void integerEnum(String[] tags)
    {
        if (lastAdded != null) valuePanel.remove(lastAdded);
        // A null label list gives an empty combo.
        integerEnumerator = new JComboBox(tags != null ? tags : new String[0]);
        valuePanel.add(integerEnumerator,BorderLayout.CENTER);
        invalidateAll();
        lastAdded = integerEnumerator;
    }
	
	protected void doubleField()
	{
		if (lastAdded != null) valuePanel.remove(lastAdded);
		numeric = new NumericTextField();
		// floating point value type
		numeric.setValueType(1);
		valuePanel.add(numeric,BorderLayout.CENTER);
		invalidateAll();
		lastAdded = numeric;
	}

	protected void booleanField()
	{
		if (lastAdded != null) valuePanel.remove(lastAdded);
		bool = new JComboBox(new String[] { "True", "False" });
		valuePanel.add(bool,BorderLayout.CENTER);
		invalidateAll();
		lastAdded = bool;
	}

	/**
	 * Create a panel that lets user select from the simple
	 * predefined types of variable data. Types can be:<br>
	 * <ul>
	 * <li> Text
	 * <li> Date
	 * <li> Time
	 * <li> Integer
	 * <li> Double
	 * <li> Boolean (True/False)
	 * </ul>
	 * Depending on the variable definition and eventual value, it is
	 * automatically assumed where the type information could be as well
	 * as the combination that the user wants to use to describe his<br>
	 * 
	 * @param value
	 * @param type
	 */
	public VariableEditor(Object value, VarDef type)
	{
	    // Kept for getPropertyValue's conversion; the listener also reads type's enums when
	    // "Integer-Enum" is chosen.
	    this.varDef = type;
		this.setLayout(new BorderLayout());
		this.setBorder(new EmptyBorder(12,12,0,11));
		// Attached before initValue runs, so its type selection swaps the widget. Selecting the
		// type already shown fires no event and keeps the current widget.
		types.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					log.info("Selected " + e.getItem());
					String value = e.getItem().toString();
					if (value.equals("Text")) plainField();
					else if (value.equals("Date")) dateField();
					else if (value.equals("Time")) timeField();
					else if (value.equals("Integer")) integerField();
                    else if (value.equals("Integer-Enum")) integerEnum(type.getEnums());
					else if (value.equals("Double")) doubleField();
					else if (value.equals("Boolean")) booleanField();
				}
			}
		});
		JPanel left = new JPanel(new BorderLayout());
		left.add(new JLabel(" Type "), BorderLayout.WEST);
		left.add(types, BorderLayout.CENTER);
		valuePanel.add(new JLabel(" Value "), BorderLayout.WEST);
		// "Text" is the combo's first and initial item, so the plain field is shown first and
		// recorded as lastAdded for the first swap.
		valuePanel.add(plain, BorderLayout.CENTER);
		lastAdded = plain;
		JPanel p2 = new JPanel(new BorderLayout());
		// The type and value halves share one row at equal widths.
		JPanel p3 = new JPanel(new GridLayout(1,2));
		p3.add(left);
		p3.add(valuePanel);
		p2.add(p3,BorderLayout.NORTH);
		this.add(p2,BorderLayout.NORTH);
		initValue(value, type);
	}
	
	public Dimension getPreferredSize()
	{
		// Fixed preferred size, whatever the contents.
		return new Dimension(400,50);
	}
	
}
