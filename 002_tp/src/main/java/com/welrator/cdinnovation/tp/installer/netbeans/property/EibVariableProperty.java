/*
 * Exposes a virtual-device variable as an editable NetBeans property. The constructor reads the
 * producer's output definition for enum labels and a type code, and getPropertyEditor uses that
 * code to choose an editor. For type 8 the stored value is an index: setValue turns a label into
 * its index and getValue turns the index back into a label. setValue range-checks the value,
 * stores it and, for master variables, prunes device links and refreshes the canvas rectangle and
 * logic element. For type 0, VariableEditor renders the value as text and opens EditorPanel, where
 * the user picks a value kind and the matching input field is swapped in.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.FieldValidator;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.IntegerValidator;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.NumericTextField;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.TextGroup;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.VDevice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.explorer.propertysheet.editors.EnhancedCustomPropertyEditor;

public class EibVariableProperty extends EibBaseProperty {
  /**
   * Shared static formatters, used only by getAsText: one for calendar values that hold a date,
   * the other for values that fall on the time marker day.
   */
  private static SimpleDateFormat DATE_DISPLAY_FORMAT = new SimpleDateFormat("yyyy/MM/dd");
  private static SimpleDateFormat TIME_DISPLAY_FORMAT = new SimpleDateFormat("HH:mm:ss");
  /**
   * The constructor instance cast to IODef; it is the source of the var def limits, producer enums
   * and master flag.
   */
  protected EibVirtualDevice.IODef variable;
  /**
   * Created lazily on the first type-0 call and then reused.
   */
  protected VariableEditor editor;
  protected String[] tags;
  protected int vtype;
  
  public EibVariableProperty(String id, Class type, String name, String desc, String method, Object instance, 
      boolean editable, boolean forceObject, EibVirtualDevice device, BasicRectangleCanvasObject container, PropertyGroups.Group group, boolean canDraw) {
    super(id, type, name, desc, method, instance, editable, forceObject, device, container, group, VARIABLE_LIST_ICON, canDraw);
    variable = (EibVirtualDevice.IODef)instance;
    // Enum labels and type code are read once here, so later changes to the producer's output
    // definition do not reach getValue, setValue or getPropertyEditor.
    tags = variable.getProducer().getOutDef().getEnums();
    vtype = variable.getProducer().getOutDef().getType();
  }
  
  /**
   * Type 8 gets a new TagEditorString over the enum labels on each call. Type 0 gets the single
   * cached VariableEditor. Every other type code gets null.
   */
  public PropertyEditor getPropertyEditor() {
    if (vtype == 8) {
      return new TagEditorString(tags, true);
    } else if (vtype == 0) {
      if (editor == null) {
        editor = new VariableEditor();
      }
      return editor;  
    }
    return null;
  }

  /**
   * Linear search for the position of object among the tags. A value that matches no tag returns
   * tags.length. For example, with tags {"Off","On"}, "On" gives 1 and "X" gives 2.
   */
  private Integer getIntValue(Object object) {
    int value = 0;
    for (int i=0;i<tags.length;i++) {
      if (tags[i].equals(object)) {
        break;
      }
      value++;
    }
    return new Integer(value);
  }
  
  /**
   * For type 8 the stored value must be an Integer index. With tags {"Off","On"}, a stored 1 is
   * returned as "On".
   */
  public Object getValue() {
    Object sValue = super.getValue();
    if (vtype == 8) {
      return tags[((Integer)sValue).intValue()];
    }
    return sValue;
  }

  /**
   * The label is converted to its index before the range check, so for type 8 the limits apply to
   * the index. The check runs only when both min and max are set and the value is a Number. With
   * min 0 and max 100, an input of 150 shows a dialog and returns without storing anything. Links
   * are pruned only when the device is a VDevice, but the rectangle and logic element are
   * refreshed for every master variable. The property sheet is refreshed after every accepted
   * value.
   */
  public void setValue(Object value) {
    log.info("setValue id="+id+" type="+getValueType()+" value="+value);
    if (vtype == 8) {
      value = getIntValue(value);
    }
    Number min = variable.getVarDef().getMin();
    Number max = variable.getVarDef().getMax();
    if (min != null && max != null && value instanceof Number) {
      Number n = (Number)value;
      if (n.doubleValue() > max.doubleValue() || n.doubleValue() < min.doubleValue()) {
        NetbeansUtil.showInformationDialog("Value must be between "+min+" and "+max+" entry ignored !!!");
        return;
      }
    }
    super.setValue(value);
    log.debug("SaveInitParameters: vdevice "+device.getClass());
    // remove the links that are no longer valid
    if (variable.isMaster()) {
      if (device instanceof VDevice) {
        ((VDevice)device).deleteInvalidLinks();
      }
      rect.updateVDeviceProperties();
      updateLogicElement();
    }
    NetbeansUtil.updatePropertySheet(false);
  }

  /**
   * A type combo whose listener swaps the matching input component into valuePanel.
   * getSelectedValue reads the component for the selected type, so the selection and the installed
   * component must stay in step.
   */
  private class EditorPanel extends JPanel implements EnhancedCustomPropertyEditor {

    /**
     * The list has no "Integer-Enum" entry at first. initValue adds it when the value has enums,
     * before the Integer-Enum branches below select it.
     */
    private JComboBox types = new JComboBox(new String[]{"Text", "Date", "Time", "Integer", "Double", "Boolean"}); 
    
    /**
     * The validators hold year, month and day. The month is entered from 1 and stored zero-based
     * in Calendar.MONTH.
     */
    private FieldValidator[] dateValidator = {new IntegerValidator(1900, 2010), new IntegerValidator(1, 12, 2), new IntegerValidator(1, 31, 2)};
    /**
     * Only an initial instance: dateField replaces it each time Date is selected, which discards
     * earlier input.
     */
    private TextGroup date = new TextGroup("YYYY/MM/DD", "/", dateValidator);
    
    /**
     * The fields are hour, minute, second and a single digit in 0..6, which getSelectedValue
     * writes into Calendar.DAY_OF_WEEK.
     */
    private FieldValidator[] timeValidator = {new IntegerValidator(0, 23, 2), new IntegerValidator(0, 59, 2), new IntegerValidator(0, 59, 2), new IntegerValidator(0, 6)};
    private TextGroup time = new TextGroup("HH/MM/SS/D", "/", timeValidator);
    
    /**
     * Shared by the Integer and Double modes. integerField sets value type 0 and doubleField sets
     * value type 1.
     */
    private NumericTextField numeric = new NumericTextField();
    
    private JTextField plain = new JTextField();
    
    private JComboBox bool = new JComboBox(new String[]{"True", "False"});
    
    private JComboBox integerEnumerator = new JComboBox();
    
    private JPanel valuePanel = new JPanel(new BorderLayout());
    
    /**
     * The component currently in valuePanel's CENTER, which the next swap removes. It starts as
     * plain.
     */
    private Component lastAdded;
    
    /**
     * Needed because components are swapped while the panel may already be showing. revalidate
     * makes Swing lay it out again.
     */
    private void invalidateAll() {
      valuePanel.invalidate();
      this.revalidate();
    }
    
    /**
     * Called by the property sheet when the user confirms the custom editor. The
     * IllegalStateException from a bad date propagates to the caller.
     */
    public Object getPropertyValue() throws IllegalStateException {
      Object result = getSelectedValue();
      log.debug("getPropertyValue "+result);
      return result;
    }
    
    /**
     * Dispatches on the combo's label string. For Date, month text "3" becomes Calendar.MONTH 2.
     * Labels that match no branch give null.
     */
    protected Object getSelectedValue() {
      String selected = types.getSelectedItem().toString();
      if (selected.equals("Text")) {
        return plain.getText();
      } else if (selected.equals("Date")) {
        Calendar calendar = new GregorianCalendar();
        // Clearing zeroes the time fields, so a date value always carries midnight.
        calendar.clear();
        try {
          calendar.set(Calendar.YEAR, Integer.parseInt(date.getText(0)));
          calendar.set(Calendar.MONTH, Integer.parseInt(date.getText(1)) - 1);
          calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.getText(2)));
        } catch (Exception e) {
          // If any date part is empty or not numeric, the entry is rejected instead of giving a
          // partial date.
          throw new IllegalStateException("Date must be entered as YYYY/MM/DD");
        }
        return calendar;
      } else if (selected.equals("Time")) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        try {
          // Time values are tied to the marker date 1970, January 1. initValue and getAsText
          // test for that same marker to tell time from date.
          calendar.set(Calendar.YEAR, 1970);
          calendar.set(Calendar.MONTH, 0);
          calendar.set(Calendar.DAY_OF_MONTH, 1);
          calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.getText(0)));
          calendar.set(Calendar.MINUTE, Integer.parseInt(time.getText(1)));
          calendar.set(Calendar.SECOND, Integer.parseInt(time.getText(2)));
          calendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(time.getText(3)));
        } catch (Exception e) {
          // Unlike Date, a bad time entry does not throw. The value becomes null and is returned
          // as the result.
          calendar = null;
        }
        return calendar;
      } else if (selected.equals("Integer")) {
        return new Integer(numeric.getIntValue());
      } else if (selected.equals("Integer-Enum")) {
        // The combo position is the value, the same index that getAsText uses to look up the
        // label.
        return new Integer(integerEnumerator.getSelectedIndex());
      } else if (selected.equals("Double")) {
        return new Double(numeric.getDoubleValue());
      } else if (selected.equals("Boolean")) {
        return Boolean.valueOf(bool.getSelectedItem().toString());
      }
      return null;
    }
    
    /**
     * Selecting a type fires the combo listener, which installs a fresh component, so each field
     * is filled only after its setSelectedItem. If the selection is already Text, no event fires
     * and the constructor's plain field stays. Integer-Enum is appended to the list and selected,
     * and the value's text is parsed as the combo index.
     */
    protected void initValue(Object value, String[] enums, int type) {
      log.debug("initValue "+value +" "+value.getClass()+" "+enums);
      if (value instanceof Boolean) {
        types.setSelectedItem("Boolean");
        bool.setSelectedItem(((Boolean)value).booleanValue() ? "True" : "False");
      } else if (value instanceof Integer) {
        if (enums == null || enums.length == 0) {
          types.setSelectedItem("Integer");
          numeric.setIntValue(((Integer)value).intValue());
        } else {
          types.addItem("Integer-Enum");
          types.setSelectedItem("Integer-Enum");
          integerEnumerator.setSelectedIndex(Integer.parseInt(value.toString()));
        }
      } else if (value instanceof Double) {
        types.setSelectedItem("Double");
        numeric.setDoubleValue(((Double)value).doubleValue());
      } else if (value instanceof Calendar) {
        Calendar calendar = (Calendar)value;
        String hour = ""+calendar.get(Calendar.HOUR_OF_DAY);
        String minute = ""+calendar.get(Calendar.MINUTE);
        String second = ""+calendar.get(Calendar.SECOND);
        String day_of_week = ""+calendar.get(Calendar.DAY_OF_WEEK);
        String year = ""+calendar.get(Calendar.YEAR);
        String month = ""+(calendar.get(Calendar.MONTH)+1);
        String day_of_month = ""+calendar.get(Calendar.DAY_OF_MONTH);
        // Uses the same marker test as getAsText, so any Calendar on that day opens in Time mode.
        if (year.equals("1970") && month.equals("1") && day_of_month.equals("1")) {
          types.setSelectedItem("Time");
          time.setText(0, hour);
          time.setText(1, minute);
          time.setText(2, second);
          time.setText(3, day_of_week);
        } else {
          types.setSelectedItem("Date");
          date.setText(0, year);
          date.setText(1, month);
          date.setText(2, day_of_month);
        }
      } else if (value instanceof String) {
        types.setSelectedItem("Text");
        plain.setText(value.toString());
      }
      // Only type 0 lets the user change the value kind; for any other type the combo is locked to
      // the kind chosen above.
      if (type != 0) {
        types.setEnabled(false);
      }
    }
    
    /**
     * Each swap method follows the same pattern: remove lastAdded, build a new component, add it
     * to CENTER, lay out again and record it. Earlier input is lost.
     */
    protected void plainField() {
      if (lastAdded != null) {
        valuePanel.remove(lastAdded);
      }
      plain = new JTextField();
      valuePanel.add(plain, BorderLayout.CENTER);
      invalidateAll();
      lastAdded = plain;
    }
    
    protected void dateField() {
      if (lastAdded != null) {
        valuePanel.remove(lastAdded);
      }
      date = new TextGroup("YYYY/MM/DD", "/", dateValidator);
      // The mask is drawn in red, and the time field below uses the same color.
      date.setMaskColor(Color.red);
      valuePanel.add(date, BorderLayout.CENTER);
      invalidateAll();
      lastAdded = date;
    }
    
    protected void timeField() {
      if (lastAdded != null) {
        valuePanel.remove(lastAdded);
      }
      time = new TextGroup("HH/MM/SS/D", "/", timeValidator);
      time.setMaskColor(Color.red);
      valuePanel.add(time, BorderLayout.CENTER);
      invalidateAll();
      lastAdded = time;
    }
    
    protected void integerField() {
      if (lastAdded != null) {
        valuePanel.remove(lastAdded);
      }
      numeric = new NumericTextField();
      numeric.setValueType(0);
      valuePanel.add(numeric, BorderLayout.CENTER);
      invalidateAll();
      lastAdded = numeric;
    }
    
    /**
     * A null tag array gives an empty combo instead of failing.
     */
    protected void integerEnum(String[] tags) {
      if (lastAdded != null) {
        valuePanel.remove(lastAdded);
      }
      integerEnumerator = new JComboBox(tags != null ? tags : new String[0]);
      valuePanel.add(integerEnumerator, BorderLayout.CENTER);
      invalidateAll();
      lastAdded = integerEnumerator;
    }
      

    protected void doubleField() {
      if (lastAdded != null) {
        valuePanel.remove(lastAdded);
      }
      numeric = new NumericTextField();
      numeric.setValueType(1);
      valuePanel.add(numeric, BorderLayout.CENTER);
      invalidateAll();
      lastAdded = numeric;
    }
  
    protected void booleanField() {
      if (lastAdded != null) {
        valuePanel.remove(lastAdded);
      }
      // A rebuilt combo starts on its first entry, "True".
      bool = new JComboBox(new String[]{"True", "False"});
      valuePanel.add(bool, BorderLayout.CENTER);
      invalidateAll();
      lastAdded = bool;
    }
      
    /**
     * The listener is registered before initValue so that the initial selection installs the right
     * field. enums is final so the listener can capture it. The layout puts the type row and the
     * value panel side by side in a one-row, two-column grid at the top.
     */
    public EditorPanel(Object value, final String[] enums, int type) {
      setLayout(new BorderLayout());  
      setBorder(new EmptyBorder(12, 12, 0, 11));
      types.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            log.info("Selected "+e.getItem());
            String value = e.getItem().toString();
            if (value.equals("Text")) {
              plainField();
            } else if (value.equals("Date")) {
              dateField();
            } else if (value.equals("Time")) {
              timeField();
            } else if (value.equals("Integer")) {
              integerField();
            } else if (value.equals("Integer-Enum")) {
              integerEnum(enums);
            } else if (value.equals("Double")) {
              doubleField();
            } else if (value.equals("Boolean")) {
              booleanField();
            }
          }
        }
      });
      JPanel left = new JPanel(new BorderLayout());
      left.add(new JLabel(" Type "), BorderLayout.WEST);
      left.add(types, BorderLayout.CENTER);
      valuePanel.add(new JLabel(" Value "), BorderLayout.WEST);
      valuePanel.add(plain, BorderLayout.CENTER);
      lastAdded = plain;
      JPanel p2 = new JPanel(new BorderLayout());
      JPanel p3 = new JPanel(new GridLayout(1,2));
      p3.add(left);
      p3.add(valuePanel);
      p2.add(p3, BorderLayout.NORTH);
      add(p2, BorderLayout.NORTH);
      // Must run last, because it relies on the listener and on valuePanel already being
      // assembled.
      initValue(value, enums, type); 
    }
    
    /**
     * The preferred size is fixed at 400 by 50, whatever the content.
     */
    public Dimension getPreferredSize() {
      return new Dimension(400, 50);
    }
  }
  
  /**
   * Used for type-0 variables. Editing happens only through the custom EditorPanel, and getAsText
   * gives the sheet's display text.
   */
  private class VariableEditor extends PropertyEditorSupport implements ExPropertyEditor {

    public VariableEditor() {
    }
    
    public void attachEnv(PropertyEnv propertyEnv) {
      // Switches off inline text editing in the NetBeans property sheet. Without it, typed text
      // would go to setAsText, which ignores it.
      propertyEnv.getFeatureDescriptor().setValue("canEditAsText", Boolean.FALSE);
    }

    /**
     * Builds a new panel on each call from the current value and the enums and type reread from
     * the producer's output definition.
     */
    public Component getCustomEditor() {
      log.debug("getCustomEditor");
      return new EditorPanel(EibVariableProperty.this.getValue(),
          variable.getProducer().getOutDef().getEnums(),
          variable.getProducer().getOutDef().getType());
    }
    
    public boolean isPaintable() {
      return false;
    }
    
    /**
     * @return null
     */
    public String[] getTags() {
      return null;
    }
    
    public boolean supportsCustomEditor() {
      return true;
    }
    
    /**
     * The checks run in a set order: an Integer with enums is shown as its enum label; a Calendar
     * is shown as a time or a date; anything else uses toString. A null value shows the text
     * "null".
     */
    public String getAsText() {
      if (EibVariableProperty.this.getValue() != null) {
        if (variable.getProducer().getOutDef().getEnums() != null && variable.getProducer().getOutDef().getEnums().length > 0
            && EibVariableProperty.this.getValue() instanceof Integer) {
          // When there are enums, an Integer value's text is parsed as an index. Other values are
          // shown by the branches below.
          return variable.getProducer().getOutDef().getEnums()[Integer.parseInt(EibVariableProperty.this.getValue().toString())];
        } else if (EibVariableProperty.this.getValue() instanceof Calendar) {
          Calendar calendar = (Calendar)EibVariableProperty.this.getValue();
          String year = ""+calendar.get(Calendar.YEAR);
          String month = ""+(calendar.get(Calendar.MONTH)+1);
          String day_of_month = ""+calendar.get(Calendar.DAY_OF_MONTH);
          if (year.equals("1970") && month.equals("1") && day_of_month.equals("1")) {
            // Only hours, minutes and seconds are shown; the day-of-week part of a time value does
            // not appear.
            return TIME_DISPLAY_FORMAT.format(((Calendar)EibVariableProperty.this.getValue()).getTime());
          } else {
            return DATE_DISPLAY_FORMAT.format(((Calendar)EibVariableProperty.this.getValue()).getTime());
          }
        }
        return EibVariableProperty.this.getValue().toString();
      }
      return "null";
    }

    public void setAsText(String text) throws IllegalArgumentException {
    }
  } 
}
