/*
 * Shows a modal dialog where the user changes a decimal value up or down by a fixed step with two
 * image buttons, or types it directly, and confirms with OK. The constructor stores the format,
 * bounds and step and writes the formatted initial value into the field. It then lays out an
 * optional message, the up/field/down column and the OK and Cancel row, and makes the dialog
 * visible. The arrow handlers and OK all parse the field with the same DecimalFormat and clamp the
 * result to the bounds. The caller reads okPressed, cancelPressed and getSelectedValue afterwards.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton.ImageButton;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.VerticalFlowLayout;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

public class SetDoubleValueStepwiseDialog extends ModalDialog {
    
	private static final long serialVersionUID = 4266386508315575717L;
	
	private Button okB;
	private Button cancelB;
	/**
	 * Both flags start false. Cancel and closing the window set cancelPressed, a parsable OK sets
	 * okPressed, and neither handler clears the other flag.
	 */
	private boolean cancelPressed;
	private boolean okPressed;
		
	
	protected TextField value = new TextField(3);
	protected double selectedValue;
    protected double minValue;
    protected double maxValue;
    protected double step;
    
    protected ImageButton valueUp = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", this.getClass()));
    protected ImageButton valueDown = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", this.getClass()));
    
    private DecimalFormat decFormat = new DecimalFormat("#####0.00");
	
	public SetDoubleValueStepwiseDialog(DecimalFormat decForma, Font font, Frame parent, String title, String msg, double initialValue, double minVal, double maxVal, double incDecStep) throws ModalDialogShownException {
		super(parent, title, true);
        // The caller's format replaces the default pattern and is used for every parse and format
        // in this dialog.
        this.decFormat = decForma;
        this.minValue = minVal;
        this.maxValue = maxVal;
        this.step = incDecStep;
        this.selectedValue = initialValue;
        this.value.setFont(new Font("Arial", Font.PLAIN, 18));
        this.value.setText(decFormat.format(initialValue));
		addWindowListener(new WindowAdapter() {
		    @Override
		    public void windowClosing(WindowEvent e) {
			cancelPressed = true;
			SetDoubleValueStepwiseDialog.this.setVisible(false);
			SetDoubleValueStepwiseDialog.this.dispose();
		    }
		});
		setLayout(new BorderLayout());
		
		// The message row is added only for non-blank text, so a null or empty msg leaves the
		// North region empty.
		if (msg != null && msg.trim().length() > 0) {
			MultiLineLabel message = new MultiLineLabel(msg);
			message.setFont(font);
			add("North", message);
		}

		Panel panel = new Panel();
		panel.setLayout(new FlowLayout());

		Panel upDownPanel = new Panel();
		upDownPanel.setLayout(new VerticalFlowLayout(2));
		upDownPanel.add(valueUp);
		upDownPanel.add(value);
		upDownPanel.add(valueDown);
		
		panel.add(upDownPanel);
		add("Center",panel);
		
		panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 7, 4));
		
		okB = new Button(" OK ");
		okB.setFont(new Font("Arial", Font.PLAIN, 22));
		okB.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
				try {
					// The typed text is clamped, so a value entered directly in the field is
					// brought into [minValue, maxValue].
					selectedValue = Math.max(minValue, Math.min(maxValue, decFormat.parse(value.getText()).doubleValue()));
				} catch(ParseException pe) {
					// Text that fails to parse keeps the dialog open and okPressed false.
					return;
				}
				// Reached only when the text parsed; cancelPressed is left untouched.
				okPressed = true;
				SetDoubleValueStepwiseDialog.this.setVisible(false);
				SetDoubleValueStepwiseDialog.this.dispose();
		    }
		});
		panel.add(okB);
		
		cancelB = new Button(" Cancel ");
		cancelB.setFont(new Font("Arial", Font.PLAIN, 22));
		cancelB.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			cancelPressed = true;
			SetDoubleValueStepwiseDialog.this.setVisible(false);
			SetDoubleValueStepwiseDialog.this.dispose();
		    }
		});
		panel.add(cancelB);
		
		add("South",panel);
		
		valueUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Locks the anonymous listener object itself, not the dialog.
            	synchronized(this) {
                	try {
                		// DecimalFormat.parse(String) reads a leading number and ignores trailing
                		// text. If nothing can be read, the exception is swallowed and the field
                		// keeps its text.
                		double cur = decFormat.parse(value.getText()).doubleValue();
                		cur += step;
                		// Only the upper bound is checked here. Example with step 0.5, max 10 and
                		// pattern #####0.00: "9.80" becomes 10.3, is clamped to 10 and is shown as
                		// "10.00".
                		if (cur > maxValue) {
                			cur = maxValue;
                		}
                		value.setText(decFormat.format(cur));
                	 } catch (Exception ee) {
     				}
            	}
            }
          });
		
		valueDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	synchronized(this) {
                	try {
                		double cur = decFormat.parse(value.getText()).doubleValue();
                		cur -= step;
                		// Only the lower bound is checked, so a typed value above maxValue stays
                		// above it after a down step until OK clamps it.
                		if (cur < minValue) {
                			cur = minValue;
                		}
                		value.setText(decFormat.format(cur));
                	 } catch (Exception ee) {
     				}
            	}
            }
          });
		
		pack();
		com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.center(this);
		setVisible(true);
	}
    
    public boolean cancelPressed() {
	return cancelPressed;
    }
    public boolean okPressed() {
	return okPressed;
    }

    /**
     * Returns the initial value until OK succeeds, then the clamped parsed value.
     */
    public double getSelectedValue() {
        return selectedValue;
    }
    
}
