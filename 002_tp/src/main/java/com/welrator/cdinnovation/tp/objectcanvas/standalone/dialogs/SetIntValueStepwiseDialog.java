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
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Class provides a modal dialog for choosing a numerical value between minimal
 * and maximal values 
 * 
 */
public class SetIntValueStepwiseDialog extends ModalDialog {
  private static final long serialVersionUID = 6049366924176167919L;

  private Button okB;
  private Button cancelB;
  private boolean cancelPressed;
  private boolean okPressed;
  
  protected TextField value = new FilteredTextField(3) {
    protected static final String chars = "-0123456789";

    // Only KEY_TYPED events are filtered; key presses, releases and other events always pass
    // through.
    protected boolean filterKeyEvent(KeyEvent event) {
      if (event.getID() == KeyEvent.KEY_TYPED) {
	// Only a minus sign and digits may be typed, but nothing restricts where the minus goes, so
	// text such as "5-" can still appear and later fail to parse.
	if (chars.indexOf(event.getKeyChar()) >= 0) {
	  return true;
	}
	else { 
	  return false;
	}
      }
      return true;
    }
  };

  protected int selectedValue;
  protected int minValue;
  protected int maxValue;
  protected int step;
  
  protected ImageButton valueUp = new ImageButton(Utils.loadImage(
      "com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", getClass()));
  protected ImageButton valueDown = new ImageButton(Utils.loadImage(
      "com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", getClass()));
  
  /**
   * Creates modal dialog with the OK and Cancel buttons 
   * @param font Font of the message shown above the value
   * @param parent Reference to the parent frame above which modal dialog should be shown
   * @param title Title of the modal dialog
   * @param msg Message shown at the top of the dialog, may be null or empty
   * @param initialValue Numerical value which will be shown as initial (selected at the beggining of a dialog).
   * @param minVal Minimal value that can be chosen from uper dialog.
   * @param maxVal Maximal value that can be chosen from uper dialog.
   * @param incDecStep Range of step that widen or shrink (by using up/down buttons connected to this dialog) currently chosen value.  
   * @throws ModalDialogShownException
   */
  public SetIntValueStepwiseDialog(Font font, Frame parent, String title, String msg, 
      int initialValue, int minVal, int maxVal, int incDecStep) throws ModalDialogShownException {
    super(parent, title, true);
    
    this.minValue = minVal;
    this.maxValue = maxVal;
    this.step = incDecStep;
    this.selectedValue = initialValue;
    
    // The value field uses a fixed font; the font parameter is applied only to the message label.
    value.setFont(new Font("Arial", Font.PLAIN, 18));
    value.setText(Integer.toString(initialValue));
    
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          cancelPressed = true;
          setVisible(false);
          dispose();
        }
      }
    );

    setLayout(new BorderLayout());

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

    add("Center", panel);

    panel = new Panel();
    panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 7, 4));

    okB = new Button(" OK ");
    okB.setFont(new Font("Arial", Font.PLAIN, 22));
    okB.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
   	  try {
   	    // The typed text is clamped to minValue and maxValue here, so any parsable int is
   	    // accepted but brought into the range.
   	    selectedValue = Math.max(minValue, Math.min(maxValue, Integer.parseInt(value.getText())));
   	    okPressed = true;
            setVisible(false);
            dispose();
   	  }
   	  catch (NumberFormatException nfe) {}
   	}
      }
    );
    panel.add(okB);

    cancelB = new Button(" Cancel ");
    cancelB.setFont(new Font("Arial", Font.PLAIN, 22));
    cancelB.addActionListener(new ActionListener() {
  	public void actionPerformed(ActionEvent e) {
  	  cancelPressed = true;
	  setVisible(false);
	  dispose();
  	}
        }
    );
    panel.add(cancelB);

    add("South", panel);
    
    valueUp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // This locks the anonymous listener itself, not the dialog, so the up and down handlers do
        // not exclude each other.
        synchronized (this) {
          try {
            int cur = Integer.parseInt(value.getText());
            // The step is added without an overflow check. With cur near Integer.MAX_VALUE the sum
            // wraps negative and then passes the max check.
            cur += step;
            // The result is clamped only at the top. Stepping up from a value typed below minValue
            // can still leave it below minValue.
            if (cur > maxValue) cur = maxValue;
            value.setText(Integer.toString(cur));
          }
          catch (Exception ee) {}
        }
      }
    });
    
    valueDown.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronized (this) {
          try {
            int cur = Integer.parseInt(value.getText());
            cur -= step;
            // The result is clamped only at the bottom. For example, with min 0 and step 5,
            // stepping down from 3 gives 0.
            if (cur < minValue) cur = minValue;
            value.setText(Integer.toString(cur));
          }
          catch (Exception ee) {}
        }
      }
    });

    pack();

    com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.center(this);

    // The dialog is modal, so this call blocks until OK, Cancel or a window close hides it; the
    // results can be read after the constructor returns.
    setVisible(true);
  }
  
  /** 
   * Returns boolean value showing whether cancel button was pushed or not.
   * @return If true: cancel was pushed by user
   */
  public boolean cancelPressed() {
    return cancelPressed;
  }
  
  /** 
   * Returns boolean value showing whether OK button was pushed or not.
   * @return If true: OK was pushed by user
   */
  public boolean okPressed() {
    return okPressed;
  }
  
  /**
   * Returns numerical value currently selected in this dialog.
   * @return Current selection in this dialog
   */
  public int getSelectedValue() {
    return selectedValue;
  }
}
