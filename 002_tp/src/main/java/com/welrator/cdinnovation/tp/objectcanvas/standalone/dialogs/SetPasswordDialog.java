/*
 * Shows an on-screen keypad dialog for changing a password. It has three masked fields (old, new
 * and retyped new), a 4x3 grid of digit, '.' and ':' buttons, and Clear, Enter and Cancel buttons.
 * Each keypad press appends the real character to one of three typed strings, and appends only an
 * asterisk to whichever field currentTextF points at. A mouse press on a field, or on that field's
 * back button, switches the pointer. The constructor builds, packs, centers and shows the dialog;
 * Enter validates the typed strings and sets okPressed, while Cancel or closing the window sets
 * cancelPressed, and the caller then reads these flags and getNewPassord.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SetPasswordDialog extends ModalDialog{
    /**
     * Set by Cancel and by closing the window; nothing in this class resets it once it is true.
     */
    private boolean cancelPressed;
    /**
     * Set only when Enter passes every check, just before the dialog is hidden and disposed.
     */
    private boolean okPressed;
    /**
     * Current password that the typed old password must match. A null value disables that check on
     * Enter, so any typed old value is accepted.
     */
    private String oldPassword;
    /**
     * Field that keypad input goes to. It is always one of the three password fields and starts at
     * the old-password field.
     */
    private TextField currentTextF;
    private TextField oldPasswordTextF, newPasswordTextF, reNewPasswordTextF;
    private Label inputErrorLabel;
    
    private Font labelsFont = new Font("Arial", Font.PLAIN, 18);
    private Font buttonsFont = new Font("Arial", Font.PLAIN, 22);
    /**
     * Real characters entered for each field. The text fields only hold one '*' per character, so
     * these strings, not the field text, are what Enter compares and getNewPassord returns. Each
     * string must be kept in step with its field's mask.
     */
    String typedOldPassword = "";
    String typedNewPassword = "";
    String typedReNewPassword = "";
    
    /**
     * Builds the UI before pack, so pack sizes the window to the finished layout, and then centers
     * it. setVisible(true) is the last step, so every listener and field is in place before the
     * dialog appears.
     */
    public SetPasswordDialog(String title, String oldPassword, final Frame parent) throws ModalDialogShownException {
        super(parent, title, true);
        this.oldPassword = oldPassword;
        initUI();
        
        pack();
        // Closing the window counts as Cancel, so the caller sees cancelPressed true and okPressed
        // false.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelPressed = true;
                setVisible(false);
                dispose();
            }
        });
        Utils.center(this);
        setVisible(true);
    }
    
    private void initUI(){
        setLayout(new BorderLayout());
        
        // Stacks the three password rows and the error label vertically at the top of the dialog.
        Panel previewPanel = new Panel(new VerticalFlowLayout());
        
        Panel passwordPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
        oldPasswordTextF = new TextField(8);
        // Clicking a field makes it the keypad's target; apart from its back button, this is the
        // only way to redirect input to this field.
        oldPasswordTextF.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                currentTextF = oldPasswordTextF;
            }
        });
        Button backBut = new Button("back");
        backBut.setFont(buttonsFont);
        // Back acts as a backspace for this row. It makes the field the target and drops the last
        // character of both the mask and the typed string, each guarded so an empty value stays
        // empty. For example, typed "123" shown as "***" becomes "12" and "**".
        backBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                currentTextF = oldPasswordTextF;
                String curText = oldPasswordTextF.getText();
                if (curText.length()>0)
                    oldPasswordTextF.setText(curText.substring(0, curText.length()-1));
                if (typedOldPassword.length()>0)
                    typedOldPassword = typedOldPassword.substring(0, typedOldPassword.length()-1);
            }
        });
        // Trailing spaces pad the label text so the fields of the three rows line up more closely.
        Label oldPwd = new Label("Old Password:     "); oldPwd.setFont(labelsFont);
        passwordPanel.add(oldPwd);
        passwordPanel.add(oldPasswordTextF);
        passwordPanel.add(backBut);
        previewPanel.add(passwordPanel);
        
        // Keypad input goes to the old-password field until the user clicks another field or back
        // button.
        currentTextF = oldPasswordTextF;//default at beginning
        // Each row reuses the passwordPanel and backBut variables. The listeners refer to their
        // own field, so reassigning these variables does not affect earlier rows.
        passwordPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
        newPasswordTextF = new TextField(8);
        newPasswordTextF.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                currentTextF = newPasswordTextF;
            }
        });
        backBut = new Button("back");
        backBut.setFont(buttonsFont);
        // Same backspace as the old-password row, applied to the new-password field and
        // typedNewPassword.
        backBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                currentTextF = newPasswordTextF;
                String curText = newPasswordTextF.getText();
                if (curText.length()>0)
                    newPasswordTextF.setText(curText.substring(0, curText.length()-1));
                if (typedNewPassword.length()>0)
                    typedNewPassword = typedNewPassword.substring(0, typedNewPassword.length()-1);
            }
        });
        Label newPwd = new Label("New Password:    "); newPwd.setFont(labelsFont);
        passwordPanel.add(newPwd);
        passwordPanel.add(newPasswordTextF);
        passwordPanel.add(backBut);
        previewPanel.add(passwordPanel);
        
        passwordPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
        reNewPasswordTextF = new TextField(8);
        reNewPasswordTextF.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                currentTextF = reNewPasswordTextF;
            }
        });
        backBut = new Button("back");
        backBut.setFont(buttonsFont);
        // Same backspace again, applied to the retype field and typedReNewPassword.
        backBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                currentTextF = reNewPasswordTextF;
                String curText = reNewPasswordTextF.getText();
                if (curText.length()>0)
                    reNewPasswordTextF.setText(curText.substring(0, curText.length()-1));
                if (typedReNewPassword.length()>0)
                    typedReNewPassword = typedReNewPassword.substring(0, typedReNewPassword.length()-1);
            }
        });
        Label renewPwd = new Label("Retype New Pwd:"); renewPwd.setFont(labelsFont);
        passwordPanel.add(renewPwd);
        passwordPanel.add(reNewPasswordTextF);
        passwordPanel.add(backBut);
        previewPanel.add(passwordPanel);
        
        // Stays empty until Enter reports a failed check; Enter and Cancel both clear it.
        inputErrorLabel = new Label(); inputErrorLabel.setFont(labelsFont);
        inputErrorLabel.setForeground(Color.red);
        previewPanel.add(inputErrorLabel);
        
        add(previewPanel, BorderLayout.NORTH);
        
        Panel numberButtonsPanel = new Panel();
        // Four rows of three, filled by the add order further down.
        numberButtonsPanel.setLayout(new GridLayout(4, 3));
        Button but_0 = new Button("0"); but_0.setFont(buttonsFont);
        // Every keypad button repeats this pattern. It first appends its character to the typed
        // string of the current target, which is matched by reference because AWT components do
        // not override equals. It then appends one '*' to that field, so the mask grows in step
        // with the string.
        but_0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentTextF.equals(oldPasswordTextF))
                    typedOldPassword += "0";
                else if (currentTextF.equals(newPasswordTextF))
                    typedNewPassword += "0";
                else if (currentTextF.equals(reNewPasswordTextF))
                    typedReNewPassword += "0";
            
                currentTextF.setText(currentTextF.getText()+"*");
            }
        });
        Button but_1 = new Button("1"); but_1.setFont(buttonsFont);
        but_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentTextF.equals(oldPasswordTextF))
                    typedOldPassword += "1";
                else if (currentTextF.equals(newPasswordTextF))
                    typedNewPassword += "1";
                else if (currentTextF.equals(reNewPasswordTextF))
                    typedReNewPassword += "1";
            
                currentTextF.setText(currentTextF.getText()+"*");
            }
        });
        Button but_2 = new Button("2"); but_2.setFont(buttonsFont);
        but_2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentTextF.equals(oldPasswordTextF))
                    typedOldPassword += "2";
                else if (currentTextF.equals(newPasswordTextF))
                    typedNewPassword += "2";
                else if (currentTextF.equals(reNewPasswordTextF))
                    typedReNewPassword += "2";
            
                currentTextF.setText(currentTextF.getText()+"*");
            }
        });
        Button but_3 = new Button("3"); but_3.setFont(buttonsFont);
        but_3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentTextF.equals(oldPasswordTextF))
                    typedOldPassword += "3";
                else if (currentTextF.equals(newPasswordTextF))
                    typedNewPassword += "3";
                else if (currentTextF.equals(reNewPasswordTextF))
                    typedReNewPassword += "3";
            
                currentTextF.setText(currentTextF.getText()+"*");
            }
        });
        Button but_4 = new Button("4"); but_4.setFont(buttonsFont);
        but_4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentTextF.equals(oldPasswordTextF))
                    typedOldPassword += "4";
                else if (currentTextF.equals(newPasswordTextF))
                    typedNewPassword += "4";
                else if (currentTextF.equals(reNewPasswordTextF))
                    typedReNewPassword += "4";
            
                currentTextF.setText(currentTextF.getText()+"*");
            }
        });
        Button but_5 = new Button("5"); but_5.setFont(buttonsFont);
        but_5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentTextF.equals(oldPasswordTextF))
                    typedOldPassword += "5";
                else if (currentTextF.equals(newPasswordTextF))
                    typedNewPassword += "5";
                else if (currentTextF.equals(reNewPasswordTextF))
                    typedReNewPassword += "5";
            
                currentTextF.setText(currentTextF.getText()+"*");
            }
        });
        Button but_6 = new Button("6"); but_6.setFont(buttonsFont);
        but_6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentTextF.equals(oldPasswordTextF))
                    typedOldPassword += "6";
                else if (currentTextF.equals(newPasswordTextF))
                    typedNewPassword += "6";
                else if (currentTextF.equals(reNewPasswordTextF))
                    typedReNewPassword += "6";
            
                currentTextF.setText(currentTextF.getText()+"*");
            }
        });
        Button but_7 = new Button("7"); but_7.setFont(buttonsFont);
        but_7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentTextF.equals(oldPasswordTextF))
                    typedOldPassword += "7";
                else if (currentTextF.equals(newPasswordTextF))
                    typedNewPassword += "7";
                else if (currentTextF.equals(reNewPasswordTextF))
                    typedReNewPassword += "7";
            
                currentTextF.setText(currentTextF.getText()+"*");
            }
        });
        Button but_8 = new Button("8"); but_8.setFont(buttonsFont);
        but_8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentTextF.equals(oldPasswordTextF))
                    typedOldPassword += "8";
                else if (currentTextF.equals(newPasswordTextF))
                    typedNewPassword += "8";
                else if (currentTextF.equals(reNewPasswordTextF))
                    typedReNewPassword += "8";
            
                currentTextF.setText(currentTextF.getText()+"*");
            }
        });
        Button but_9 = new Button("9"); but_9.setFont(buttonsFont);
        but_9.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentTextF.equals(oldPasswordTextF))
                    typedOldPassword += "9";
                else if (currentTextF.equals(newPasswordTextF))
                    typedNewPassword += "9";
                else if (currentTextF.equals(reNewPasswordTextF))
                    typedReNewPassword += "9";
            
                currentTextF.setText(currentTextF.getText()+"*");
            }
        });
        // Besides digits, the keypad can enter '.' and ':', so passwords are not limited to
        // numbers.
        Button but_point = new Button("."); but_point.setFont(buttonsFont);
        but_point.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentTextF.equals(oldPasswordTextF))
                    typedOldPassword += ".";
                else if (currentTextF.equals(newPasswordTextF))
                    typedNewPassword += ".";
                else if (currentTextF.equals(reNewPasswordTextF))
                    typedReNewPassword += ".";
            
                currentTextF.setText(currentTextF.getText()+"*");
            }
        });
        Button but_semicol = new Button(":"); but_semicol.setFont(buttonsFont);
        but_semicol.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentTextF.equals(oldPasswordTextF))
                    typedOldPassword += ":";
                else if (currentTextF.equals(newPasswordTextF))
                    typedNewPassword += ":";
                else if (currentTextF.equals(reNewPasswordTextF))
                    typedReNewPassword += ":";
            
                currentTextF.setText(currentTextF.getText()+"*");
            }
        });
        
        // GridLayout fills row by row, so this order puts 1 2 3 on the top row and 0 . : on the
        // bottom row.
        numberButtonsPanel.add(but_1); numberButtonsPanel.add(but_2);   numberButtonsPanel.add(but_3);
        numberButtonsPanel.add(but_4); numberButtonsPanel.add(but_5);   numberButtonsPanel.add(but_6);
        numberButtonsPanel.add(but_7); numberButtonsPanel.add(but_8);   numberButtonsPanel.add(but_9);
        numberButtonsPanel.add(but_0); numberButtonsPanel.add(but_point); numberButtonsPanel.add(but_semicol);
        add(numberButtonsPanel, BorderLayout.CENTER);
        
        Panel dialogButtonsPanel = new Panel();
        dialogButtonsPanel.setLayout(new GridLayout(1, 3));
        Button clear = new Button("Clear"); clear.setFont(new Font("Arial", Font.PLAIN, 22));
        // Clear empties all three masks and typed strings together so they stay in step. It leaves
        // the current target field and any error message unchanged.
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                oldPasswordTextF.setText("");
                newPasswordTextF.setText("");
                reNewPasswordTextF.setText("");
                
                typedNewPassword = "";
                typedOldPassword = "";
                typedReNewPassword = "";
            }
        });
        Button enter = new Button("Enter"); enter.setFont(new Font("Arial", Font.PLAIN, 22));
        // Enter checks in a fixed order and stops at the first failure, showing that message and
        // leaving the dialog open for correction. Trace: with oldPassword "12", typed old "12",
        // new "34" and retype "35", the first three checks pass and the match check fails, showing
        // the mismatch message.
        enter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inputErrorLabel.setText("");
                // This check runs only when a current password was supplied, and it compares the
                // exact typed string without trimming.
                if (oldPassword!=null && !oldPassword.equals(typedOldPassword)){
                    inputErrorLabel.setText("Old Password is wrong!");
                    return;
                }
                // The blank checks use trim, but the match check and the returned value use the
                // untrimmed strings.
                if (typedNewPassword != null && typedNewPassword.trim().length()==0){
                    inputErrorLabel.setText("Type a New Password!");
                    return;
                }
                if (typedReNewPassword != null && typedReNewPassword.trim().length()==0){
                    inputErrorLabel.setText("Retype the New Password!");
                    return;
                }
                // Both strings are non-blank by this point and must be identical character for
                // character.
                if (!typedNewPassword.equals(typedReNewPassword)){
                    inputErrorLabel.setText("Retyped and New Passwords do not match!");
                    return;
                }
                // Reached only when every check has passed, so okPressed being true means
                // getNewPassord holds a value confirmed by retyping.
                okPressed = true;
                setVisible(false);
                dispose();
            }
        });
        Button cancel = new Button("Cancel"); cancel.setFont(new Font("Arial", Font.PLAIN, 22));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel clears the error text and sets cancelPressed; the typed strings are left
                // as they were.
                inputErrorLabel.setText("");
                cancelPressed = true;
                setVisible(false);
                dispose();
            }
        });
        dialogButtonsPanel.add(clear); dialogButtonsPanel.add(enter);   dialogButtonsPanel.add(cancel);
        add(dialogButtonsPanel, BorderLayout.SOUTH);
    }
    
    /**
     * True after Cancel or after the window was closed.
     */
    public boolean cancelPressed(){
        return cancelPressed;
    }
    
    /**
     * True only after a successful Enter; callers check it before using getNewPassord.
     */
    public boolean okPressed(){
        return okPressed;
    }
    
    /**
     * Returns the typed new password however the dialog ended. After Cancel it may hold a partial,
     * unconfirmed value, and it is an empty string if nothing was typed.
     */
    public String getNewPassord(){
        return typedNewPassword;
    }
}
