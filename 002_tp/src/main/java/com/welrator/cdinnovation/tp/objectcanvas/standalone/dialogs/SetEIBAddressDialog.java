/*
 * Builds and shows a dialog for entering a three-part dotted address. Each part has its own text
 * field, with an up and a down image button that step the number within a fixed range. The
 * constructor creates the fields and listeners and lays them out, then packs, centers and shows
 * the dialog as its last step. OK parses all three fields into the selected values and sets
 * okPressed, while Cancel or closing the window sets cancelPressed instead. Callers read the
 * outcome through the flag and value getters once the dialog is hidden.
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
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SetEIBAddressDialog extends ModalDialog {


  private static final long serialVersionUID = -1464391643905611645L;
  private java.awt.Button okB, cancelB;
  /**
   * Set by Cancel or by closing the window; both flags stay false until the user takes one of the
   * three exits.
   */
  private boolean cancelPressed;
  private boolean okPressed;
  protected TextField value1;
  protected TextField value2;
  protected TextField value3;
  /**
   * These hold the caller's initial values until OK replaces them, so after Cancel or a window
   * close the getters return what was passed in.
   */
  protected int selectedValue1; //currently selected
  protected int selectedValue2; //currently selected
  protected int selectedValue3; //currently selected
  protected ImageButton value1Up;
  protected ImageButton value1Down;
  protected ImageButton value2Up;
  protected ImageButton value2Down;
  protected ImageButton value3Up;
  protected ImageButton value3Down;

  public SetEIBAddressDialog(Font font, Frame parent, String title,
    String msg, int initialValue1, int initialValue2, int initialValue3) throws ModalDialogShownException {
    super(parent, title, true);
    value1 = new TextField(3);
    value2 = new TextField(3);
    value3 = new TextField(3);
    selectedValue1 = initialValue1;
    selectedValue2 = initialValue2;
    selectedValue3 = initialValue3;
    
    value1Up = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png",getClass()));
    value1Down = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png",getClass()));
    value2Up = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png",getClass()));
    value2Down = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png",getClass()));
    value3Up = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png",getClass()));
    value3Down = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png",getClass()));
    
    value1.setFont(new Font("Arial", Font.PLAIN, 18));
    value2.setFont(new Font("Arial", Font.PLAIN, 18));
    value3.setFont(new Font("Arial", Font.PLAIN, 18));

    // The fields start with the caller's numbers. The steppers and OK read the state back from
    // this text, not from the selected values.
    value1.setText(Integer.toString(initialValue1));
    value2.setText(Integer.toString(initialValue2));
    value3.setText(Integer.toString(initialValue3));
    
    //close
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            cancelPressed = true;
            // Closing the window counts as a cancel, and the selected values keep whatever they
            // held.
            setVisible(false);
            dispose();
        }
    });
    setLayout(new BorderLayout());

    // The message row is added only for a non-blank message, so a null or whitespace-only msg
    // leaves the North area empty.
    if (null != msg && msg.trim().length() > 0) {
      MultiLineLabel message = new MultiLineLabel(msg);
      message.setFont(font);
      add("North", message);
    }

    //  value
    Panel panel = new Panel();
    panel.setLayout(new FlowLayout());
    
    // Each part is a vertical column of up button, field and down button, and plain "." labels sit
    // between the columns.
    Panel upDownPanel = new Panel();
    upDownPanel.setLayout(new VerticalFlowLayout(2));
    upDownPanel.add(value1Up);
    upDownPanel.add(value1);
    upDownPanel.add(value1Down);
    panel.add(upDownPanel);
    panel.add(new Label("."));
    
    upDownPanel = new Panel();
    upDownPanel.setLayout(new VerticalFlowLayout(2));
    upDownPanel.add(value2Up);
    upDownPanel.add(value2);
    upDownPanel.add(value2Down);
    panel.add(upDownPanel);
    panel.add(new Label("."));

    upDownPanel = new Panel();
    upDownPanel.setLayout(new VerticalFlowLayout(2));
    upDownPanel.add(value3Up);
    upDownPanel.add(value3);
    upDownPanel.add(value3Down);
    panel.add(upDownPanel);
    
    add("Center", panel);

    //add ok and cancel
    panel = new Panel();
    panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 7, 4));

    okB = new Button(" OK ");
    okB.setFont(new Font("Arial", Font.PLAIN, 22));
    okB.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // All three texts are parsed before any is stored. If one fails to parse, the selected
            // values and okPressed stay unchanged and the dialog stays shown, because the
            // exception leaves before setVisible(false).
            int parsed1 = Integer.parseInt(value1.getText());
            int parsed2 = Integer.parseInt(value2.getText());
            int parsed3 = Integer.parseInt(value3.getText());
            selectedValue1 = parsed1;
            selectedValue2 = parsed2;
            selectedValue3 = parsed3;
            okPressed = true;
            setVisible(false);
            dispose();
        }
    });
    panel.add(okB);

    cancelB = new Button(" Cancel ");
    cancelB.setFont(new Font("Arial", Font.PLAIN, 22));
    cancelB.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            cancelPressed = true;
            setVisible(false);
            dispose();
        }
    });
    panel.add(cancelB);

    add("South", panel);
    
    // The first two parts step within 0..15 and the third within 0..255. For example, "15" stays
    // 15 when stepped up and "0" stays 0 when stepped down.
    value1Up.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronized (this) {
          try {
            // A field that doesn't parse, such as empty text, is left as it is because the
            // exception is swallowed. The up step clamps only at the top, so a typed 20 becomes 15
            // while a typed -3 becomes -2.
            int cur = Integer.parseInt(value1.getText());
            if (++cur > 15)
              cur = 15;
            value1.setText(Integer.toString(cur));

          } catch (Exception ee) {}

        }
      }
    });

    value1Down.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronized (this) {

          try {
            // The down step clamps only at the bottom: 0 stays 0, and a typed 20 becomes 19.
            int cur = Integer.parseInt(value1.getText());
            if (--cur < 0)
              cur = 0;
            value1.setText(Integer.toString(cur));

          } catch (Exception ee) {}

        }
      }
    });
    
    value2Up.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronized (this) {
          try {
            int cur = Integer.parseInt(value2.getText());
            if (++cur > 15)
              cur = 15;
            value2.setText(Integer.toString(cur));

          } catch (Exception ee) {}

        }
      }
    });

    value2Down.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronized (this) {

          try {
            int cur = Integer.parseInt(value2.getText());
            if (--cur < 0)
              cur = 0;
            value2.setText(Integer.toString(cur));

          } catch (Exception ee) {}

        }
      }
    });
    
    value3Up.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronized (this) {
          try {
            int cur = Integer.parseInt(value3.getText());
            // The third part follows the same rule with 255 as its top, so a typed 300 becomes 255
            // on an up step.
            if (++cur > 255)
              cur = 255;
            value3.setText(Integer.toString(cur));

          } catch (Exception ee) {}

        }
      }
    });

    value3Down.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronized (this) {

          try {
            int cur = Integer.parseInt(value3.getText());
            if (--cur < 0)
              cur = 0;
            value3.setText(Integer.toString(cur));

          } catch (Exception ee) {}

        }
      }
    });

    // Showing comes last, so the layout and every listener are in place before the dialog appears.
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

  public int getSelectedValue1() {
    return selectedValue1;
  }
  public int getSelectedValue2() {
    return selectedValue2;
  }
  public int getSelectedValue3() {
    return selectedValue3;
  }
  /**
   * Joins the three current values with dots, so 1, 2 and 3 give "1.2.3". Before OK these are the
   * initial values.
   */
  public String getSelectedValue(){
    StringBuffer sb = new StringBuffer();
    sb.append(selectedValue1).append(".").append(selectedValue2).append(".").append(selectedValue3);
    return sb.toString();
  }
  
  
}
