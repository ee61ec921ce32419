/*
 * Builds and shows a modal AWT prompt: callers add captions, text questions, hidden values, a pick
 * list and buttons, then call inputbox or one of the msgbox variants. displayDialog assembles the
 * Dialog and shows it from a new thread, so those calls return before the user answers. A button
 * press, Enter, Escape and the window's close box all go through actionPerformed. It informs any
 * ActionListener and closes the dialog. When the command equals a button label, it also calls that
 * button's named method on the parent by reflection, passing an XML string of every answer. The
 * Question objects in mvQuestions are shared state, read both for that XML and through getAnswer.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.input;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

public class InputDialog implements Runnable, ActionListener,
        WindowListener, KeyListener, FocusListener {

    /**
     * Receives every action event before the dialog closes, including the close command; set by
     * the constructor when the parent is an ActionListener.
     */
    private ActionListener moListener;
    /**
     * Object whose one-String-argument methods are looked up by name when a button is chosen; null
     * means no callback runs.
     */
    private Object moCallback;
    private Dialog moDialog;
    /**
     * Action command sent for Escape and for the window's close box; no button callback runs
     * unless some button has this same label.
     */
    private String msCloseWindowCommand = "CloseRequested";
    private Frame moFrame;
    /**
     * True when displayDialog had to create its own Frame, which closeDialogAndCallBack then
     * disposes along with the dialog.
     */
    private boolean mbframeNotProvided;
    private Panel moButtonPanel = new Panel();
    private Panel moInputPanel = new Panel();
    private Panel moListPanel = null;
    private Color moColor;
    private Font moFont;
    private Font boldFont;
    private String msTitle;
    /**
     * Counter that gives each enabled text question a distinct name such as textfield0, then
     * textfield1.
     */
    private int miQNbr = 0;
    /**
     * -1 means no explicit position was set, so centerWindow centres the dialog.
     */
    private int mX = -1;
    private int mY = -1;
    private Vector mvQuestions = null;
    private Vector mvButtons = null;
    /**
     * Return values of list items in the order they were added, indexed by List selection index in
     * Question.getAnswer.
     */
    private Vector mvListValues = null;
    /**
     * Label of the button that currently has focus, or empty; Enter presses it ahead of the
     * default button.
     */
    private String msButtonWithFocus = "";
    private String msDefaultButton = "";

    /**
     * Pairs a button label, which is also its action command, with the name of the parent method
     * to call when it is chosen; callbackMethod uses the first entry whose label matches.
     */
    public class ButtonAction {
        private String msLabel;
        private String msCallbackMethod;
        public ButtonAction( String label, String callbackMethod ) {
            msLabel = label;
            msCallbackMethod = callbackMethod;
        }
        public String getLabel() {
            return msLabel;
        }
        public String getCallbackMethod() {
            return msCallbackMethod;
        }
    }

    /**
     * One answer slot: either a live TextField or List read at the moment getAnswer is called, or
     * a fixed value for hidden entries that have no component.
     */
    public class Question {
        String msQuestion = "";
        String msAnswer = "";
        String msKey = "";
        String msName = "";
        boolean mbHidden = false;
        Object theObject = null;

        public Question( String question, String answer, String key, String name, boolean hidden, Object o ) {
            msQuestion = question;
            msAnswer = answer;
            msKey = key;
            msName = name;
            mbHidden = hidden;
            theObject = o;
        }

        public String getQuestion() {
            return msQuestion;
        }

        public String getAnswer() {
            // The answer is refreshed from the component on every call, so it reflects what the
            // user has typed or selected when asked, not when the question was added.
            if ( theObject instanceof TextField ) {
                msAnswer = ((TextField)theObject).getText();
            }
            else if ( theObject instanceof List ) {
                // Joins the return values of all selected rows with colons, e.g. selecting rows 0
                // and 2 whose values are a and c gives "a:c"; no selection gives "".
                String sValue = "";
                int[] iIndexes = ((List)theObject).getSelectedIndexes();
                for ( int i = 0; i < iIndexes.length; i++ ) {
                    int j = iIndexes[i];
                    if ( i > 0 ) {
                        sValue += ":";
                    }
                    sValue += (String)mvListValues.elementAt( j );
                }
                msAnswer = sValue;
            }
            return msAnswer;
        }

        public String getKey() {
            return msKey;
        }

        public String getName() {
            return msName;
        }

        public boolean hidden() {
            return mbHidden;
        }

        public void setAnswer( String answer ) {
            msAnswer = answer;
        }
    }

    /**
     * The parent can play three roles: it is always the callback target, it becomes the owner
     * Frame if it is one, and it becomes the event listener if it implements ActionListener. font
     * must not be null, since its name and size seed the bold variant.
     */
    public InputDialog( Object parent, Color color, Font font, String title ) {
        moCallback = parent;
        if ( parent instanceof Frame ) {
            setFrame( (Frame)parent);
        }
        if ( parent instanceof ActionListener ) {
            setActionListener( (ActionListener)parent);
        }
        moFont = font;
        boldFont = new Font( moFont.getName(), Font.BOLD, moFont.getSize() );
        moColor = color;
        msTitle = title;
        // A single-column grid whose row count addCaption and addQuestion grow as they add
        // components.
        GridLayout gridLayout = new GridLayout( 1, 0 );
        moInputPanel.setLayout( gridLayout );
        moInputPanel.setBackground( moColor );
        // Two rows; the column count is widened per button. The spacer added here is the left
        // padding of the first row.
        gridLayout = new GridLayout( 2, 2, 5, 0 );
        moButtonPanel.setLayout( gridLayout );
        moButtonPanel.setBackground( moColor );
        Label lblSpacer = new Label();
        lblSpacer.setBackground( moColor );
        moButtonPanel.add( lblSpacer );
        mvQuestions = new Vector( 20, 10 );
        mvButtons = new Vector( 10, 10 );
        mvListValues = new Vector( 20, 10 );
    }

    /**
     * The listener sees the event first; then the dialog closes and the matching button callback,
     * if any, runs.
     */
    public void actionPerformed( ActionEvent evt ) {
        if ( moListener != null ) {
            moListener.actionPerformed( evt );
        }
        closeDialogAndCallBack( evt.getActionCommand() );
    }

    public void addButton( String label ) {
        addButton( label, "" );
    }

    /**
     * The label doubles as the action command, so actionPerformed, keyPressed and callbackMethod
     * all identify the button by label. Each button also gets key and focus listeners so Enter and
     * focus tracking work on it.
     */
    public void addButton( String label, String callbackMethod ) {
        Button button = new Button( label );
        button.setActionCommand( label );
        button.addActionListener( this );
        button.addKeyListener( this );
        button.addFocusListener( this );
        GridLayout gridLayout = (GridLayout)moButtonPanel.getLayout();
        // With two rows fixed, GridLayout places cells by row count; this column count is what
        // displayDialog later reads to know how many spacers to append.
        gridLayout.setColumns( gridLayout.getColumns() + 1 );
        moButtonPanel.setLayout(gridLayout);
        moButtonPanel.add(button);
        ButtonAction buttonA = new ButtonAction( label, callbackMethod );
        mvButtons.addElement( buttonA );
    }

    public void addCaption( String caption ) {
        addCaption( caption, false );
    }

    /**
     * The leading space indents the text from the panel edge; the grid gets one more row so the
     * label stacks beneath earlier rows.
     */
    public void addCaption( String caption, boolean bold ) {
        Label lbl = new Label( " " + caption );
        if ( bold ) {
            lbl.setFont( boldFont );
        }
        lbl.setBackground( moColor );
        GridLayout gridLayout = (GridLayout)moInputPanel.getLayout();
        gridLayout.setRows( gridLayout.getRows() + 1 );
        moInputPanel.setLayout( gridLayout );
        moInputPanel.add( lbl );
    }

    /**
     * Stores a value with no visible component so it still appears, under its key, in the answer
     * XML and in getAnswer.
     */
    public void addHidden( String key, String value ) {
        Question Q = new Question( "", value, key, "Hidden", true, null );
        mvQuestions.addElement( Q );
    }

    public void addList( String caption, String key, String XMLItems, int rows ) {
        addList( caption, key, XMLItems, rows, false );
    }

    /**
     * XMLItems holds Item elements, each with a Display text and an optional Value; e.g.
     * <Item><Display>Red</Display><Value>r</Value></Item><Item><Display>Blue</Display></Item>
     * shows Red and Blue and returns r or Blue.
     */
    public void addList( String caption, String key, String XMLItems, int rows, boolean multiple ) {
        addCaption( caption );
        List lst = new List( rows );
        if ( multiple ) {
            lst.setMultipleMode( true );
        }
        MiniXMLParser oParseRow = new MiniXMLParser();
        MiniXMLParser oParseVal = new MiniXMLParser();
        // The row parser walks successive Item elements with its cursor, while the value parser
        // restarts at each row through parseTag. The loop stops at the first Item with empty
        // content or when none remain.
        String sRow = oParseRow.parseTag( XMLItems, "Item" );
        while( sRow.length() > 0 ) {
            String sDisplay = oParseVal.parseTag( sRow, "Display" );
            lst.add( sDisplay );
            String sValue = oParseVal.parseTag( sRow, "Value" );
            if ( sValue.length() > 0 ) {
                mvListValues.addElement( sValue );
            } else {
                mvListValues.addElement( sDisplay );
            }
            sRow = oParseRow.parseNextTag( XMLItems, "Item" );
        }
        // Each call builds a new panel, so displayDialog places only the most recently added list
        // in the Center area.
        moListPanel = new Panel();
        moListPanel.setLayout( new GridLayout( 1, 1 ) );
        moListPanel.setBackground( moColor );
        moListPanel.add( lst );

        Question Q = new Question( caption, "", key, "list", false, lst );
        mvQuestions.addElement( Q );

        // A single-item list is left unselected, so its answer stays empty until the user picks
        // it.
        if ( lst.getItemCount() > 1 ) {
            lst.select(0);
        }
    }

    /**
     * Each label gets REMAINDER width so it takes its own row, with blank labels padding above and
     * below. For "a\nb" the rows are blank, a, b, blank. A trailing newline adds no empty row,
     * because the loop ends when nothing is left.
     */
    private void addMultilineString( String message, final Container container ) {
        GridBagConstraints constraints = getDefaultConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets( 0,0,0,0);
        GridBagLayout gbLayout = (GridBagLayout)container.getLayout();

        Label labelBefore = new Label();
        labelBefore.setBackground( moColor );
        gbLayout.setConstraints( labelBefore, constraints );
        container.add( labelBefore );

        // setConstraints stores a copy, so switching to CENTER here affects only the text lines
        // and the closing spacer, not the opening one.
        constraints.anchor=GridBagConstraints.CENTER;
        while ( message.length() > 0 ) {
            int newLineIndex = message.indexOf( '\n' );
            String line;
            if ( newLineIndex >= 0 ) {
                line = message.substring(0, newLineIndex);
                message = message.substring(newLineIndex + 1 );
            } else {
                line = message;
                message = "";
            }
            Label label = new Label( line );
            label.setBackground( moColor );
            gbLayout.setConstraints(label, constraints);
            container.add( label );
        }

        Label labelAfter = new Label();
        labelAfter.setBackground( moColor );
        gbLayout.setConstraints( labelAfter, constraints );
        container.add( labelAfter );
    }

    public void addQuestion( String question ) {
        addQuestion( question, question, "", true, false, null );
    }

    public void addQuestion( String question, String key ) {
        addQuestion( question, key, "", true, false, null );
    }

    public void addQuestion( String question, String key, String defaultAnswer ) {
        addQuestion( question, key, defaultAnswer, true, false, null );
    }

    public void addQuestion( String question, String key, String defaultAnswer, boolean enabled, boolean password ) {
        addQuestion( question, key, defaultAnswer, enabled, password, null );
    }

    /**
     * restricted lists characters the field refuses; it travels as the TextField's component name,
     * which keyTyped reads back. A disabled question shows its default as a plain label and
     * records the value through addHidden instead.
     */
    public void addQuestion( String question, String key, String defaultAnswer, boolean enabled, boolean password, String restricted ) {
        Label lblAnswer;
        Label lbl = new Label( " " + question );
        lblAnswer = new Label( " " + defaultAnswer );
        lbl.setBackground( moColor );
        TextField txt = new TextField( defaultAnswer, 50 );
        if ( enabled ) {
            Question Q = new Question( question, defaultAnswer, key, "textfield" + Integer.toString( miQNbr++ ), false, txt );
            mvQuestions.addElement( Q );
            txt.setBackground(Color.white);
            txt.addKeyListener( this );
            txt.setName( restricted );
            if ( password ) {
                txt.setEchoChar('*');
            }
        } else {
            lblAnswer.setBackground( moColor );
            addHidden( key, defaultAnswer );
        }
        GridLayout gridLayout = (GridLayout)moInputPanel.getLayout();
        // Rows grow at least as fast as components, so everything stays in one column. The first
        // question takes the grid from 1 to 2 rows for 2 components, and the next from 2 to 4 rows
        // for 4 components.
        if ( gridLayout.getRows() == 1 ) {
            gridLayout.setRows( gridLayout.getRows() + 1 );
        } else {
            gridLayout.setRows( gridLayout.getRows() + 2 );
        }
        moInputPanel.setLayout( gridLayout );
        moInputPanel.add( lbl );
        if ( enabled ) {
            moInputPanel.add( txt );
        } else {
            moInputPanel.add( lblAnswer );
        }
    }

    /**
     * Finds the first button with this label and calls the parent's method of that name taking one
     * String, passing the answer XML. Any exception from the lookup or the call is discarded, and
     * a label with no matching button calls nothing.
     */
    private void callbackMethod( String buttonLabel ) {
        Enumeration iter = mvButtons.elements();
        while ( iter.hasMoreElements() ) {
            ButtonAction buttonA = (ButtonAction)iter.nextElement();
            if ( buttonA.getLabel().compareTo( buttonLabel ) == 0 ) {
                try {
                    Class[] argumentTypes = {String.class};
                    Object[] argumentValue = {constructAnswerXML( buttonLabel )};
                    Method method = moCallback.getClass().getMethod( buttonA.getCallbackMethod(), argumentTypes );
                    method.invoke( moCallback, argumentValue );
                } catch (Exception e) {
                }
                return;
            }
        }
    }

    /**
     * Shrinks the window to fit the screen first, so centring never yields negative coordinates;
     * e.g. a 200x100 dialog on a 1024x768 screen lands at 412, 334.
     */
    private void centerWindow( Window win ) {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        if ( screenDim.width < win.getSize().width ) {
            win.setSize( screenDim.width, win.getSize().height );
        }
        if ( screenDim.height < win.getSize().height ) {
            win.setSize( win.getSize().width, screenDim.height );
        }
        // an explicit location set through setLocation wins over centering
        if ( mX >= 0 ) {
            win.setLocation( mX, mY );
        } else {
            int x = (screenDim.width - win.getSize().width) / 2;
            int y = (screenDim.height - win.getSize().height) / 2;
            win.setLocation( x, y );
        }
    }

    /**
     * Hides and disposes before the callback, so the callback runs with the dialog already gone; a
     * Frame created by displayDialog is disposed too.
     */
    private void closeDialogAndCallBack( String clickedButton ) {
        moDialog.setVisible( false );
        moDialog.dispose();
        if ( mbframeNotProvided ) {
            moFrame.dispose();
        }
        if ( moCallback != null ) {
            callbackMethod( clickedButton );
        }
    }

    /**
     * Writes each question's answer in the order added, hidden ones included, as an element named
     * by its key, after passing it through StringCleanup.Cleanup. The button label follows, giving
     * <Answer><key>…</key>…<Button>label</Button></Answer>.
     */
    private String constructAnswerXML( String buttonLabel ) {
        StringCleanup oStringCleanup = new StringCleanup();
        String sXML = "<Answer>";
        Enumeration iter = mvQuestions.elements();
        while ( iter.hasMoreElements() ) {
            Question Q = (Question)iter.nextElement();
            sXML += "<" + Q.getKey() + ">" + oStringCleanup.Cleanup( Q.getAnswer(), false ) + "</" + Q.getKey() + ">";
        }
        sXML += "<Button>" + buttonLabel + "</Button>";
        sXML += "</Answer>";
        return sXML;
    }

    private Panel createMultiLinePanel( String message ) {
        Panel mainPanel = new Panel();
        mainPanel.setBackground( moColor );
        GridBagLayout gbLayout = new GridBagLayout();
        mainPanel.setLayout( gbLayout );
        addMultilineString( message, mainPanel );
        return mainPanel;
    }

    /**
     * Creates the Dialog, fills the button panel with spacers and chooses the centre content.
     * Without a supplied Frame, a new one is made as owner.
     */
    private void displayDialog( String message, boolean inputbox ) {
        if ( moFrame == null ) {
            moFrame = new Frame();
            mbframeNotProvided = true;
        } else {
            mbframeNotProvided = false;
        }
        moDialog = new Dialog( moFrame, true );
        moDialog.addWindowListener( this );
        moDialog.addKeyListener( this );
        moDialog.setTitle( msTitle );
        moDialog.setLayout( new BorderLayout( 5, 5 ) );
        moDialog.setBackground( moColor );
        moDialog.setFont( moFont );
        // Pads the button grid so n buttons become two full rows of n+2 cells: one spacer from the
        // constructor, n buttons, this spacer and n+2 more. With one button the columns are 3,
        // giving 6 cells, with the button centred in the top row above a blank row.
        Label lblSpacer = new Label();
        lblSpacer.setBackground( moColor );
        moButtonPanel.add( lblSpacer );
        GridLayout buttonPanelLayout = (GridLayout)moButtonPanel.getLayout();
        int i = buttonPanelLayout.getColumns();
        while ( i-- > 0 ) {
            lblSpacer = new Label();
            lblSpacer.setBackground( moColor );
            moButtonPanel.add( lblSpacer );
        }
        if ( inputbox ) {
            // With a list, the text inputs go above and the list fills the centre; otherwise a
            // blank caption pads the bottom of the input panel.
            if ( moListPanel != null ) {
                moDialog.add( "North", moInputPanel );
                moDialog.add( "Center", moListPanel );
            } else {
                addCaption( "" );
                moDialog.add( "Center", moInputPanel );
            }
        } else {
            Panel messagePanel = createMultiLinePanel( " " + message );
            messagePanel.setBackground( moColor );
            moDialog.add( "Center", messagePanel );
        }
        moDialog.add( "South", moButtonPanel );
        // Minimum size and position are applied after pack, since pack sets the size they adjust.
        moDialog.pack();
        moDialog.setBackground( moColor );
        enforceMinimumSize( moDialog, 200, 100 );
        centerWindow( moDialog );
        // A modal Dialog blocks in setVisible until it is closed, so showing it on its own thread
        // lets inputbox and msgbox return at once; answers arrive through the listener and
        // callback.
        Thread thread = new Thread( this );
        thread.start();
    }

    private void enforceMinimumSize( Component comp, int minWidth, int minHeight ) {
        if ( comp.getSize().width < minWidth ) {
            comp.setSize( minWidth, comp.getSize().height);
        }
        if ( comp.getSize().height < minHeight) {
            comp.setSize( comp.getSize().width, minHeight );
        }
    }

    private void fireCloseRequested() {
        ActionEvent event = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, msCloseWindowCommand );
        actionPerformed( event );
    }

    /**
     * Only buttons register this listener, so the component is a Button here.
     */
    public void focusGained( FocusEvent e ) {
        msButtonWithFocus = ((Button)e.getComponent()).getLabel();
    }

    public void focusLost( FocusEvent e ) {
        msButtonWithFocus = "";
    }

    /**
     * Returns the first question whose key matches exactly, read live from its component; an
     * unknown key yields "".
     */
    public String getAnswer( String key ) {
        Enumeration iter = mvQuestions.elements();
        while ( iter.hasMoreElements() ) {
            Question Q = (Question)iter.nextElement();
            if ( Q.getKey().compareTo( key ) == 0 ) {
                return Q.getAnswer();
            }
        }
        return "";
    }

    private GridBagConstraints getDefaultConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx         = 1;
        constraints.weighty         = 1;
        constraints.gridheight      = 1;
        constraints.insets          = new Insets( 4, 4, 4, 4);
        constraints.fill            = GridBagConstraints.NONE;
        constraints.anchor          = GridBagConstraints.WEST;
        return constraints;
    }

    public void inputbox() {
        displayDialog( "", true );
    }

    /**
     * Escape sends the close command. Enter presses the focused button, or else the default
     * button, and does nothing when neither is set.
     */
    public void keyPressed( KeyEvent evt ) {
        if ( evt.getKeyCode() == KeyEvent.VK_ESCAPE ) {
            fireCloseRequested();
        } else if ( evt.getKeyCode() == KeyEvent.VK_ENTER ) {
            if ( msButtonWithFocus.length() > 0 ) {
                actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, msButtonWithFocus ) );
            } else if ( msDefaultButton.length() > 0 ) {
                actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, msDefaultButton ) );
            }
        }
    }

    public void keyReleased( KeyEvent evt ) {
    }

    /**
     * Blocks characters listed in the field's restricted string. The event is consumed, a trailing
     * copy of the character is trimmed, and a separate ERROR message box opens at this dialog's
     * stored position, or centred when none was set. Fields without a restricted string are left
     * alone.
     */
    public void keyTyped( KeyEvent evt ) {
        Object source = evt.getSource();
        if ( ! (source instanceof TextField ) ) {
            return;
        }
        TextField tf = (TextField)source;
        String restricted = tf.getName();
        if ( restricted == null ) {
            return;
        }
        String typed = String.valueOf( evt.getKeyChar() );
        if ( restricted.indexOf( typed ) > -1 ) {
            String tfText = tf.getText();
            if ( tfText != null ) {
                if ( tfText.endsWith( typed ) ) {
                    tfText = tfText.substring( 0, tfText.length() - 1 );
                    tf.setText( tfText );
                    tf.setCaretPosition( tf.getText().length() );
                }
            }
            evt.consume();
            InputDialog iDialog = new InputDialog( null, moColor, moFont, "ERROR" );
            iDialog.setLocation( mX, mY );
            iDialog.msgboxOK( "Cannot use the characters " + restricted + " in this field." );
        }
    }

    public void msgbox( String message ) {
        displayDialog( message, false );
    }

    /**
     * Making OK the default lets Enter close the box even when no button has focus.
     */
    public void msgboxOK( String message ) {
        addButton( "OK", "" );
        msDefaultButton = "OK";
        msgbox( message );
    }

    /**
     * No default button is set, so Enter acts only when Yes or No has focus.
     */
    public void msgboxYesNo( String message ) {
        addButton( "Yes", "" );
        addButton( "No", "" );
        msgbox( message );
    }

    /**
     * Blocks on this thread while the modal dialog is open.
     */
    public void run() {
        moDialog.setVisible( true );
    }

    public void setActionListener( ActionListener listener ) {
        moListener = listener;
    }

    public void setCloseWindowCommand( String command ) {
        msCloseWindowCommand = command;
    }

    public void setDefaultButton( String label ) {
        msDefaultButton = label;
    }

    public void setFrame( Frame frame ) {
        moFrame = frame;
    }

    /**
     * Applies to the next display; an x below 0 falls back to centring.
     */
    public void setLocation( int x, int y ) {
        mX = x;
        mY = y;
    }

    public void setTitle( String title ) {
        msTitle = title;
    }

    public void windowActivated( WindowEvent evt ) {
    }

    public void windowClosed( WindowEvent evt ) {
    }

    /**
     * Closing the window is treated like Escape.
     */
    public void windowClosing( WindowEvent evt ) {
        fireCloseRequested();
    }

    public void windowDeactivated( WindowEvent evt ) {
    }

    public void windowDeiconified( WindowEvent evt ) {
    }

    public void windowIconified( WindowEvent evt ) {
    }

    public void windowOpened( WindowEvent evt ) {
    }

}
