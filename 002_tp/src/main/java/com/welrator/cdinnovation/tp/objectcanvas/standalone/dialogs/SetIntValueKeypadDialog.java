/*
 * Shows a dialog with an on-screen keypad for entering one integer that must fall between a
 * minimum and a maximum. Digit and minus buttons append to a text field, which also accepts typed
 * digits and minus signs, and the first keypad press replaces the prefilled initial value. Enter
 * parses and range-checks the text, writes any error to a red label and keeps the dialog open
 * until the input passes. Only a valid Enter sets okPressed and clears cancelPressed, so every
 * other exit leaves cancelPressed true. The constructor builds the UI and shows the dialog last.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SetIntValueKeypadDialog extends ModalDialog {


  /**
   * Starts true so that the window close and Cancel, which never clear it, report a cancel; only a
   * valid Enter sets it false.
   */
  private boolean cancelPressed = true;
  private boolean okPressed = false;
  /**
   * Stays true until the first keypad key press (digit, point or minus), which empties the field
   * before appending. For example, initial 42 followed by pressing 7 gives "7", not "427". Back,
   * Clear and typing on the keyboard neither reset nor clear this flag.
   */
  private boolean justInitialized = true;
  private TextField valueTextF = new FilteredTextField(14) {
        protected static final String chars = "-0123456789";
    // For key-typed events this returns true only for a digit or a minus sign and false for
    // anything else. Key-pressed and key-released events always return true.
    protected boolean filterKeyEvent(KeyEvent event) {
      if (event.getID() == KeyEvent.KEY_TYPED) {
        if (chars.indexOf((int) event.getKeyChar()) >= 0)
        {
          return true;
        }
        
        return false;
      }
      return true;
    }

  };
  /**
   * Holds initialValue until Enter writes the parsed text into it.
   */
  protected int selectedValue;
  protected int minValue;
  protected int maxValue;
  private Label headerLabel = new Label("Set Value");
  private Label inputErrorLabel;

  private String typedValue = "";


  private Font labelsFont = new Font("Arial", Font.PLAIN, 16);
  private Font headerFont = new Font("Arial", Font.PLAIN, 18);
  private Font buttonsFont = new Font("Arial", Font.PLAIN, 22);


  public SetIntValueKeypadDialog(Font font, Frame parent, String title, String header, int initialValue, int minVal, int maxVal) throws
      ModalDialogShownException {
    super(parent, title, true);
    justInitialized = true;
    minValue = minVal;
    maxValue = maxVal;
    selectedValue = initialValue;

    //set up Text
    valueTextF.setFont(new Font("Arial", Font.PLAIN, 18));
    valueTextF.setText(Integer.toString(initialValue));
    headerLabel.setText(header);
    initUI();

    // pack sizes the dialog after initUI has added every component, and the window listener makes
    // closing behave like Cancel.
    pack();
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e){
        cancelPressed = true;
        setVisible(false);
        dispose();
     }
    });
    Utils.center(this);
    setVisible(true);
  }

  private void initUI() {
    setLayout(new BorderLayout());
    //Preview
    Panel previewPanel = new Panel(new VerticalFlowLayout());

    //header
    headerLabel.setFont(headerFont);
    previewPanel.add(headerLabel);

    Panel textFieldPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
    Button backBut = new Button("back");
    backBut.setFont(buttonsFont);
    backBut.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Removes the last character if there is one; on an empty field it does nothing. For
        // example, "-12" becomes "-1".
        String curText = valueTextF.getText();
        if(curText.length()>0){
          valueTextF.setText(curText.substring(0, curText.length()-1));
        }
      }
    });
    textFieldPanel.add(valueTextF);
    textFieldPanel.add(backBut);

    previewPanel.add(textFieldPanel);


    inputErrorLabel = new Label();
    inputErrorLabel.setFont(labelsFont);
    inputErrorLabel.setForeground(Color.red);
    previewPanel.add(inputErrorLabel);

    add(previewPanel, BorderLayout.NORTH);

    //Keypad Numbers
    Panel numberButtonsPanel = new Panel();
    // Four rows of three: digits 1 to 9 fill three rows, then 0, and the minus button only when
    // minValue is negative.
    numberButtonsPanel.setLayout(new GridLayout(4, 3));

    Button but_0 = new Button("0");
    but_0.setFont(buttonsFont);
    but_0.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(justInitialized){
            valueTextF.setText("");
            justInitialized = false;
          }
            valueTextF.setText(valueTextF.getText()+"0");
        }
    });
    Button but_1 = new Button("1");
    but_1.setFont(buttonsFont);
    but_1.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(justInitialized){
            valueTextF.setText("");
            justInitialized = false;
          }
            valueTextF.setText(valueTextF.getText()+"1");
        }
    });
    Button but_2 = new Button("2");
    but_2.setFont(buttonsFont);
    but_2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(justInitialized){
            valueTextF.setText("");
            justInitialized = false;
          }
            valueTextF.setText(valueTextF.getText()+"2");
        }
    });
    Button but_3 = new Button("3");
    but_3.setFont(buttonsFont);
    but_3.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(justInitialized){
            valueTextF.setText("");
            justInitialized = false;
          }
            valueTextF.setText(valueTextF.getText()+"3");
        }
    });
    Button but_4 = new Button("4");
    but_4.setFont(buttonsFont);
    but_4.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(justInitialized){
            valueTextF.setText("");
            justInitialized = false;
          }
            valueTextF.setText(valueTextF.getText()+"4");
        }
    });
    Button but_5 = new Button("5");
    but_5.setFont(buttonsFont);
    but_5.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(justInitialized){
            valueTextF.setText("");
            justInitialized = false;
          }
            valueTextF.setText(valueTextF.getText()+"5");
        }
    });
    Button but_6 = new Button("6");
    but_6.setFont(buttonsFont);
    but_6.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(justInitialized){
            valueTextF.setText("");
            justInitialized = false;
          }
            valueTextF.setText(valueTextF.getText()+"6");
        }
    });
    Button but_7 = new Button("7");
    but_7.setFont(buttonsFont);
    but_7.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(justInitialized){
            valueTextF.setText("");
            justInitialized = false;
          }
            valueTextF.setText(valueTextF.getText()+"7");
        }
    });
    Button but_8 = new Button("8");
    but_8.setFont(buttonsFont);
    but_8.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(justInitialized){
            valueTextF.setText("");
            justInitialized = false;
          }
            valueTextF.setText(valueTextF.getText()+"8");
        }
    });
    Button but_9 = new Button("9");
    but_9.setFont(buttonsFont);
    but_9.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(justInitialized){
            valueTextF.setText("");
            justInitialized = false;
          }
            valueTextF.setText(valueTextF.getText()+"9");
        }
    });

    Button but_point = new Button(".");
    but_point.setFont(buttonsFont);
    but_point.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(justInitialized){
            valueTextF.setText("");
            justInitialized = false;
          }
            valueTextF.setText(valueTextF.getText()+".");
        }
    });
    // The point button is disabled and never added to the keypad; a "." in the text would make
    // Integer.parseInt fail.
    but_point.setEnabled(false);

    Button but_minus = new Button("-");
    but_minus.setFont(buttonsFont);
    but_minus.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(justInitialized){
            valueTextF.setText("");
            justInitialized = false;
          }
            valueTextF.setText(valueTextF.getText()+"-");
        }
    });


    numberButtonsPanel.add(but_1);
    numberButtonsPanel.add(but_2);
    numberButtonsPanel.add(but_3);
    numberButtonsPanel.add(but_4);
    numberButtonsPanel.add(but_5);
    numberButtonsPanel.add(but_6);
    numberButtonsPanel.add(but_7);
    numberButtonsPanel.add(but_8);
    numberButtonsPanel.add(but_9);

    numberButtonsPanel.add(but_0);
    
    // Minus is offered only when negative values are allowed, so min -10 shows it and min 0 hides
    // it. The field filter still accepts a typed minus from the keyboard.
    if(minValue < 0){
    numberButtonsPanel.add(but_minus);      
    }
    
    //make Keypad visible
    add(numberButtonsPanel, BorderLayout.CENTER);

    //Dialog Buttons
    Panel dialogButtonsPanel = new Panel();
    dialogButtonsPanel.setLayout(new GridLayout(1, 3));
    Button clear = new Button("Clear");
    clear.setFont(buttonsFont);
    clear.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Clear empties the field but leaves justInitialized as it is.
        valueTextF.setText("");
      }
    });

    Button enter = new Button("Enter");
    enter.setFont(buttonsFont);
    enter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Each Enter first clears any earlier error, so only the current problem is shown.
        inputErrorLabel.setText("");

        // Blank or whitespace-only text gets the range prompt, for example "Enter value b/n 0 and
        // 100" for min 0 and max 100.
        if(valueTextF.getText() == null || valueTextF.getText().trim().length() <1 ){
          inputErrorLabel.setText("Enter value b/n " + minValue + " and " + maxValue);
          return;
        }
        
        try{
          // Surrounding spaces are trimmed before parsing. Text such as "--5" or "5-", or a number
          // beyond int range, fails here and shows "Incorect value!".
          selectedValue = Integer.parseInt(valueTextF.getText().trim());

          // Both bounds are inclusive. With min 0 and max 100, 100 passes, while 101 shows the
          // range message and the dialog stays open.
          if(selectedValue > maxValue || selectedValue < minValue){
            inputErrorLabel.setText("Enter value b/n " + minValue + " and " + maxValue);
            return;
          }


        }catch(Exception pe){
          inputErrorLabel.setText("Incorect value!");
          return;
        }

            // Only a value that passed all three checks reaches this point, so a true okPressed
            // means the selected value lies within minValue..maxValue.
            cancelPressed = false;
            okPressed = true;
            setVisible(false);
            dispose();
      }
    });

    Button cancel = new Button("Cancel");
    cancel.setFont(buttonsFont);
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        inputErrorLabel.setText("");
        cancelPressed = true;
        setVisible(false);
        dispose();
      }
    });
    dialogButtonsPanel.add(clear);
    dialogButtonsPanel.add(enter);
    dialogButtonsPanel.add(cancel);

    //add to the dialog
    add(dialogButtonsPanel, BorderLayout.SOUTH);
  }


  public boolean cancelPressed() {
    return cancelPressed;
  }

  public boolean okPressed() {
    return okPressed;
  }

  /**
   * Holds the entered number only when okPressed() is true.
   */
  public int getSelectedValue(){
    return selectedValue;
  }

}
