/*
 * Drives a remote device over one SSH session: the device-level operations (start, stop, status,
 * clock, file copy, config reading, firmware install, reboot) each become shell commands run
 * through the session held in the `sch` field. `connect` opens that session, `disconnect` closes
 * it, and every setter closes it too, so the next `connect` uses the new credentials. Each
 * operation first checks `isConnected` and otherwise returns false, an empty string or null
 * without contacting the host. Exceptions from the session are logged and turned into the same
 * failure values rather than thrown. `main` opens a connection, runs one operation chosen by its
 * first argument and disconnects.
 */
package com.welrator.cdinnovation.tp.ssh;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class represents the remote device with all its parameter and methods
 * which can be used to control and schedule the operation on it. This class is
 * a basic interface for the SSH connection to the device.
 *
 */
public class RemoteEIBDevice implements Serializable {

    private static final long serialVersionUID = 6309473749040507497L;
    /**
     * Base directory on the device; the control script, and the project archives passed to start
     * and restart, are all addressed under it.
     */
    public static final String ROOTDIR = "/tpinstaller";
    public static final String DATE_CMD = "/bin/date";
    public static final String CTRL_CMD = ROOTDIR + "/tpctrl.sh";
    public static final String START_CMD = ROOTDIR + "/tpctrl.sh start";
    public static final String STOP_CMD = ROOTDIR + "/tpctrl.sh stop";
    public static final String STATUS_CMD = ROOTDIR + "/tpctrl.sh status";
    public static final String RESTART_CMD = ROOTDIR + "/tpctrl.sh restart";
    private static final String GET_FIRMWARE_VERSION_CMD = ROOTDIR + "/tpctrl.sh version";
    /**
     * Formats a date as month, day, hour, minute and four-digit year with no separators, which is
     * the argument order /bin/date takes when setting the clock.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmyyyy");
    private static final Logger log = Logger.getLogger(RemoteEIBDevice.class);
    protected String loginName;
    protected String hostAddress;
    protected String password;
    /**
     * Key material is transient, so after deserialization both arrays are null and
     * `getRemoteSession` falls back to password login.
     */
    protected transient byte[] pri = null;
    protected transient byte[] pub = null;
    /**
     * Current session, or null when not connected; being transient, a deserialized instance always
     * starts disconnected.
     */
    protected transient SchSession sch = null;

    public RemoteEIBDevice(final String loginName, final String hostAddress, final String password) {
        this.loginName = loginName;
        this.hostAddress = hostAddress;
        this.password = password;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Closing the session before changing a credential keeps a live session from outliving the
     * values it was opened with.
     */
    public void setLoginName(final String loginName) {
        disconnect();
        this.loginName = loginName;
    }

    public void setHostAddress(final String hostAddress) {
        disconnect();
        this.hostAddress = hostAddress;
    }

    public void setPassword(final String password) {
        disconnect();
        this.password = password;
    }

    public void setIdentity(byte[] pri, byte[] pub) {
        disconnect();
        this.pri = pri;
        this.pub = pub;
    }

    /**
     * Converts each string with the platform default charset; a null string stays null, and a null
     * private key makes the next connect use the password only.
     */
    public void setIdentity(String pri, String pub) {
        setIdentity(pri != null ? pri.getBytes() : null, pub != null ? pub.getBytes() : null);
    }

    /**
     * Reuses a live session. Otherwise it asks `getRemoteSession` for a new one, and a session
     * that comes back but reports itself disconnected is closed and dropped, so `sch` is either
     * connected or null on return.
     */
    public synchronized boolean connect() {
        // if already connected
        if (isConnected()) {
            return true;
        }

        sch = getRemoteSession();

        if (sch != null) {
            if (sch.isConnected()) {
                return true;
            } else {
                sch.close();
                sch = null;
            }
        }

        return false;
    }

    public synchronized void disconnect() {
        if (!isConnected()) {
            return;
        }

        sch.close();
        sch = null;
    }

    public synchronized boolean isConnected() {
        return (sch != null && sch.isConnected());
    }

    /**
     * Returns a freshly connected session, or null after logging any exception; it does not touch
     * the `sch` field, which `connect` assigns.
     */
    protected SchSession getRemoteSession() {
        SchSession sch = null;
        try {
            sch = new SchSession(loginName, hostAddress);
            // When a private key is set, the key pair and the password are passed together;
            // otherwise the session logs in with the password alone.
            if (pri != null) {
                sch.connect(pri, pub, password);
            } else {
                sch.connect(password);
            }
            return sch;
        } catch (Exception e) {
            log.error("Unable to connect to the remote host!", e);
            return null;
        }
    }

    /**
     * Wraps the value in single quotes and rewrites each embedded quote as
     * quote-backslash-quote-quote, so the shell sees one literal word. For example a'b becomes
     * 'a'\''b', and a null value becomes the word null.
     */
    private static String shellQuote(final String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    public boolean delete(final String remoteName) {
        log.debug("delete() is called!");
        if (!isConnected()) {
            return false;
        }

        try {
            sch.executeCommandWait("/bin/rm " + shellQuote(remoteName));
            return true;
        } catch (Exception e) {
            log.error("Unable to execute Remote EIB /bin/rm command!", e);
            return false;
        }
    }

    /**
     * Uploads a local file to the given remote path through the session. The boolean from
     * `saveFile` is only logged; true is returned whenever no exception is thrown.
     */
    public boolean copy(final String localName, final String remoteName, TransferProgressHandler handler) {
        log.debug("copy() is called!");

        if (!isConnected()) {
            return false;
        }

        try {
            boolean exitCode = sch.saveFile(remoteName, new File(localName), handler);
            log.debug("copy (exit:" + exitCode + ")");
            return true;
        } catch (Exception e) {
            log.error("Unable to execute Remote EIB copy program!", e);
            return false;
        }
    }

    /**
     * Downloads a remote file into the local path, reporting progress to the handler if the
     * session uses it; success means only that no exception was thrown.
     */
    public boolean copyFromDevice(final String localName, final String remoteName, TransferProgressHandler handler) {
        log.debug("copy() is called!");

        if (!isConnected()) {
            return false;
        }

        try {
            sch.readFile(remoteName, new File(localName), handler);
            log.debug("copy from device finished!");
            return true;
        } catch (Exception e) {
            log.error("Unable to execute Remote EIB copy program!", e);
            return false;
        }
    }

    /**
     * Builds a command such as tpctrl.sh start '/tpinstaller/projects/Project_1.zip' for project
     * name Project_1. The exit code is logged but not checked, so true means the command ran, not
     * that the project started.
     */
    public boolean start(final String projectName) {
        log.debug("start() is called!");
        if (!isConnected()) {
            return false;
        }
        try {
            String command = START_CMD + " " + shellQuote(ROOTDIR + "/projects/" + projectName + ".zip");
            int exitCode = sch.execSimple(command);
            log.debug(command + " (exit:" + exitCode + ")");
            return true;
        } catch (Exception e) {
            log.error("Unable to execute Remote EIB start program", e);
            return false;
        }
    }

    /**
     * Returns the raw output of /bin/date, including any trailing newline, or an empty string when
     * not connected or on error.
     */
    public String readLocalTime() {
        if (!isConnected()) {
            return "";
        }
        try {
            String result = sch.executeCommandWait(DATE_CMD);
            log.debug(DATE_CMD + " returns " + result);
            return result;
        } catch (Exception e) {
            log.error("Unable to execute Remote EIB start program", e);
            return "";
        }
    }

    /**
     * Sets the device clock from the given date using `dateFormat`; as with start, only an
     * exception makes it return false.
     */
    public boolean setLocalDate(final Date date) {
        if (!isConnected()) {
            return false;
        }
        try {
            String command = DATE_CMD + " " + dateFormat.format(date);
            int exitCode = sch.execSimple(command);
            log.debug(command + " (exit:" + exitCode + ")");
            return true;
        } catch (Exception e) {
            log.error("Unable to execute Remote EIB start program", e);
            return false;
        }
    }

    /**
     * Output is trimmed, so callers can compare the status text directly; an empty string means
     * not connected or failed.
     */
    public String readStatus() {
        log.debug("readProperties() is called!");
        if (!isConnected()) {
            return "";
        }
        try {
            String result = sch.executeCommandWait(STATUS_CMD);
            log.debug(STATUS_CMD + " (returns :" + result + ")");
            return result.trim();
        } catch (Exception e) {
            log.error("Unable to execute Remote EIB start program", e);
            return "";
        }
    }

    /**
     * Unlike readStatus, the output is returned untrimmed.
     */
    public String readFirmwareVersion() {
        log.debug("readFirmwareVersion() is called!");
        if (!isConnected()) {
            return "";
        }
        try {
            return sch.executeCommandWait(GET_FIRMWARE_VERSION_CMD);
        } catch (Exception e) {
            log.error("Unable to execute Remote readFirmwareVersion()", e);
            return "";
        }
    }

    /**
     * Fills the given Properties from a KEY=value file read with /bin/cat, creating a new one when
     * none is given. It returns null when not connected or when the output contains the
     * no-such-file message. After an exception it returns the object as filled so far.
     */
    public Properties readPropertiesFile(final String propertyFilename, Properties prop) {
        log.debug("readPropertiesFile() is called!");
        if (!isConnected()) {
            return null;
        }
        try {
            String result = sch.executeCommandWait("/bin/cat " + shellQuote(propertyFilename));
            if (result.contains("No such file or directory")) {
                return null;
            }

            if (prop == null) {
                prop = new Properties();
            }

            String[] lines = result.split("\n");
            for (int i = 0; i < lines.length; i++) {
                // Only lines with exactly one '=' and a non-empty value are kept. For example
                // NAME="a b" gives key NAME and value a b, while a blank line, A=, or A=b=c are
                // each logged as invalid.
                String[] param = lines[i].split("=");
                if (param.length == 2) {
                    // Keys are uppercased but not trimmed, and double quotes in the value are
                    // turned into spaces before the final trim, so only quotes at the ends
                    // disappear cleanly.
                    String name = param[0].toUpperCase();
                    String value = param[1].trim();
                    value = value.replace('"', ' ').trim();
                    prop.put(name, value);
                    if (log.isDebugEnabled()) {
                        log.debug("Recognized token: " + name + "='" + value + "'");
                    }
                } else {
                    log.error("Invalid line in properties file! line='" + lines[i] + "'");
                }
            }
        } catch (Exception e) {
            log.error("Unable to execute Remote readPropertiesFile()", e);
        }
        return prop;
    }

    /**
     * Same command shape as start, using the restart verb of the control script.
     */
    public boolean restart(String projectName) {
        log.debug("restart() is called!");
        if (!isConnected()) {
            return false;
        }
        try {
            String command = RESTART_CMD + " " + shellQuote(ROOTDIR + "/projects/" + projectName + ".zip");
            int exitCode = sch.execSimple(command);
            log.debug(command + " (exit:" + exitCode + ")");
            return true;
        } catch (Exception e) {
            log.error("Unable to execute Remote EIB restart program", e);
            return false;
        }
    }

    public boolean stop() {
        log.debug("stop() is called!");
        if (!isConnected()) {
            return false;
        }
        try {
            String command = STOP_CMD;
            int exitCode = sch.execSimple(command);
            log.debug(command + " (exit:" + exitCode + ")");
            return true;
        } catch (Exception e) {
            log.error("Unable to execute Remote EIB stop program!", e);
            return false;
        }
    }

    /**
     * Expects the install archive already at /var/tmp/install.tar.gz. It extracts the archive,
     * makes install.sh executable, runs it with all output sent to /var/log/tpinstall.log, then
     * removes the extracted tree and the archive.
     */
    public boolean updateFirmare() {
        log.debug("Updatefirmware() called!");
        if (!isConnected()) {
            return false;
        }
        try {
            // Each step's exit code is only logged, so a failing step does not stop the later
            // ones; only an exception aborts the sequence and returns false.
            int exitCode;
            // unpack the installation package previously copied to /var/tmp
            exitCode = sch.execSimple("/bin/tar -xzf /var/tmp/install.tar.gz -C /var/tmp");
            log.debug("Runing command: /bin/tar -xzf /var/tmp/install.tar.gz -C /var/tmp (exit:" + exitCode + ")");
            exitCode = sch.execSimple("/bin/chmod 755 /var/tmp/install/install.sh");
            log.debug("Runing command: /bin/chmod 755 /var/tmp/install/install.sh (exit:" + exitCode + ")");
            exitCode = sch.execSimple("cd /var/tmp/install/");
            log.debug("Runing command: cd /var/tmp/install/ (exit:" + exitCode + ")");
            exitCode = sch.execSimple("/var/tmp/install/install.sh > /var/log/tpinstall.log 2>&1");
            log.debug("Runing command: /var/tmp/install/install.sh (exit:" + exitCode + ")");
            exitCode = sch.execSimple("rm -rf /var/tmp/install");
            log.debug("Runing command: rm -rf /var/tmp/install (exit:" + exitCode + ")");
            exitCode = sch.execSimple("rm -f /var/tmp/install.tar.gz");
            log.debug("Runing command: rm -f /var/tmp/install.tar.gz (exit:" + exitCode + ")");
            return true;
        } catch (Exception e) {
            log.error("Unable to execute Remote EIB install program", e);
            return false;
        }
    }

    public boolean rebootDevice() {
        log.debug("Updatefirmware() called!");
        if (!isConnected()) {
            return false;
        }
        try {
            int exitCode;
            // The root filesystem is remounted read-only before the reboot command; neither exit
            // code is checked.
            exitCode = sch.execSimple("/bin/mount -o remount,ro /");
            exitCode = sch.execSimple("/sbin/reboot");
            return true;
        } catch (Exception e) {
            log.error("Unable to execute Remote EIB reboot device program", e);
            return false;
        }
    }

    /**
     * Passes the command straight to the session without the connection check the other operations
     * make, so calling it while `sch` is null throws NullPointerException.
     */
    public int execSimple(String command) throws IOException, InterruptedException {
        return sch.execSimple(command);
    }

    public static void main(String args[]) {
        // With no arguments the run behaves as the "test" command.
        if (args.length == 0) {
            args = new String[]{"test"};
        }

        // the device address, port and password are settings: tp.device.host, tp.device.port, tp.device.password
        boolean test = args[0].equals("test");
        RemoteEIBDevice eib = new RemoteEIBDevice("root", System.getProperty("tp.device.host", test ? "192.168.20.106" : "192.168.75.2"),
                System.getProperty("tp.device.password", test ? "<test-password>" : "<password>"));
        if (!eib.connect()) {
            System.out.println("Cannot connect!");
            return;
        }

        // Each recognised command runs once and then disconnects; an unrecognised argument
        // connects and returns without running anything.
        if (args[0].equals("start")) {
            eib.start("Project_1");
            System.out.println("Status=" + eib.readStatus());
            eib.disconnect();
            return;
        }

        if (args[0].equals("stop")) {
            eib.stop();
            System.out.println("Status=" + eib.readStatus());
            eib.disconnect();
            return;
        }

        if (args[0].equals("copy")) {
            eib.copy(args.length > 1 ? args[1] : "/home/user/projects/Netbeans/development/tpinstaller/projects/Project_1/dist/Project_1.zip",
                    "/tpinstaller/projects/Project_1.zip", null);
            eib.disconnect();
            return;
        }

        if (args[0].equals("getdate")) {
            System.out.println("Date=" + eib.readLocalTime());
            eib.disconnect();
            return;
        }

        if (args[0].equals("setdate")) {
            Date d = new Date();
            eib.setLocalDate(d);
            eib.disconnect();
            return;
        }

        if (args[0].equals("test")) {
            Properties prop = new Properties();
            // The default file is read first and the device file second into the same object, so
            // keys present in both end up with the device file's value.
            eib.readPropertiesFile("/etc/tp-device.conf-default", prop);
            eib.readPropertiesFile("/etc/tp-device.conf", prop);
            System.out.println("Properties=" + prop);
            eib.disconnect();
            return;
        }
    }
}
