package com.welrator.cdinnovation.tp.installer.netbeans.util.swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that refuses input its subclass does not allow: typed or pasted text is taken only
 * when each of its characters passes isValidCharacter and the resulting text passes
 * isValidString. Deleting is always allowed. postProcessing runs when the field loses focus for
 * good.
 */
public abstract class SmartTextField extends JTextField {

    public SmartTextField(String text, int columns) {
        super(text, columns);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
                // Inserts go through replace with nothing removed, so both obey the same checks.
                replace(fb, offset, 0, string, attr);
            }

            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                String insert = text == null ? "" : text;
                // A single refused character rejects the whole typed or pasted text.
                for (int i = 0; i < insert.length(); i++) {
                    if (!isValidCharacter(insert.charAt(i))) {
                        getToolkit().beep();
                        // The document is left as it was.
                        return;
                    }
                }
                String current = fb.getDocument().getText(0, fb.getDocument().getLength());
                // The text as it would stand after the change, tested as a whole.
                String result = current.substring(0, offset) + insert + current.substring(offset + length);
                // Pure deletions skip this test, so a field can always be emptied, even to a text
                // isValidString would refuse.
                if (insert.length() > 0 && !isValidString(result)) {
                    getToolkit().beep();
                    return;
                }
                fb.replace(offset, length, insert, attrs);
            }
        });
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // A temporary focus loss, for example to another window, does not run
                // postProcessing.
                if (!e.isTemporary()) {
                    postProcessing();
                }
            }
        });
    }

    protected abstract boolean isValidCharacter(char aChar);

    protected abstract boolean isValidString(String aString);

    protected abstract void postProcessing();
}
