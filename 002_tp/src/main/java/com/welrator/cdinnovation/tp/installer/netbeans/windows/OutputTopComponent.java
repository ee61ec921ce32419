package com.welrator.cdinnovation.tp.installer.netbeans.windows;

import com.welrator.eib.RtLog;
import com.welrator.eib.RtLogMsg;
import com.welrator.eib.RtLogSrc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component which displays runtime log output.
 */
@SuppressWarnings("serial")
public final class OutputTopComponent extends TopComponent implements RtLog {

    private static OutputTopComponent instance;
    
	private static final String MODE = "output";
    private static final long serialVersionUID = 1L;
    
	public void open(){
		Mode m = WindowManager.getDefault().findMode(OutputTopComponent.MODE);
        m.dockInto(this);
		super.open();
	}

	public OutputTopComponent(){
        setName(NbBundle.getMessage(OutputTopComponent.class, "CTL_TPOutputTopComponent"));
        setToolTipText(NbBundle.getMessage(OutputTopComponent.class, "HINT_TPOutputTopComponent"));
        setIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/outputList.gif"));
        initComponents();
    }
	
	/**
	 * Messages are dropped while the window is closed. The caret is moved to the end afterwards,
	 * on the event thread, so the view follows new output.
	 */
	public void appendMessage(String s, Color c, boolean bold, boolean italic, boolean underlined) {
		if(isOpened()){
	        SimpleAttributeSet attrs = new SimpleAttributeSet();
	
	        StyleConstants.setForeground(attrs, c);
	        StyleConstants.setBackground(attrs, Color.white);
	        StyleConstants.setItalic(attrs, italic);
	        StyleConstants.setBold(attrs, bold);
	        StyleConstants.setUnderline(attrs, underlined);
	        
	        try {
	            StyledDocument doc = textPane.getStyledDocument();
	            doc.insertString(doc.getLength(), s + "\n", attrs);
	        } catch (BadLocationException ex) {}
	
	        if( SwingUtilities.isEventDispatchThread() ){
	                textPane.setCaretPosition(textPane.getDocument().getLength());
	        } else {
	                SwingUtilities.invokeLater(new Runnable() {
	                        public void run() { textPane.setCaretPosition(textPane.getDocument().getLength()); }
	                });
	        }
	    }
	}

	/**
	 * Clearing is queued onto the event thread; clearQueueNow clears the text immediately on the
	 * caller's thread.
	 */
	public void clearQueue(){
        SwingUtilities.invokeLater(new Runnable() {public void run() { clearQueueNow(); }});
	}
	public void clearQueueNow(){
		textPane.setText("");
	}

    public class LinkController extends MouseAdapter implements MouseMotionListener {

		public void mouseDragged(MouseEvent e) {
		}
		public void mouseMoved(MouseEvent ev) {
		}
		@Override
		public void mouseClicked(MouseEvent e) {
		}
    }
    
    private JTextPane textPane;

    private void initComponents() {
        JScrollPane scrollPane = new JScrollPane();
        textPane = new JTextPane();

        textPane.setEditable(false);
        textPane.setFont(new Font("Courier", 0, 12));
        setLayout(new BorderLayout());
        scrollPane.setViewportView(textPane);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Gets the singleton instance, creating it on first use.
     */
    public static synchronized OutputTopComponent getDefault() {
        if (instance == null) {
            instance = new OutputTopComponent();
        }
        return instance;
    }
    
	public int getPersistenceType() {
		return PERSISTENCE_ALWAYS;
	}

	// Serialization relevant stuff (for when restarting Netbeans)
	protected String preferredID(){
		return "OutputTopComponent";
	}
	
	
	public Object writeReplace(){
		return new ResolvableHelper();
	}
	
	static final class ResolvableHelper implements Serializable{
		private static final long serialVersionUID = 1L;
		public Object readResolve(){
			return OutputTopComponent.getDefault();
		}
	}

	private final class RtLogAppender implements Runnable{
		public void run(){
			Color    c;
			String   lvl;
			String   srcName;
			String   s;
			RtLogMsg msg;
			long t, dt;
			
			// read messages from queue (filled by thread where rtLog..(...) were called
			while(true){
				msg = null;
				// synchronized for access to msgQueue
				synchronized(msgQueue){
					// msgActive is reset under the same lock that rtLog checks, so a message added
					// after this point schedules a new appender run and is not lost.
					if(msgQueue.isEmpty()){
						// queue is empty, stop processing
						msgActive = false;
						return;
					}
					
					msg = msgQueue.removeFirst();
				}
				// extract source-string - perform quick operations on them
				srcName = null;
				if( msg.src instanceof RtLogSrc) srcName = ((RtLogSrc)msg.src).getRtLogSrcName();
				else                             srcName = String.valueOf(msg.src);
				// The source name is cut to 30 characters to match the %-30s column.
				if( srcName.length() > 30 ) srcName = srcName.substring(0, 30);
				// calculate relative time
				t=startTime; if(t<0) t = startTime = msg.time;
				dt = msg.time - t; t = dt;
				
				// set color, bold, italic
				c     = Color.BLACK;
				boolean bold = false;
				boolean italic = false;
				lvl   = "UNKN"; 
				// Levels outside the listed cases print as black, plain text marked UNKN.
				switch(msg.level){
				case -1: c = Color.RED;  bold = true; italic = true; lvl = "ERROR"; break;
				case -2: c = Color.RED;  bold = false; italic = true; lvl = "WARN";  break;
				case -3: c = Color.BLUE; bold = true; italic = true;  lvl = "INFO";  break;
				case 1:  c = Color.RED;  bold = true; lvl = "USR1";  break;
				case 2:  c = Color.RED;  bold = true; lvl = "USR2";  break;
				case 3:  c = Color.BLUE; bold = true; lvl = "USR3";  break;
				case 4:  c = Color.BLUE; bold = false; lvl = "USR4";  break;
				case 5:  c = Color.BLACK; bold = false; lvl = "USR5";  break;
				}
	
				// iterate through (potential) lines in message
				String[] s1 = msg.message.split("\n");
				for(int i = 0; i<s1.length; i++){
	
					if(i==0)
						s = String.format("%7dms | %-5s | %-30s | %s", t, lvl, srcName, s1[0]);
					else if(i == s1.length-1)
						s = String.format("                                                   \\ %s", s1[i]);
					else
						s = String.format("                                                   + %s", s1[i]);
	
					appendMessage(s, c, bold, italic, false);
				}
			}
		}
	}


	/**
	 * startTime -1 means no message has been processed yet.
	 */
	private long startTime = -1;
	private LinkedList<RtLogMsg> msgQueue = new LinkedList<RtLogMsg>();
	private RtLogAppender       msgAppender = new RtLogAppender();
	private boolean msgActive = false;
	
	/**
	 * Append given message to the output window
	 * 
	 * @param level    log level
	 * @param src      message source
	 * @param data     message data
	 * @param message  message description
	 */
	public void rtLog(int level, Object src, Object data, String message) {
		// Level 0 messages are discarded without being queued.
		if( level == 0) return;
		RtLogMsg msg = new RtLogMsg(level, src, data, message);
	
		// add message object to processing queue
		// synchronized to allow access to msgQueue (also used by RtLogAppender)
		synchronized(msgQueue){
			msgQueue.addLast(msg);
			msgQueue.notify();
			// if processing not active, schedule the appender on the event thread
			if(!msgActive){
				msgActive = true;
				SwingUtilities.invokeLater(msgAppender);
			}
		}
	}
	
	/**
	 * Append given message to the output window
	 * 
	 * @param level    log level
	 * @param src      message source
	 * @param message  message description
	 */
	public void rtLog(int level, Object src, String message) {
		rtLog(level, src, null, message);
	}

	/**
	 * Control function; only the clear command (4) is handled.
	 * 
	 * @param command    control command identifier
	 * @param data       associated data object (-pointer)
	 */
	public void rtLogCtrl(int command, Object data) {
		// Any other command has no effect.
		if( command == 4 ) clearQueue();
	}
}
