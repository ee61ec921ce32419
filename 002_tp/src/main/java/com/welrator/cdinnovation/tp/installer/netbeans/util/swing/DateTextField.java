/*
 * Edits a date as fixed-layout MM/dd/yyyy text, or as a bare four-digit year when defaultType is
 * YEAR. The constructors, setDate and setDefaultType format text through createDateString, while
 * the public setText first parses its argument and falls back to today. processKeyEvent overwrites
 * one character at a time, so the text never changes length and the slashes stay in place. On a
 * lasting focus loss, getDate re-reads the text; a NumberFormatException there brings a warning
 * dialog and a reset to a fixed default. defaultType governs formatting, parsing, erase characters
 * and reset text alike.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class DateTextField extends JTextField {

	/**
	 * Modes for setDefaultType. CURRENT_DATE shows today. BLANKS and UNDERSCORES show an empty
	 * template whose erased cells become spaces or underscores. YEAR keeps only a four-digit year.
	 */
	public static final int CURRENT_DATE = 0;
    public static final int BLANKS = 1;
    public static final int UNDERSCORES = 2;
    public static final int YEAR = 3;
    
    /**
     * Compared against e.getKeyChar() in processKeyEvent; the names tie 22 and 24 to paste and
     * cut.
     */
    private static final int BACKSPACE = 8;
    private static final int DELETE = 127;
    private static final int PASTE = 22;
    private static final int CUT = 24;
    
    private int defaultType = CURRENT_DATE;
    /**
     * Set while the warning dialog is showing, so a focus loss during it does not start a second
     * validation and dialog.
     */
    private boolean warningMessageActive = false;
    
    public DateTextField() {
        // The placeholder date is overwritten at once with today's date; Calendar months are
        // 0-based, hence the +1.
        this(1, 1, 1999, 0);
        Calendar rightNow = Calendar.getInstance();
        super.setText(createDateString(rightNow.get(rightNow.MONTH) + 1, rightNow.get(rightNow.DATE), rightNow.get(rightNow.YEAR)));
    }
    
    private String createDateString(int month, int date, int year) {
        String dateString = "";
        
        // Out-of-range parts give a fixed default instead. For example, month 3, date 7, year 42
        // gives 03/07/0042, or 0042 alone in YEAR mode.
        if (isValidDate(month, date, year)) {
            if (defaultType != YEAR) {
                if (month < 10)
                    dateString = "0";
                dateString += String.valueOf(month);
                dateString += "/";
                if (date < 10) 
                    dateString += "0";
                dateString += String.valueOf(date);
                dateString += "/";
            }
            if (year < 1000) {
                dateString += "0";
                if (year < 100) {
                    dateString += "0";
                    if (year < 10) {
                        dateString += "0";
                    }
                }
            }
            dateString += String.valueOf(year);
        } else {
            if (defaultType == YEAR) {
                dateString = "1999";
            } else {
                dateString = "01/01/1999";
            }
        }
        
        return dateString;
            
    }
    
    /**
     * Only ranges are checked here, so a day of 31 passes for any month; getDate checks days per
     * month.
     */
    private boolean isValidDate(int month, int date, int year) {
        if (month < 1 ||
        month > 12)
            return false;
        if (date < 1 ||
        date > 31) 
            return false;
        if (year < 0 ||
        year > 9999)
            return false;

        return true;
    }
    
        
    
    public DateTextField(int columns) {
        this(1,1,1998, columns);
        Calendar rightNow = Calendar.getInstance();
        super.setText(createDateString(rightNow.get(rightNow.MONTH) + 1, rightNow.get(rightNow.DATE), rightNow.get(rightNow.YEAR)));
    }
    
    public DateTextField(int month, int date, int year) {
        this(month, date, year, 0);
    }
    
    public DateTextField(int month, int date, int year, int columns) {
        super("", columns);
        super.setText(createDateString(month, date, year));
        
        addFocusListener (new FocusAdapter () {
            public void focusLost (FocusEvent e) {
                // Temporary losses, such as switching to another window, skip validation.
                if (!e.isTemporary()) { 
                    validateDateString(e);                
                }
            }
        } 
        );        
    }
    
    private void validateDateString(FocusEvent e) {
        if (!warningMessageActive) {
            try {
                getDate();
            } catch (NumberFormatException nfe) {
                System.out.println("Invalid Date String!!!");
                // showMessageDialog is modal, so the flag stays set until the user closes the
                // dialog; the text is then reset to the mode's default.
                warningMessageActive = true;
                JOptionPane.showMessageDialog(this, "Invald Date: " + getText(), "Warning", JOptionPane.WARNING_MESSAGE);
                warningMessageActive = false;
                if (defaultType == YEAR) {
                    super.setText("1999");
                } else {
                    super.setText("01/01/1999");
                }
                
            }
        }
    }
    
    public Date getDate() throws NumberFormatException {
        Calendar aCalendar = Calendar.getInstance();
        int year = 1980;
        int month = aCalendar.JANUARY;
        int date = 1;
        NumberFormatException nfException;
        
        // 1-based month numbers, as typed in the field
        int tempArray[] = {1, 3, 5, 7, 8, 10, 12};
        Vector monthsWith31Days = new Vector(7);
        for (int i = 0; i < tempArray.length; i++) {
            monthsWith31Days.addElement(new Integer(tempArray[i]));
        }
        aCalendar.set(year, month, date, 12, 0, 0);
       
        
        try {
            String dateString = getText();
            nfException = new NumberFormatException(new String("Invalid Date String: " + dateString));
            
            // YEAR mode parses the whole text as one integer and returns 1 January of that year at
            // noon; for example, 2020 gives 1 January 2020.
            if (defaultType == YEAR) {
                year = Integer.parseInt(dateString);
                aCalendar.set(year, aCalendar.JANUARY, 1, 12, 0, 0);
                return aCalendar.getTime();
            }
            
            // Fixed slices: characters 0-1 are the month, 3-4 the day and 6 onward the year, each
            // trimmed. Blank cells leave an empty string, which makes parseInt throw. Text shorter
            // than six characters throws IndexOutOfBoundsException, which is rethrown below as
            // NumberFormatException.
            month = Integer.parseInt(dateString.substring(0,2).trim());
            date = Integer.parseInt(dateString.substring(3,5).trim());
            year = Integer.parseInt(dateString.substring(6).trim());
            
            if (month < 1 || month > 12) {                
                throw nfException;
            }
            if (date < 1 || date > 31) {
                throw nfException;
            }
            // Day 31 is refused for months not in the list (for example 04/31), and day 30 is
            // refused in February.
            if (date == 31 && !monthsWith31Days.contains(new Integer(month))) {
                throw nfException;
            }
            if (date == 30 && month == 2) {
                throw nfException;
            }
            // Leap rule: 29 February needs a year divisible by 4, and a century year must also
            // divide by 400. So 2024 and 2000 pass, while 1900 fails.
            if (date == 29 && month == 2) {
                if (year%100 == 0) {
                    if (year%400 != 0){
                        throw nfException;
                    }
                    
                } else if (year%4 != 0) {
                    throw nfException;
                }
            }
            
        } catch (IndexOutOfBoundsException ioobe) {
            // Both catches turn every failure, including the checks above, into a
            // NumberFormatException carrying the current text; validateDateString relies on that.
            nfException = new NumberFormatException(new String("Invalid Date String: " + getText()));
            throw nfException;
        } catch (NumberFormatException nfe) {
            nfException = new NumberFormatException(new String("Invalid Date String: " + getText()));
            throw nfException;
        }
        
        // Subtract 1 because the Calendar uses constants to represent the
        // months of the year (ie. Calendar.JANUARY = 0)
        aCalendar.set(year, month-1, date, 12, 0, 0);
        return aCalendar.getTime();
    }
    
    public int getDefaultType() {
        return defaultType;
    }
    
    public void processKeyEvent (KeyEvent e) {
        String currentString = "";
        String testString = "";
        char newChar = e.getKeyChar();
        int currentLength = 0;
        int currentCaretPosition = 0;
        int selectionStart = 0;
        int selectionEnd = 0;
       
        int modifierPosition = 0;
        int modifierDirection = 1;
        boolean backspace = false;
        boolean delete = false;
        boolean paste = false;
        boolean cut = false;
        boolean keyPressed = false;
            
        backspace = (newChar == BACKSPACE);
        delete = (newChar == DELETE);
        paste = (newChar == PASTE); 
        cut = (newChar == CUT); 
        keyPressed = (e.paramString().startsWith("KEY_PRESSED"));
        
        // Key code 0 marks KEY_TYPED events; backspace, delete, paste and cut characters are
        // handled from any event type.
        if (e.getKeyCode() == 0 || backspace || delete || paste || cut) {
            // The local isValidCharacter allows only space, digits and control characters, so
            // letters and punctuation, slash included, are consumed and dropped.
            if (isValidCharacter(newChar)) {
                if (isPrintableCharacter(newChar) || backspace || delete) {
                    if ((backspace || delete) && !keyPressed) {
                        // allow processing only on keypressed event to prevent
                        // erasure of text
                    } else {
                        currentString = getText();
                        currentLength = currentString.length();
                    
                        char tempText[] = new char[currentLength];
                        currentCaretPosition = getCaretPosition();
                        selectionStart = getSelectionStart();
                        selectionEnd = getSelectionEnd();
                        // A selection collapses to its start, so typing overwrites one character
                        // there instead of replacing the selected range.
                        if (selectionStart != selectionEnd) {
                            selectionEnd = selectionStart;
                            setSelectionEnd(selectionEnd);
                            currentCaretPosition = selectionStart;
                            setCaretPosition(currentCaretPosition);
                        }
                    
                        // These cases leave the text alone and keep its length fixed: caret past
                        // the end, backspace at the start, or typing or delete at the end.
                        if (currentCaretPosition > currentLength) {
                            //no-op
                        } else if (currentCaretPosition == 0 && backspace) {
                            //no-op
                        } else if (currentCaretPosition == currentLength && !backspace) {
                            //no-op
                        } else {
                        
                            // Backspace targets the character before the caret; other keys target
                            // the one at it.
                            modifierPosition = currentCaretPosition;
                            if (backspace) {
                                modifierDirection = -1;
                                modifierPosition += modifierDirection;
                            }
                        
                        
                            char modifierCharacter;
                            // Erased cells become underscores in UNDERSCORES mode, spaces in the
                            // other date modes and '0' in YEAR mode.
                            if (!(defaultType == YEAR)) {
                                if (delete || backspace) {
                                    if (defaultType == UNDERSCORES) {
                                        modifierCharacter = '_';
                                    } else {
                                        modifierCharacter = ' ';
                                    }
                                } else {
                                    modifierCharacter = newChar;
                                }
                            } else {
                                if (delete || backspace) {
                                    modifierCharacter = '0';
                                } else {
                                    modifierCharacter = newChar;
                                }
                            }
                    
                            // A slash is stepped over in the edit direction. For example, typing
                            // at caret 2 of 03/07/1999 writes index 3, and backspace at caret 3
                            // moves from index 2 to 1.
                            if (currentString.charAt(modifierPosition) == '/') 
                                modifierPosition += modifierDirection;
                            // Copying every other character keeps the length unchanged; for
                            // example, typing 1 at caret 0 of 03/07/1999 gives 13/07/1999 with the
                            // caret at 1.
                            for (int i = 0; i < currentLength; i++) {
                                if (i == modifierPosition) {
                                    tempText[i] = modifierCharacter;
                                } else {
                                    tempText[i] = currentString.charAt(i);
                                }
                            }
                
                            testString = new String(tempText);
                            if (isValidString(testString)) {
                                super.setText(testString);
                                // After backspace the caret rests on the erased cell; otherwise it
                                // moves past the written one.
                                if (backspace) {
                                    setCaretPosition(modifierPosition);
                                } else {
                                    setCaretPosition(modifierPosition + 1);
                                }
                            }                        
                        }
                    } 
                    // Consuming the event keeps Swing's own key bindings from also inserting or
                    // deleting, while super.processKeyEvent still lets key listeners see it.
                    e.consume();
                } else {
                    // Paste and cut are swallowed so the clipboard cannot change the layout; other
                    // control characters go on to the default handling.
                    if (cut || paste) 
                        e.consume();
                }
            } else {
                e.consume();
            }
        } 
        super.processKeyEvent(e);
    }
    
    
    private boolean isValidCharacter(char aChar) {
        if ((aChar >= 33 && aChar <= 47) || (aChar >= 58 && aChar <= 126)) {
            return false;
        }
        
        return true;
    }
    
    private boolean isPrintableCharacter(char inputChar) {
        if (inputChar < 32 || inputChar > 126)
            return false;
        return true;
    }
    
    
    private boolean isValidString(String aString) {
        return true;
    }

    
    /**
     * Templates are written with super.setText, because this class's setText would fail to parse
     * them and put today's date in instead.
     */
    public void setDefaultType(int newDefaultType) {
        if (newDefaultType == BLANKS) {
            defaultType = BLANKS;
            super.setText("  /  /    ");
        } else if (newDefaultType == UNDERSCORES) {
            defaultType = UNDERSCORES;
            super.setText("__/__/____");
        } else if (newDefaultType == YEAR) {
            defaultType = YEAR;
            super.setText("0000");
        } else {
            // Any unrecognised value selects CURRENT_DATE.
            defaultType = CURRENT_DATE;
            Calendar rightNow = Calendar.getInstance();
            super.setText(createDateString(rightNow.get(rightNow.MONTH) + 1, rightNow.get(rightNow.DATE), rightNow.get(rightNow.YEAR)));
        }
    }
    
    /**
     * parse with a ParsePosition returns null instead of throwing, and it needs only a leading
     * match, so trailing text is ignored. A null or unparsable string gives today's date, and
     * setDate rewrites the result in canonical form.
     */
    public void setText(String aString) {
        ParsePosition position;
        SimpleDateFormat yearFormatter;
        SimpleDateFormat fullDateFormatter;
        
        Date testDate = null;
        if (aString != null) {
            position = new ParsePosition(0);
            if (defaultType == YEAR) {
                yearFormatter = new SimpleDateFormat("yyyy");
                testDate = yearFormatter.parse(aString, position);
            } else {
                fullDateFormatter = new SimpleDateFormat("MM/dd/yyyy");
                testDate = fullDateFormatter.parse(aString, position);
            }
        }
        if (testDate == null) {
            Calendar aCalendar = Calendar.getInstance();
            testDate = aCalendar.getTime();
        }
        setDate(testDate);
    }
    
    public void setText(Date aDate) {
        setDate(aDate);
    }
    
    /**
     * Formats through createDateString, which keeps only the year in YEAR mode.
     */
    public void setDate(Date aDate) {
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTime(aDate);
        super.setText(createDateString(aCalendar.get(aCalendar.MONTH) + 1, aCalendar.get(aCalendar.DATE), aCalendar.get(aCalendar.YEAR)));
    }

}
