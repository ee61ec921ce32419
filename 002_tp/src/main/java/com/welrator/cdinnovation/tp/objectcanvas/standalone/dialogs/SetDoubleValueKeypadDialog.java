/*
 * Shows a modal touch keypad where the user builds a decimal number as text, and accepts the
 * number only if it parses completely and lies within [minValue, maxValue]. The constructor
 * formats the initial value into the text field, builds the layout in initUI, adds a close handler
 * and makes the dialog visible. The caller then reads cancelPressed, okPressed and
 * getSelectedValue. The digit, point and minus keys append to the field, and Back and Clear edit
 * it. The Enter handler parses the text, checks the range, sets the result flags and disposes the
 * dialog. justInitialized makes the first key press replace the preformatted initial text instead
 * of extending it.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

public class SetDoubleValueKeypadDialog extends ModalDialog {
    /**
     * Starts true, so any dismissal other than a successful Enter reads as cancelled; Enter clears
     * it and sets okPressed.
     */
    private boolean cancelPressed = true;
    /**
     * Only a successful Enter sets this true; Cancel and closing the window leave it as it was.
     */
    private boolean okPressed = false;
    /**
     * True until the first digit, point or minus press, which empties the field first. Typing 7
     * over an initial "12.50" therefore gives "7", not "12.507". Back and Clear leave this flag
     * unchanged.
     */
    private boolean justInitialized = true;
    private TextField valueTextF = new TextField(6);
    
    /**
     * Starts as the initial value and holds the last number Enter parsed. It is written before the
     * range check, so after an out-of-range Enter it keeps that rejected number.
     */
    protected double selectedValue;
    protected double minValue;
    protected double maxValue;

    private Label headerLabel = new Label("Set Value");
    private Label inputErrorLabel;

    private String typedValue = "";

    private Font labelsFont = new Font("Arial", Font.PLAIN, 16);
    private Font headerFont = new Font("Arial", Font.PLAIN, 18);
    private Font buttonsFont = new Font("Arial", Font.PLAIN, 22);
    
    private static int BUT_WIDTH = 80;
    private static int BUT_HEIGHT = 60;
    
    /**
     * Used when the caller passes null; it always prints at least one integer digit and exactly
     * two fraction digits, e.g. 3 becomes "3.00".
     */
    private DecimalFormat decFormat = new DecimalFormat("#####0.00");

    public SetDoubleValueKeypadDialog(DecimalFormat decFormat, Font font, Frame parent, String title, 
            String header, double initialValue, double minVal, double maxVal) throws ModalDialogShownException {
        super(parent, title, true);
        this.justInitialized = true;
        this.minValue = minVal;
        this.maxValue = maxVal;
        this.selectedValue = initialValue;
        if (decFormat != null) {
            this.decFormat = decFormat;
        }
        // US symbols make '.' the decimal separator, which matches the point key, so format and
        // parse agree with what the keypad can type. When the caller supplied the format, the
        // caller's object itself is changed here.
        this.decFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        this.valueTextF.setFont(new Font("Arial", Font.PLAIN, 18));
        this.valueTextF.setText(this.decFormat.format(initialValue));
        this.headerLabel.setText(header);
        // initUI reads minValue to decide whether to show the minus key, so the bounds must be
        // assigned before this call.
        initUI();
        pack();
        // close window if user press close button - same as in Cancel button
        addWindowListener( new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelPressed = true;
                SetDoubleValueKeypadDialog.this.setVisible(false);
                SetDoubleValueKeypadDialog.this.dispose();
            }
        });
        Utils.center(this);
        // Called last, after layout, pack and centring, so the dialog appears at its final size
        // and position.
        this.setVisible(true);
    }
    
    /**
     * Builds three regions: the header, text field with Back and error label at the top, the digit
     * grid in the centre, and Clear, Enter and Cancel along the bottom.
     */
    private void initUI() {
        this.setLayout(new BorderLayout());

        // for label with selected value
        Panel previewPanel = new Panel(new VerticalFlowLayout());
        headerLabel.setFont(headerFont);
        previewPanel.add(headerLabel);

        // add selected value panel
        Panel textFieldPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
        Button backBut = new Button("back");
        backBut.setFont(buttonsFont);
        backBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String curText = valueTextF.getText();
                // On an empty field Back does nothing. It does not reset justInitialized, so a
                // digit pressed after Back still replaces all remaining text.
                if (curText.length() > 0) {
                    valueTextF.setText(curText.substring(0, curText.length() - 1));
                }
            }
        });
        textFieldPanel.add(valueTextF);
        textFieldPanel.add(backBut);
        previewPanel.add(textFieldPanel);
        
        // for error label
        inputErrorLabel = new Label();
        inputErrorLabel.setFont(labelsFont);
        inputErrorLabel.setForeground(Color.red);
        previewPanel.add(inputErrorLabel);
        
        this.add(previewPanel, BorderLayout.NORTH);
        
        // now add panel with 3x4 buttons
        Panel numberButtonsPanel = new Panel();
        // Four rows of three hold 1 to 9, 0, the point and, when shown, the minus key; without
        // minus the last cell stays empty.
        numberButtonsPanel.setLayout(new GridLayout(4, 3));
        
        Button but_0 = new Button("0");
        but_0.setFont(buttonsFont);
        but_0.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        but_0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Same guard in every character key: the first press after opening clears the
                // formatted initial value before appending.
                if (justInitialized) {
                    valueTextF.setText("");
                    justInitialized = false;
                }
                valueTextF.setText(valueTextF.getText() + "0");
            }
        });
        
        Button but_1 = new Button("1");
        but_1.setFont(buttonsFont);
        but_1.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        but_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (justInitialized) {
                    valueTextF.setText("");
                    justInitialized = false;
                }
                valueTextF.setText(valueTextF.getText() + "1");
            }
        });
        
        Button but_2 = new Button("2");
        but_2.setFont(buttonsFont);
        but_2.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        but_2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (justInitialized) {
                    valueTextF.setText("");
                    justInitialized = false;
                }
                valueTextF.setText(valueTextF.getText() + "2");
            }
        });
        
        Button but_3 = new Button("3");
        but_3.setFont(buttonsFont);
        but_3.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        but_3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (justInitialized) {
                    valueTextF.setText("");
                    justInitialized = false;
                }
                valueTextF.setText(valueTextF.getText() + "3");
            }
        });
        
        Button but_4 = new Button("4");
        but_4.setFont(buttonsFont);
        but_4.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        but_4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (justInitialized) {
                    valueTextF.setText("");
                    justInitialized = false;
                }
                valueTextF.setText(valueTextF.getText() + "4");
            }
        });
        
        Button but_5 = new Button("5");
        but_5.setFont(buttonsFont);
        but_5.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        but_5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (justInitialized) {
                    valueTextF.setText("");
                    justInitialized = false;
                }
                valueTextF.setText(valueTextF.getText() + "5");
            }
        });
        
        Button but_6 = new Button("6");
        but_6.setFont(buttonsFont);
        but_6.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        but_6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (justInitialized) {
                    valueTextF.setText("");
                    justInitialized = false;
                }
                valueTextF.setText(valueTextF.getText() + "6");
            }
        });
        
        Button but_7 = new Button("7");
        but_7.setFont(buttonsFont);
        but_7.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        but_7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (justInitialized) {
                    valueTextF.setText("");
                    justInitialized = false;
                }
                valueTextF.setText(valueTextF.getText() + "7");
            }
        });
        
        Button but_8 = new Button("8");
        but_8.setFont(buttonsFont);
        but_8.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        but_8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (justInitialized) {
                    valueTextF.setText("");
                    justInitialized = false;
                }
                valueTextF.setText(valueTextF.getText() + "8");
            }
        });
        
        Button but_9 = new Button("9");
        but_9.setFont(buttonsFont);
        but_9.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        but_9.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (justInitialized) {
                    valueTextF.setText("");
                    justInitialized = false;
                }
                valueTextF.setText(valueTextF.getText() + "9");
            }
        });
        
        Button but_point = new Button(".");
        but_point.setFont(buttonsFont);
        but_point.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        but_point.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (justInitialized) {
                    valueTextF.setText("");
                    justInitialized = false;
                }
                valueTextF.setText(valueTextF.getText() + ".");
            }
        });
        
        Button but_minus = new Button("-");
        but_minus.setFont(buttonsFont);
        but_minus.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        but_minus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (justInitialized) {
                    valueTextF.setText("");
                    justInitialized = false;
                }
                // Point and minus are appended wherever the cursor of typing is; a misplaced one
                // is caught only by Enter's full-text parse. For example, "5-" parses only up to
                // index 1 of 2 and is rejected.
                valueTextF.setText(valueTextF.getText() + "-");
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
        numberButtonsPanel.add(but_point);
        if (minValue < 0.0) // show minus button only for values that can be negative
            numberButtonsPanel.add(but_minus);

        this.add(numberButtonsPanel, BorderLayout.CENTER);
        
        // create panel with buttons that represents dialog buttons
        Panel dialogButtonsPanel = new Panel();
        dialogButtonsPanel.setLayout(new GridLayout(1, 3));
        
        Button clear = new Button("Clear");
        clear.setFont(buttonsFont);
        clear.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clear empties the field but leaves justInitialized as it is.
                valueTextF.setText("");
            }
        });
        
        Button enter = new Button("Enter");
        enter.setFont(buttonsFont);
        enter.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        enter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inputErrorLabel.setText("");
                // Blank or whitespace-only text is not parsed; the range hint is shown instead and
                // the dialog stays open.
                if ((valueTextF.getText() != null) && valueTextF.getText().trim().length() > 0) {
                    try {
                        // check min and max of the value selected
                        String text = valueTextF.getText().trim();
                        ParsePosition pos = new ParsePosition(0);
                        // The ParsePosition lets the next check require that the whole text was
                        // consumed. Without it, parse would accept a leading number and ignore the
                        // rest, so "12.5.3" would give 12.5.
                        Number parsed = decFormat.parse(text, pos);
                        // parsed is null when no number could be read at the start. Both that case
                        // and leftover text go to the catch and show the format error.
                        if (parsed == null || pos.getIndex() != text.length()) {
                            throw new NumberFormatException(text);
                        }
                        selectedValue = parsed.doubleValue();
                        // Negated comparisons also reject NaN. Example with range 0 to 10: 12
                        // fails the first test, the hint is shown and the dialog stays open.
                        if (!(selectedValue <= maxValue) || !(selectedValue >= minValue)) {
                            inputErrorLabel.setText("Enter value b/n " + minValue + " and " + maxValue);
                            return;
                        }
                    } catch (Exception pe) {
                        inputErrorLabel.setText("Incorect value!");
                        return;
                    }
                    // Reached only after a full parse inside the range. This is the only place the
                    // flags flip, so okPressed being true means selectedValue is within the
                    // bounds.
                    cancelPressed = false;
                    okPressed = true;
                    SetDoubleValueKeypadDialog.this.setVisible(false);
                    SetDoubleValueKeypadDialog.this.dispose();    
                } else {
                    inputErrorLabel.setText("Enter value b/n " + minValue + " and " + maxValue);
                }
            }
        });
        
        Button cancel = new Button("Cancel");
        cancel.setFont(buttonsFont);
        cancel.setPreferredSize(new Dimension(BUT_WIDTH, BUT_HEIGHT));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inputErrorLabel.setText("");
                // okPressed keeps whatever value it had.
                cancelPressed = true;
                SetDoubleValueKeypadDialog.this.setVisible(false);
                SetDoubleValueKeypadDialog.this.dispose();
            }
        });   
        
        dialogButtonsPanel.add(clear);
        dialogButtonsPanel.add(enter);
        dialogButtonsPanel.add(cancel);
        this.add(dialogButtonsPanel, BorderLayout.SOUTH);
        
    }

    /**
     * True unless Enter succeeded, including when the window was closed with its close button.
     */
    public boolean cancelPressed() {
        return cancelPressed;
    }
    public boolean okPressed() {
        return this.okPressed;
    }

    /**
     * Meaningful once okPressed is true. Otherwise it is the initial value or the last number
     * Enter parsed.
     */
    public double getSelectedValue() {
        return this.selectedValue;
    }
}
