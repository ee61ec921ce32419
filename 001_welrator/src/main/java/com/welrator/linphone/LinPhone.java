/*
 * Runs a single linphonec console process as a SIP audio/video phone and drives it from a dial
 * dialog, a console command and listener callbacks. The inner service class writes a config from
 * the SIP settings, launches the process and reads each output line. Regular expressions turn
 * those lines into the onIncomingCall, onDialing, onConnect, onDisconnect, onBusy and
 * onDtmfReceived handlers. Those handlers hold the call state, update the dialog, send follow-up
 * commands back to the process and notify the registered listeners. Public calls such as dial,
 * answer and terminate only send text commands, so the state changes only once the process prints
 * its answer.
 */
package com.welrator.linphone;

import com.welrator.console.Command;
import com.welrator.console.ConsoleShell;
import com.welrator.console.ParamDef;
import com.welrator.console.Shell;
import com.welrator.embed.gui.Setup;
import com.welrator.exservice.ExService;
import com.welrator.ttplay.TtPlay;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LinPhone {

    protected static Logger log = Logger.getLogger(LinPhone.class);

    public static final String LINPHONE_EXE = "/usr/bin/linphonec";

    /**
     * Each pattern is tried with find(), so it may match anywhere in an output line, and group 1
     * is what the handlers receive; for "<sip:100@host> is contacting you." group 1 is
     * "sip:100@host".
     */
    private static final Pattern PAT_INCOMING_CALL = Pattern.compile("<(.*)> is contacting you\\.");
    private static final Pattern PAT_DIALING = Pattern.compile("Contacting (.*)");
    private static final Pattern PAT_CONNECTED = Pattern.compile("(Connected\\.)");
    private static final Pattern PAT_TERMINATED = Pattern.compile("(Call terminated\\.)");
    private static final Pattern PAT_TERMINATED2 = Pattern.compile("(Call ended)");
    private static final Pattern PAT_TERMINATED3 = Pattern.compile("(Call declined\\.)");
    private static final Pattern PAT_TERMINATED4 = Pattern.compile("(No active call\\.)");
    private static final Pattern PAT_BUSY = Pattern.compile("(User is busy\\.)");
    private static final Pattern PAT_DIAL_ERR = Pattern.compile("(Could not resolve this number\\.)");
    private static final Pattern PAT_AUTH_FAIL = Pattern.compile("(Authentication fail on .*)");
    private static final Pattern PAT_REG_FAIL = Pattern.compile("(Registration on .* failed)");
    private static final Pattern PAT_REG_OK = Pattern.compile("(Registration on .* successful)");
    /**
     * Captures exactly one character after the prefix, so "Receiving tone 5" yields "5".
     */
    private static final Pattern PAT_DTMF_RECEIVED = Pattern.compile("Receiving tone (.)");

    /**
     * The running linphonec wrapper; it is created after the dialog in the constructor, but the
     * dialog callbacks that use it only run on later window and button events.
     */
    protected LinPhoneService linphone = null;

    protected LinPhoneDialogIface dialog = null;

    protected boolean autoAnswer = false;

    protected boolean showOnDial = true;
    protected boolean showOnRing = true;
    protected boolean showOnConnect = true;

    protected boolean hideOnTerminate = false;

    protected boolean capture = true;
    protected boolean preview = true;
    protected boolean selfview = false;

    protected boolean debug = false;

    /**
     * Call states kept in state; getState returns -1 instead of any of these while the process is
     * not running.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RINGING = 1;
    public static final int STATE_DIALING = 2;
    public static final int STATE_CONNECTED = 3;

    protected int state = STATE_IDLE;
    /**
     * Remote party from the last incoming or dialed call, shown in the status line and passed to
     * listeners on connect.
     */
    protected String lastNumber = null;

    /**
     * Shared between the dialog thread and the output thread, so every read and change goes
     * through a synchronized method on this instance.
     */
    protected List<LinPhoneListener> listeners = new LinkedList<LinPhoneListener>();

    /**
     * Private so getInstance is the only way to build the phone; it wires the dialog, creates the
     * service with autorestart on and registers a shutdown hook that runs stop().
     */
    private LinPhone() {
        log.setLevel(Level.ALL);

        // Create Dialog
        dialog = new LinPhoneDialDialog(null);
        dialog.setLinPhoneListener( new LinPhoneDialogListener() {
            @Override
            public void actionPerformed(int command, ActionEvent ev) {
                // Maps dialog action codes: 1 is the control button, 2 the delete button, the
                // digit, '#' and '*' characters are keypad presses, and 6 to 10 are the five user
                // buttons reported to listeners.
                switch (command) {
                    case 1:
                        onButtonCtrl();
                        break;
                    case 2:
                        onButtonDel();
                        break;
                    // DTMF button actions carry their key character
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                    case '#':
                    case '*':
                        onButtonDtmf((char)command);
                        break;
                    case 6:
                        reportOnButton1();
                        break;
                    case 7:
                        reportOnButton2();
                        break;
                    case 8:
                        reportOnButton3();
                        break;
                    case 9:
                        reportOnButton4();
                        break;
                    case 10:
                        reportOnButton5();
                        break;
                }
            }

            @Override
            public void windowOpened(WindowEvent e) {
                if (isConnected()) {
                    Rectangle loc = dialog.getVideoLocationOnScreen();
                    if (loc != null) {
                        linphone.command("window pos "+loc.x+","+loc.y);
                        linphone.command("window enable");
                    }
                }
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the dialog always turns the external video window off, whatever the call
                // state.
                linphone.command("window disable");
            }

        });

        // Create LinPhone service
        linphone = new LinPhoneService();
        linphone.setAutorestart(true);
        
        Runtime.getRuntime().addShutdownHook(new ShutdownThread());
    }

    /**
     * Control button: in idle an empty dial string closes the dialog and a non-empty one dials it;
     * while ringing it answers, and while dialing or connected it hangs up.
     */
    protected void onButtonCtrl() {
        switch (state) {
            case STATE_IDLE:
                if (dialog.getDialString() == null || dialog.getDialString().isEmpty()) {
                    hideDialog();
                } else {
                    this.dial(dialog.getDialString());
                }
                break;
            case STATE_RINGING:
                linphone.command("answer");
                break;
            case STATE_DIALING:
                linphone.command("terminate");
                break;
            case STATE_CONNECTED:
                linphone.command("terminate");
                break;
        }
    }

    /**
     * Delete button: in idle it only refreshes the control label from what is left of the dial
     * string ("Close" when empty, "Dial" otherwise); in every other state it hangs up the call.
     */
    protected void onButtonDel() {
        switch (state) {
            case STATE_IDLE:
                if (dialog.getDialString() == null || dialog.getDialString().isEmpty()) {
                    dialog.setCtrlButtonLabel("Close", Color.BLACK);
                } else {
                    dialog.setCtrlButtonLabel("Dial", Color.GREEN);
                }
                break;
            case STATE_RINGING:
                linphone.command("terminate");
                break;
            case STATE_DIALING:
                linphone.command("terminate");
                break;
            case STATE_CONNECTED:
                linphone.command("terminate");
                break;
        }
    }

    /**
     * Keypad press: in idle the digit only affects the control label, while ringing or dialing it
     * is ignored, and only in a connected call is the tone sent to the process.
     */
    protected void onButtonDtmf(char dtmf) {
        switch (state) {
            case STATE_IDLE:
                if (dialog.getDialString() == null || dialog.getDialString().isEmpty()) {
                    dialog.setCtrlButtonLabel("Close", Color.BLACK);
                } else {
                    dialog.setCtrlButtonLabel("Dial", Color.GREEN);
                }
                break;
            case STATE_RINGING:
                break;
            case STATE_DIALING:
                break;
            case STATE_CONNECTED:
                linphone.command("dtmf "+dtmf);
                break;
        }
    }

    /**
     * Called from the output thread when an incoming call line is seen; the state and caller are
     * set first so listeners and auto-answer see the ringing call.
     */
    protected void onIncomingCall(String caller) {
        if (log.isDebugEnabled())
            log.debug("onIncomingCall( '" + caller + "' )");

        state = STATE_RINGING;
        lastNumber = caller;

        // Disable powersave!
        linphone.command("powersave disable");

        // Update dialog
        dialog.setCtrlButtonLabel("Answer", Color.GREEN);
        dialog.setStatusLine("Incomming call from " + caller);

        if (showOnRing) {
            showDialog();
        }

        // With auto-answer on, the answer command is sent at once, but the state only becomes
        // connected when the "Connected." line arrives.
        if (autoAnswer) {
            linphone.command("answer");
        }

        reportOnRing(caller);
    }

    /**
     * Triggered by the process's "Contacting ..." line, so it runs both for dial() and for calls
     * started from the dialog.
     */
    protected void onDialing(String number) {
        if (log.isDebugEnabled())
            log.debug("onDialing( '" + number + "' )");

        lastNumber = number;

        // Update dialog
        dialog.setCtrlButtonLabel("Terminate", Color.RED);
        dialog.setStatusLine("Dialing " + number + " ...");

        state = STATE_DIALING;

        if (showOnDial) {
            showDialog();
        }

        reportOnDial(number);
    }

    /**
     * Clears the dial string so that after hang-up the control label falls back to "Close", then
     * sets the frame rate and places the video window over the dialog panel.
     */
    protected void onConnect() {
        if (log.isDebugEnabled())
            log.debug("onConnect()");

        state = STATE_CONNECTED;

        // Update dialog
        dialog.clearDialString();
        dialog.setCtrlButtonLabel("Terminate", Color.RED);
        dialog.setStatusLine("Connected to "+lastNumber);

        if (showOnConnect) {
            showDialog();
        }

        // Set parameters
        linphone.command("powersave disable");
        linphone.command("video fps 8");

        // Null when the dialog is not showing, in which case the video window stays off until
        // windowOpened positions it.
        Rectangle loc = dialog.getVideoLocationOnScreen();
        if (loc != null) {
            linphone.command("window pos "+loc.x+","+loc.y);
            linphone.command("window enable");
        }

        reportOnConnect(lastNumber);
    }

    /**
     * Shared end-of-call handler for the terminated, ended, declined, no-active-call and
     * unresolved-number lines; it turns off the video window and preview and returns to idle.
     */
    protected void onDisconnect() {
        if (log.isDebugEnabled())
            log.debug("onDisconnect()");

        state = STATE_IDLE;

        linphone.command("window disable");
        linphone.command("video preview disable");
        linphone.command("video fps 8");

        // Update dialog
        dialog.clearDialString();
        dialog.setCtrlButtonLabel("Close", Color.BLACK);
        dialog.setStatusLine("Disconnected!");
        dialog.repaintVideoPanel();

        if (hideOnTerminate) {
            hideDialog();
        }

        reportOnTerminate();
    }

    /**
     * Unlike onDisconnect the dial string is kept, so the control label becomes "Dial" and the
     * same number can be redialed with one press.
     */
    protected void onBusy() {
        if (log.isDebugEnabled())
            log.debug("onBusy()");

        state = STATE_IDLE;

        // Update dialog
        if (dialog.getDialString() == null || dialog.getDialString().isEmpty()) {
            dialog.setCtrlButtonLabel("Close", Color.BLACK);
        } else {
            dialog.setCtrlButtonLabel("Dial", Color.GREEN);
        }
        dialog.setStatusLine("Busy! Disconnected!");
        dialog.repaintVideoPanel();

        if (hideOnTerminate) {
            hideDialog();
        }

        reportOnTerminate();
    }

    protected void onDtmfReceived(String dtmf) {
        if (log.isDebugEnabled())
            log.debug("onDtmfReceived( '" + dtmf + "' )");

        reportOnDtmfReceived(dtmf);
    }

    /**
     * Builds the linphonec config text from the SIP settings map, section by section, with fixed
     * values for bandwidth, jitter, sound files, video and codecs. A key missing from the map
     * writes the text "null", because StringBuilder.append writes a null String that way.
     */
    private String generateConfig() {
        Map<String,String> conf = Setup.readSipConfig(null);
        StringBuilder sb = new StringBuilder();

        sb.append("[net]");
        sb.append("\n");
        sb.append("download_bw=0");
        sb.append("\n");
        sb.append("upload_bw=0");
        sb.append("\n");
        sb.append("firewall_policy=");
        sb.append(conf.get( "SIP_FIREWALL_POLICY" ));
        sb.append("\n");
        sb.append("nat_address=");
        sb.append(conf.get( "SIP_NAT_ADDRESS" ));
        sb.append("\n");
        sb.append("nat_sdp_only=0");
        sb.append("\n");
        sb.append("stun_server=");
        sb.append(conf.get( "SIP_STUN_SERVER" ));
        sb.append("\n");
        sb.append("mtu=0");
        sb.append("\n");
        sb.append("\n");

        sb.append("[sip]");
        sb.append("\n");
        sb.append("sip_port=");
        sb.append(conf.get( "SIP_PORT" ));
        sb.append("\n");
        sb.append("guess_hostname=1");
        sb.append("\n");
        sb.append("contact=");
        sb.append(conf.get( "SIP_CONTACT" ));
        sb.append("\n");
        sb.append("inc_timeout=");
        sb.append(conf.get( "SIP_INC_RING_TIMEOUT" ));
        sb.append("\n");

        // Only the value "info", in any case, turns on SIP INFO tones; any other value, or none,
        // writes use_info=0.
        if ( "info".equalsIgnoreCase(conf.get( "SIP_DTMF_MODE" )) ) {
            sb.append("use_info=1");
            sb.append("\n");
        } else {
            sb.append("use_info=0");
            sb.append("\n");
        }

        sb.append("use_ipv6=0");
        sb.append("\n");
        sb.append("default_proxy=0");
        sb.append("\n");
        sb.append("\n");

        // The auth section is written only when SIP_AUTH_USER holds a non-blank value; otherwise
        // no credentials appear in the file.
        String s = conf.get( "SIP_AUTH_USER" );
        if ( s != null && !s.trim().isEmpty() ) {
            sb.append("[auth_info_0]");
            sb.append("\n");
            sb.append("username=");
            sb.append(s);
            sb.append("\n");
            sb.append("userid=");
            sb.append(conf.get( "SIP_AUTH_USERID" ));
            sb.append("\n");
            sb.append("passwd=");
            sb.append(conf.get( "SIP_AUTH_PASS" ));
            sb.append("\n");
            sb.append("realm=");
            sb.append(conf.get( "SIP_AUTH_REALM" ));
            sb.append("\n");
            sb.append("\n");
        }

        sb.append("[rtp]");
        sb.append("\n");
        sb.append("audio_rtp_port=");
        sb.append(conf.get( "SIP_AUDIO_RTP_PORT" ));
        sb.append("\n");
        sb.append("video_rtp_port=");
        sb.append(conf.get( "SIP_VIDEO_RTP_PORT" ));
        sb.append("\n");
        sb.append("audio_jitt_comp=60");
        sb.append("\n");
        sb.append("video_jitt_comp=60");
        sb.append("\n");
        sb.append("nortp_timeout=30");
        sb.append("\n");
        sb.append("\n");

        sb.append("[sound]");
        sb.append("\n");
        sb.append("local_ring=/usr/share/sounds/linphone/rings/orig.wav");
        sb.append("\n");
        sb.append("remote_ring=/usr/share/sounds/linphone/ringback.wav");
        sb.append("\n");

        // The string "0" forces echo cancellation off; any other value, including a missing key,
        // is copied as it stands from SIP_ECHO_CANCELATION.
        if ( "0".equalsIgnoreCase(conf.get( "SIP_ECHO_CANCELATION_ENABLE" )) ) {
            sb.append("echocancelation=0");
            sb.append("\n");
        } else {
            sb.append("echocancelation=");
            sb.append(conf.get( "SIP_ECHO_CANCELATION" ));
            sb.append("\n");
        }
        sb.append("\n");


        sb.append("[video]");
        sb.append("\n");
        sb.append("display=1");
        sb.append("\n");
        sb.append("capture=1");
        sb.append("\n");
        sb.append("show_local=0");
        sb.append("\n");
        sb.append("size=cif");
        sb.append("\n");
        sb.append("\n");

        // Of the audio codecs listed only PCMU at 8000 Hz is enabled, and of the video codecs only
        // the two H263 entries.
        sb.append("[audio_codec_0]");
        sb.append("\n");
        sb.append("mime=speex");
        sb.append("\n");
        sb.append("rate=16000");
        sb.append("\n");
        sb.append("enabled=0");
        sb.append("\n");
        sb.append("\n");

        sb.append("[audio_codec_1]");
        sb.append("\n");
        sb.append("mime=speex");
        sb.append("\n");
        sb.append("rate=8000");
        sb.append("\n");
        sb.append("enabled=0");
        sb.append("\n");
        sb.append("\n");

        sb.append("[audio_codec_2]");
        sb.append("\n");
        sb.append("mime=PCMU");
        sb.append("\n");
        sb.append("rate=8000");
        sb.append("\n");
        sb.append("enabled=1");
        sb.append("\n");
        sb.append("\n");

        sb.append("[audio_codec_3]");
        sb.append("\n");
        sb.append("mime=PCMA");
        sb.append("\n");
        sb.append("rate=8000");
        sb.append("\n");
        sb.append("enabled=0");
        sb.append("\n");
        sb.append("\n");

        sb.append("[video_codec_0]");
        sb.append("\n");
        sb.append("mime=MP4V-ES");
        sb.append("\n");
        sb.append("rate=90000");
        sb.append("\n");
        sb.append("enabled=0");
        sb.append("\n");
        sb.append("recv_fmtp=profile-level-id=3");
        sb.append("\n");
        sb.append("\n");

        sb.append("[video_codec_1]");
        sb.append("\n");
        sb.append("mime=H263-1998");
        sb.append("\n");
        sb.append("rate=90000");
        sb.append("\n");
        sb.append("enabled=1");
        sb.append("\n");
        sb.append("recv_fmtp=CIF=1;QCIF=1");
        sb.append("\n");
        sb.append("\n");

        sb.append("[video_codec_2]");
        sb.append("\n");
        sb.append("mime=H263");
        sb.append("\n");
        sb.append("rate=90000");
        sb.append("\n");
        sb.append("enabled=1");
        sb.append("\n");
        sb.append("recv_fmtp=CIF=1;QCIF=1");
        sb.append("\n");
        sb.append("\n");

        sb.append("[video_codec_3]");
        sb.append("\n");
        sb.append("mime=theora");
        sb.append("\n");
        sb.append("rate=90000");
        sb.append("\n");
        sb.append("enabled=0");
        sb.append("\n");
        sb.append("\n");

        sb.append("[video_codec_4]");
        sb.append("\n");
        sb.append("mime=x-snow");
        sb.append("\n");
        sb.append("rate=90000");
        sb.append("\n");
        sb.append("enabled=0");
        sb.append("\n");
        sb.append("\n");

        sb.append("[proxy_0]");
        sb.append("\n");
        sb.append("reg_proxy=");
        sb.append(conf.get( "SIP_PROXY" ));
        sb.append("\n");
        sb.append("reg_identity=");
        sb.append(conf.get( "SIP_PROXY_IDENTITY" ));
        sb.append("\n");
        sb.append("reg_expires=3600");
        sb.append("\n");
        sb.append("reg_sendregister=");
        sb.append(conf.get( "SIP_USE_PROXY" ));
        sb.append("\n");
        sb.append("publish=0");
        sb.append("\n");


        return sb.toString();
    }

    /**
     * Returns one of the STATE_ constants while the process runs and -1 otherwise, so callers can
     * tell "not running" apart from idle.
     */
    public int getState() {
        if (isRunning()) {
            return state;
        }
        return -1;
    }

    /**
     * Subclass of the process wrapper; exec builds and launches the process and the on* callbacks
     * receive its lifecycle and output.
     */
    private class LinPhoneService extends ExService {

        private Path confFile = null;

        LinPhoneService() {
            super("LinPhone");
        }

        /**
         * The config is regenerated on every launch, so changed SIP settings take effect on the
         * next start or autorestart. The temp file is reused while it exists, or else created
         * readable and writable by the owner only and marked for deletion when the JVM exits.
         */
        @Override
        protected Process exec() throws IOException {
            String config = generateConfig();
            if ((confFile == null) || !Files.exists(confFile)) {
                confFile = Files.createTempFile("linphonec", ".config",
                        PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
                confFile.toFile().deleteOnExit();
            }
            OutputStream os = new FileOutputStream( confFile.toFile() );
            os.write(config.getBytes());
            os.close();

            // The executable comes from the LINPHONE_EXE config entry, falling back to
            // /usr/bin/linphonec. Runtime.exec(String) splits the command on whitespace, so
            // neither the executable path nor the temp file path may contain spaces.
            StringBuilder cmd = new StringBuilder( Setup.getString(Setup.getCurrentConfigData(), "LINPHONE_EXE", LINPHONE_EXE) );
            cmd.append(" -S -c " + confFile.toAbsolutePath() + " -V");

            if (debug) {
                cmd.append(" -d 6 -l /tmp/linphonec.log");
            }

            return Runtime.getRuntime().exec(cmd.toString());
        }

        @Override
        protected void onStart(Process process) {
            log.debug("onStart()");

            command("window disable");
            command("video preview disable");
            command("video selfview disable");
            command("video size cif");
            command("video fps 8");

            command("window disable");
            command("video preview disable");
            command("video selfview disable");
            command("video size cif");
            command("video fps 8");

            state = STATE_IDLE;
        }

        @Override
        protected void onOutput(String out) {
            if (log.isDebugEnabled())
                log.debug("onOutput( '" + out + "' )");

            try {
                String s = null;
                if ((s = extract(out, PAT_INCOMING_CALL, 1)) != null) {
                    onIncomingCall(s);
                } else if ((s = extract(out, PAT_DIALING, 1)) != null) {
                    onDialing(s);
                } else if ((s = extract(out, PAT_CONNECTED, 1)) != null) {
                    onConnect();
                } else if ((s = extract(out, PAT_TERMINATED, 1)) != null) {
                    onDisconnect();
                } else if ((s = extract(out, PAT_TERMINATED2, 1)) != null) {
                    onDisconnect();
                } else if ((s = extract(out, PAT_TERMINATED3, 1)) != null) {
                    onDisconnect();
                } else if ((s = extract(out, PAT_TERMINATED4, 1)) != null) {
                    onDisconnect();
                } else if ((s = extract(out, PAT_BUSY, 1)) != null) {
                    onBusy();
                } else if ((s = extract(out, PAT_DIAL_ERR, 1)) != null) {
                    if (dialog != null) {
                        dialog.setStatusLine("Could not resolve this number.");
                    }
                    onDisconnect();
                } else if ((s = extract(out, PAT_AUTH_FAIL, 1)) != null) {
                    if (dialog != null) {
                        dialog.setStatusLine(s);
                    }
                    log.warn(s);
                } else if ((s = extract(out, PAT_REG_FAIL, 1)) != null) {
                    log.warn(s);
                } else if ((s = extract(out, PAT_REG_OK, 1)) != null) {
                    if (dialog != null) {
                        dialog.setStatusLine("Registered!");
                    }
                } else if ((s = extract(out, PAT_DTMF_RECEIVED, 1)) != null) {
                    onDtmfReceived(s);
                }
            } catch (Throwable t) {
                log.error("Unknown error!", t);
            }

        }

        @Override
        protected void onError(String err) {
            if (log.isDebugEnabled())
                log.debug("onError( '" + err + "' )");
        }

        @Override
        protected void onIdle(Process process) {
        }

        @Override
        protected void onEnd(int exitCode) {
            if (log.isDebugEnabled())
                log.debug("onEnd( " + exitCode + " )");
            hideDialog();
        }

    }

    public boolean isAutoAnswer() {
        return autoAnswer;
    }

    public void setAutoAnswer(boolean autoAnswer) {
        this.autoAnswer = autoAnswer;
    }

    public boolean isShowOnDial() {
        return showOnDial;
    }

    public void setShowOnDial(boolean showOnDial) {
        this.showOnDial = showOnDial;
    }

    public boolean isShowOnRing() {
        return showOnRing;
    }

    public void setShowOnRing(boolean showOnRing) {
        this.showOnRing = showOnRing;
    }

    public boolean isShowOnConnect() {
        return showOnConnect;
    }

    public void setShowOnConnect(boolean showOnConnect) {
        this.showOnConnect = showOnConnect;
    }

    public boolean isHideOnTerminate() {
        return hideOnTerminate;
    }

    public void setHideOnTerminate(boolean hideOnTerminate) {
        this.hideOnTerminate = hideOnTerminate;
    }

    public void setButton1Title(String title) {
        dialog.setButton1Title(title);
    }

    public void setButton2Title(String title) {
        dialog.setButton2Title(title);
    }

    public void setButton3Title(String title) {
        dialog.setButton3Title(title);
    }

    public void setButton4Title(String title) {
        dialog.setButton4Title(title);
    }

    public void setButton5Title(String title) {
        dialog.setButton5Title(title);
    }

    /**
     * The state queries all require a running process, so after the process dies none of them
     * report true, whatever state was left behind.
     */
    public boolean canDial() {
        return linphone.isRunning() && state == STATE_IDLE;
    }

    public boolean isDialing() {
        return linphone.isRunning() && state == STATE_DIALING;
    }

    public boolean isRinging() {
        return linphone.isRunning() && state == STATE_RINGING;
    }

    public boolean isConnected() {
        return linphone.isRunning() && state == STATE_CONNECTED;
    }


    /**
     * Returns true once the call command is sent, not once the call is set up; the state moves to
     * dialing only when the process prints "Contacting". The party is trimmed and given a "sip:"
     * prefix, so "100@host" becomes "sip:100@host".
     */
    public boolean dial(String party) {
        if (canDial()) {
            if (showOnDial) {
                showDialog();
            }

            linphone.command("call sip:" + party.trim());
            return true;
        }
        return false;
    }

    /**
     * A null or empty string counts as success with nothing sent; false is returned only when
     * there are tones to send and no call is connected.
     */
    public boolean sendDtmf(String dtmf) {
        if ((dtmf != null) && !dtmf.isEmpty()) {
            if (isConnected()) {
                linphone.command("dtmf "+dtmf);
            } else {
                return false;
            }
        }
        return true;
    }

    public boolean answer() {
        if (isRinging()) {
            linphone.command("answer");
            return true;
        }
        return false;
    }

    /**
     * With hideOnTerminate set, the dialog is hidden before the terminate command is sent, so it
     * closes even before the end-of-call line arrives.
     */
    public boolean terminate() {
        if (isConnected() || isDialing() || isRinging()) {
            if (hideOnTerminate) {
                hideDialog();
            }
            linphone.command("terminate");
            return true;
        }
        return false;
    }

    /**
     * TtPlay rendering is turned off while this dialog is visible and turned back on by
     * hideDialog.
     */
    public void showDialog() {
        TtPlay.getInstance().enableRender(false);
        if (dialog != null) {
            dialog.showDialog();
        }
    }

    /**
     * The window command is sent only to a running process; the dialog hide and the render
     * re-enable happen in every case.
     */
    public void hideDialog() {
        if (linphone.isRunning()) {
            linphone.command("window disable");
        }
        if (dialog != null) {
            dialog.hideDialog();
        }
        TtPlay.getInstance().enableRender(true);
    }

    /**
     * Null and an already registered listener (by equals) are ignored, so each listener is
     * notified at most once per event.
     */
    public synchronized void addListener(LinPhoneListener l) {
        if ((l != null) && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void removeListener(LinPhoneListener l) {
        listeners.remove(l);
    }

    public synchronized void removeListeners() {
        listeners.clear();
    }

    /**
     * Each report method catches and logs a listener's Throwable, so one failing listener does not
     * stop the rest from being called. They hold this instance's lock while calling out, so a
     * listener that blocks also blocks add and remove.
     */
    private synchronized void reportOnRing(String remote) {
        for (LinPhoneListener l : listeners) {
            try {
                l.onRing(remote);
            } catch (Throwable t) {
                log.error("Error Calling LinPhone listener! " + t.getMessage(), t);
            }
        }
    }

    private synchronized void reportOnDial(String remote) {
        for (LinPhoneListener l : listeners) {
            try {
                l.onDial(remote);
            } catch (Throwable t) {
                log.error("Error Calling LinPhone listener! " + t.getMessage(), t);
            }
        }
    }

    private synchronized void reportOnConnect(String remote) {
        for (LinPhoneListener l : listeners) {
            try {
                l.onConnect(remote);
            } catch (Throwable t) {
                log.error("Error Calling LinPhone listener! " + t.getMessage(), t);
            }
        }
    }

    private synchronized void reportOnTerminate() {
        for (LinPhoneListener l : listeners) {
            try {
                l.onTerminate();
            } catch (Throwable t) {
                log.error("Error Calling LinPhone listener! " + t.getMessage(), t);
            }
        }
    }

    private synchronized void reportOnButton1() {
        for (LinPhoneListener l : listeners) {
            try {
                l.onButton1();
            } catch (Throwable t) {
                log.error("Error Calling LinPhone listener! " + t.getMessage(), t);
            }
        }
    }

    private synchronized void reportOnButton2() {
        for (LinPhoneListener l : listeners) {
            try {
                l.onButton2();
            } catch (Throwable t) {
                log.error("Error Calling LinPhone listener! " + t.getMessage(), t);
            }
        }
    }

    private synchronized void reportOnButton3() {
        for (LinPhoneListener l : listeners) {
            try {
                l.onButton3();
            } catch (Throwable t) {
                log.error("Error Calling LinPhone listener! " + t.getMessage(), t);
            }
        }
    }

    private synchronized void reportOnButton4() {
        for (LinPhoneListener l : listeners) {
            try {
                l.onButton4();
            } catch (Throwable t) {
                log.error("Error Calling LinPhone listener! " + t.getMessage(), t);
            }
        }
    }

    private synchronized void reportOnButton5() {
        for (LinPhoneListener l : listeners) {
            try {
                l.onButton5();
            } catch (Throwable t) {
                log.error("Error Calling LinPhone listener! " + t.getMessage(), t);
            }
        }
    }

    private synchronized void reportOnDtmfReceived(String dtmf) {
        for (LinPhoneListener l : listeners) {
            try {
                l.onDtmfReceived(dtmf);
            } catch (Throwable t) {
                log.error("Error Calling LinPhone listener! " + t.getMessage(), t);
            }
        }
    }

    public void start() {
        linphone.startService();
    }

    /**
     * Autorestart is turned off before the quit commands so the process stays down. The wait
     * allows up to one second for a clean exit before stopService is called.
     */
    public void stop() {
        hideDialog();
        if (dialog instanceof Window) {
            // the packed dialog keeps the AWT threads, and so the JVM, alive until it is disposed
            ((Window) dialog).dispose();
        }
        if (linphone.isRunning()) {
            linphone.setAutorestart(false);
            linphone.command("terminate");
            linphone.command("quit");
            try {
                linphone.waitFor(1000L);
            } catch (InterruptedException ex) {
            }
            linphone.stopService();
        }
    }

    /**
     * With the process running, autorestart is set and the process is told to quit, without
     * waiting for it; only when no process runs is start() called directly.
     */
    public void restart() {
        hideDialog();
        if (linphone.isRunning()) {
            linphone.setAutorestart(true);
            linphone.command("terminate");
            linphone.command("quit");
        } else {
            start();
        }
    }

    public boolean isRunning() {
        return linphone.isRunning();
    }


    /**
     * Registered as a JVM shutdown hook in the constructor, so stop() runs when the JVM exits.
     */
    private class ShutdownThread extends Thread {

        @Override
        public void run() {
            LinPhone.this.stop();
        }

    }

    /**
     * Returns null when the pattern is not found anywhere in str or has fewer groups than asked
     * for. For "Contacting sip:200@host" and PAT_DIALING with group 1 the result is
     * "sip:200@host".
     */
    private static String extract(String str, Pattern regex, int group) {
        Matcher matcher = regex.matcher(str);
        if (matcher.find() && matcher.groupCount() >= group) {
            return matcher.group(group);
        }
        return null;
    }

    /**
     * Compiles the regex anew on each call, then matches it as the Pattern overload does.
     */
    private static String extract(String str, String regex, int group) {
        Pattern p = Pattern.compile(regex);
        return extract(str, p, group);
    }

    private static LinPhone instance = null;

    /**
     * Creates the single instance lazily under the class lock; the constructor also builds the
     * dialog and the service, so the first call has those side effects.
     */
    public static LinPhone getInstance() {
        synchronized (LinPhone.class) {
            if (instance == null) {
                instance = new LinPhone();
            }
        }
        return instance;
    }


    /**
     * Created once when the class is loaded.
     */
    private static final SipCommand sipCommand = new SipCommand();

    /**
     * Console command "phone", also given the name "sip", with a subcommand (default "help") and
     * an optional parameter (default ""), used as the party for "call".
     */
    private static class SipCommand extends Command {

        SipCommand() {
            super( "phone", "sip", "Manage SIP VoIP Audio-Video phone.",
                    new ParamDef[] {
                        new ParamDef("subcmd", "Subcommand. Use 'help' for list.", String.class, "help"),
                        new ParamDef("param", "Optional parameter. Used in call subcommand", String.class, "")
                    }
            );
        }

        @Override
        public int execute(Shell sh, Object[] params) {
            String subcmd = (String)params[0];
            if ("help".equalsIgnoreCase(subcmd)) {
                StringBuilder sb = new StringBuilder( "Phone/Sip Sub Commands:" );
                sb.append(sh.newl());
                sb.append("    start     - Start SIP Phone Service.");
                sb.append(sh.newl());
                sb.append("    stop      - Stop SIP Phone Service.");
                sb.append(sh.newl());
                sb.append("    restart   - Restart SIP Phone Service.");
                sb.append(sh.newl());
                sb.append("    show      - Show SIP Phone Dialog.");
                sb.append(sh.newl());
                sb.append("    hide      - Hide SIP Phone Dialog.");
                sb.append(sh.newl());
                sb.append("    call      - Call remote party.");
                sb.append(sh.newl());
                sb.append("    terminate - Terminate current call.");
                sh.out().println(sb.toString());
            } else if ("start".equalsIgnoreCase(subcmd)) {
                sh.out().println("Trying to start SIP Phone Service!");
                LinPhone.getInstance().start();
            } else if ("stop".equalsIgnoreCase(subcmd)) {
                sh.out().println("Trying to stop SIP Phone Service!");
                LinPhone.getInstance().stop();
            } else if ("restart".equalsIgnoreCase(subcmd)) {
                sh.out().println("Trying to restart SIP Phone Service!");
                LinPhone.getInstance().restart();
            } else if ("call".equalsIgnoreCase(subcmd)) {
                sh.out().println("Trying to call '"+(String)params[1]+"'...");
                LinPhone.getInstance().dial( (String)params[1] );
            } else if ("terminate".equalsIgnoreCase(subcmd)) {
                sh.out().println("Trying to terminate current call!");
                LinPhone.getInstance().terminate();
            } else if ("show".equalsIgnoreCase(subcmd)) {
                sh.out().println("Show SIP Phone dialog!");
                LinPhone.getInstance().showDialog();
            } else if ("hide".equalsIgnoreCase(subcmd)) {
                sh.out().println("Hide SIP Phone dialog!");
                LinPhone.getInstance().hideDialog();
            }
            return 0;
        }

    }


    /**
     * Starts the phone, blocks in the console shell until it returns, then stops the phone and its
     * process.
     */
    public static void main(String[] args) {
        LinPhone linphone = LinPhone.getInstance();
        linphone.start();
        Shell sh = new ConsoleShell();
        sh.run();
        linphone.stop();
    }
}
