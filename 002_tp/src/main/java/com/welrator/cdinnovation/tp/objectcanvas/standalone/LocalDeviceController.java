/*
 * Runs fixed shell commands on the local device through one shared controller to read and set the
 * clock, reboot, and read the network address, firmware version and serial number. Commands whose
 * output matters go through executeOutputCommandWait, which collects standard output into a single
 * string; the rest go through executeNoOutputCommandWait, which waits for the exit code. In both,
 * StreamGobbler threads drain the streams that are not read directly, logging each line at debug
 * level. Every public method catches all exceptions, logs them, and returns an empty string or
 * nothing.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class LocalDeviceController {
   
    /**
     * Created lazily by getInstance and then handed to every later caller of it.
     */
    protected static LocalDeviceController instance;
   
    private static final String REBOOT_CMD = "/sbin/reboot";
    private static final String DATE_CMD = "/bin/date";
    private static final String SYNC_DATE_CMD = "/sbin/hwclock -wu";
    private static final String GET_IP_ADDRS_CMD = "/sbin/ifconfig eth0";
	private static final String GET_FIRMWARE_VERSION_CMD = "/tpinstaller/tpctrl.sh version";
	private static final String GET_SERIAL_NUMBER_CMD = "/tpinstaller/tpctrl.sh serial";
    /**
     * Month, day, hour, minute, four-digit year, then seconds after a dot: the argument order the
     * date command takes when setting the clock. It is shared by every setLocalDate call.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmyyyy.ss");
    
    private static final Logger log = Logger.getLogger(LocalDeviceController.class);
  
    protected LocalDeviceController() {
    }
    
    public static LocalDeviceController getInstance() {
        if (instance == null) {
            instance = new LocalDeviceController();
        }
        return instance;
    }
    
    /**
     * If there is no local TP device, an empty string is returned.
     */
    public String readLocalTime() {
        try {
            String res =  executeOutputCommandWait(DATE_CMD);
            // Runs after the read, so each read also rewrites the hardware clock (in UTC) from the
            // system time; its exit code is ignored.
            executeNoOutputCommandWait(SYNC_DATE_CMD);
            log.debug(DATE_CMD + " returns " + res);
            return res;
        } catch(Exception e) {
            log.error("Unable to execute DATE_CMD", e);
            return "";
        }
    }
    
    public void setLocalDate(Date date) {
        try {
            // The formatted date becomes the single argument of the date command, which sets the
            // system clock; the hardware clock is not synced in this method.
            String cmd = DATE_CMD + " " + dateFormat.format(date);
            log.debug("Executing command:" + cmd);
            int retCode = executeNoOutputCommandWait(cmd);
            log.debug(cmd + " (exit:" + retCode + ")");
        } catch(Exception e) {
            log.error("Unable to execute setLocalDate command", e);
        }
    }
    
    public void rebootDevice() {
        try {
            String cmd = REBOOT_CMD;
            log.debug("Executing command:" + cmd);
            int retCode = executeNoOutputCommandWait(cmd);
            log.debug(cmd + " (exit:" + retCode + ")");
        } catch(Exception e) {
            log.error("Unable to execute " + REBOOT_CMD + " command", e);
        }
    }
    
    /**
     * If there is no local TP device, an empty string is returned.
     */
    public String readIPAddress() {
        try {
            String cmd =  executeOutputCommandWait(GET_IP_ADDRS_CMD);
            String ret; // the output of the command is inet addr:xxx.xxx.xxx.xxx
            // The address begins right after the ten characters of "inet addr:". If the marker
            // starts at index 20, pos is 30 and the address runs up to the next space.
            int pos = cmd.indexOf("inet addr:") + 10;
            int end = cmd.indexOf(" ", pos);
            ret = cmd.substring(pos, end);
            log.debug(GET_IP_ADDRS_CMD + " returns " + ret);
            return ret;
        } catch(Exception e) {
            log.error("Unable to execute GET_IP_ADDRS_CMD", e);
            return "";
        }
    }

    /**
     * If there is no local TP device, an empty string is returned.
     */
    public String readFirmwareVersion() {
        try {
            return executeOutputCommandWait(GET_FIRMWARE_VERSION_CMD);
        } catch(Exception e) {
            log.error("Unable to execute GET_FIRMWARE_VERSION_CMD", e);
            return "";
        }
    }

    /**
     * If there is no local TP device, an empty string is returned.
     */
    public String readSerialNumber() {
        try {
            return executeOutputCommandWait(GET_SERIAL_NUMBER_CMD);
        } catch(Exception e) {
            log.error("Unable to execute GET_SERIAL_NUMBER_CMD", e);
            return "";
        }
    }

    /**
     * Starts the command and drains both its error and output streams on separate threads, so the
     * child cannot stall on a full pipe. It then blocks until the child exits and returns the exit
     * code. The gobbler threads are not joined, so their debug lines may appear after this method
     * returns.
     */
    private int executeNoOutputCommandWait(String cmd) throws Exception {
        Runtime rt = Runtime.getRuntime();
        Process proc = rt.exec(cmd);
        // any error message?
        StreamGobbler errorGobbler = new 
          StreamGobbler(proc.getErrorStream(), "ERROR");            

        // any output?
        StreamGobbler outputGobbler = new 
          StreamGobbler(proc.getInputStream(), "OUTPUT");
   
        // kick them off
        errorGobbler.start();
        outputGobbler.start();
        int exitVal = proc.waitFor();
        log.debug("ExitValue: " + exitVal);
        return proc.exitValue();
        
    }
    
    /**
     * Reads standard output line by line until the stream closes and joins the lines with their
     * terminators dropped, so multi-line output comes back as one line; the exit code is neither
     * awaited nor checked. Exceptions from starting the process propagate to the caller, while a
     * read failure is logged and whatever was read so far is returned.
     */
    private String executeOutputCommandWait(String cmd) throws Exception {
        Runtime rt = Runtime.getRuntime();
        Process proc = rt.exec(cmd);
        // any error messages?
        StreamGobbler errorGobbler = new 
          StreamGobbler(proc.getErrorStream(), "ERROR");            

        // kick it off
        errorGobbler.start();

        StringBuffer ret = new StringBuffer();
        try {
            InputStreamReader isr = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader(isr);
            String line=null;
            while ((line = br.readLine()) != null)
                ret.append(line);
        } catch (IOException ioe) {
            ioe.printStackTrace();  
            log.error(ioe);
        }
        return ret.toString();
    }

    /**
     * Copies each line of a process stream to the optional redirect stream and, when debug logging
     * is on, logs it prefixed with the type label, until the stream ends. Both callers in this
     * class pass no redirect, so lines are only logged.
     */
    private class StreamGobbler extends Thread {
        InputStream is;
        String type;
        OutputStream os;
        
        StreamGobbler(InputStream is, String type) {
            this(is, type, null);
        }
        
        StreamGobbler(InputStream is, String type, OutputStream redirect) {
           super("StreamGobbler");
           this.is = is;
           this.type = type;
           this.os = redirect;
        }
        
        public void run() {
            try {
                PrintWriter pw = null;
                if (os != null) {
                    pw = new PrintWriter(os);
                }
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line=null;
                while ( (line = br.readLine()) != null) {
                    if (pw != null) {
                        
                       pw.println(line);
                       
                    }
                    // Lines are read even when debug is off, which keeps the child's stream
                    // drained.
                    if (log.isDebugEnabled())
                        log.debug(type + ">" + line);
                }
                if (pw != null) {
                   pw.flush();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();  
            }
        }
    }
}
