package com.welrator.embed.gui;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import com.welrator.eib.Project;
import com.welrator.eibbus.EibAddr;

/**
 * The device settings. They live in a plain settings file of KEY="value" lines (the form a shell
 * can source), read over its defaults file: the path is the system property {@value #CONF_PROPERTY}
 * (default {@value #CONF_DEFAULT}), the defaults are the same path with "-default" appended.
 * Changes made through {@link SetupIface} go to the settings file, never to the defaults.
 * <p>
 * Reboot, power off, touch calibration and the clock are the device's: they run the device control
 * command named by the setting {@value #CTRL_CMD_KEY} with the request as arguments
 * ({@code recalibrate}, {@code reboot <sec>}, {@code poweroff <sec>}, {@code setdate MMddHHmmyyyy.ss}).
 * Without that setting nothing is run.
 */
public class Setup implements SetupIface {

    private static final Logger log = Logger.getLogger(Setup.class);

    public static final String CONF_PROPERTY = "tp.device.conf";
    public static final String CONF_DEFAULT  = "/etc/tp-device.conf";
    public static final String CTRL_CMD_KEY  = "DEVICE_CTRL_CMD";
    public static final String TIMEZONE_KEY  = "LOCALE_TIMEZONE";

    private static final long CTRL_WAIT_SEC = 10;

    private static Setup instance = null;
    private static Map<String,String> configData = null;
    private static Project currentProject = null;

    private Setup() {
    }

    public static synchronized SetupIface getInstance() {
        if (instance == null) instance = new Setup();
        return instance;
    }

    //***********************************************************************************************
    // settings file

    public static File getConfigFile() {
        return new File(System.getProperty(CONF_PROPERTY, CONF_DEFAULT));
    }

    /** the settings as read the first time they were asked for */
    public static synchronized Map<String,String> getConfigData() {
        if (configData == null) configData = getCurrentConfigData();
        return configData;
    }

    /** the settings as they are in the files now */
    public static Map<String,String> getCurrentConfigData() {
        File file = getConfigFile();
        Map<String,String> map = new LinkedHashMap<String,String>();
        readConfig(new File(file.getPath() + "-default"), map);
        readConfig(file, map);
        return Collections.unmodifiableMap(map);
    }

    /** the SIP_* settings of the given settings file, or of the device settings for null */
    public static Map<String,String> readSipConfig(String fileName) {
        Map<String,String> all = getCurrentConfigData();
        if (fileName != null) {
            all = new LinkedHashMap<String,String>();
            readConfig(new File(fileName), all);
        }
        Map<String,String> sip = new LinkedHashMap<String,String>();
        for (Map.Entry<String,String> e : all.entrySet()) {
            if (e.getKey().startsWith("SIP_")) sip.put(e.getKey(), e.getValue());
        }
        return sip;
    }

    private static void readConfig(File file, Map<String,String> map) {
        if (!file.isFile()) return;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] kv = parseLine(line);
                if (kv != null) map.put(kv[0], kv[1]);
            }
        } catch (IOException e) {
            log.error("Unable to read settings file " + file + ": " + e.getMessage());
        }
    }

    /** KEY="value" (quotes optional) as {KEY, value}; null for blank, comment and other lines */
    private static String[] parseLine(String line) {
        line = line.trim();
        int eq = line.indexOf('=');
        if (line.startsWith("#") || (eq <= 0)) return null;
        String value = line.substring(eq + 1).trim();
        if ((value.length() >= 2) && (value.charAt(0) == value.charAt(value.length() - 1))
                && ((value.charAt(0) == '"') || (value.charAt(0) == '\''))) {
            boolean doubleQuoted = value.charAt(0) == '"';
            value = value.substring(1, value.length() - 1);
            if (doubleQuoted) value = value.replaceAll("\\\\([\\\\\"$`])", "$1");
        }
        return new String[] { line.substring(0, eq).trim().toUpperCase(), value };
    }

    /** sets KEY="value" in the settings file: the key's line is replaced, or a line is added */
    private static synchronized void writeConfig(String key, String value) throws IOException {
        File file = getConfigFile();
        key = key.toUpperCase();
        List<String> lines = file.isFile()
                ? new ArrayList<String>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
                : new ArrayList<String>();
        // inside the double quotes a shell takes \ " $ and ` literally only behind a backslash
        String newLine = key + "=\"" + value.replaceAll("([\\\\\"$`])", "\\\\$1") + "\"";
        boolean found = false;
        for (int i = 0; i < lines.size(); i++) {
            String[] kv = parseLine(lines.get(i));
            if ((kv != null) && kv[0].equals(key)) {
                lines.set(i, newLine);
                found = true;
            }
        }
        if (!found) lines.add(newLine);
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), lines, StandardCharsets.UTF_8);
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    //***********************************************************************************************
    // typed getters on a settings map

    public static String getString(Map map, String key) {
        Object v = (map == null) ? null : map.get(key);
        return (v == null) ? null : v.toString();
    }

    public static String getString(Map map, String key, String def) {
        String v = getString(map, key);
        return (v == null) ? def : v;
    }

    public static int getInteger(Map map, String key, int def) {
        try {
            return Integer.parseInt(getString(map, key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long getLong(Map map, String key, long def) {
        try {
            return Long.parseLong(getString(map, key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** 1/true/yes/on/enabled or 0/false/no/off/disabled; anything else gives the default */
    public static boolean getBoolean(Map map, String key, boolean def) {
        String v = getString(map, key, "").trim().toLowerCase();
        if (v.equals("1") || v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("enabled")) return true;
        if (v.equals("0") || v.equals("false") || v.equals("no") || v.equals("off") || v.equals("disabled")) return false;
        return def;
    }

    /** null when the key is missing or not a number */
    public static Double getDouble(Map map, String key) {
        try {
            return Double.valueOf(getString(map, key, "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** sets the JVM's default time zone from the setting LOCALE_TIMEZONE, if there is one */
    public static void setDefaultTimeZone(Map map) {
        String id = getString(map, TIMEZONE_KEY);
        if ((id == null) || id.trim().isEmpty()) return;
        TimeZone.setDefault(TimeZone.getTimeZone(id.trim()));
        log.info("Default time zone: " + TimeZone.getDefault().getID());
    }

    /**
     * The running project the setup acts on: the button delays (PROJECT_LONGDELAY,
     * PROJECT_ULONGDELAY) are applied to it now and whenever they are saved, the EIB address and
     * the EIBnet server flag when they are saved; stopGracefully stops it.
     */
    public static synchronized void setCurrentProject(Project project) {
        currentProject = project;
        Map<String,String> map = getCurrentConfigData();
        for (String key : new String[] {"PROJECT_LONGDELAY", "PROJECT_ULONGDELAY"}) {
            if (map.containsKey(key)) apply(key, map.get(key));
        }
    }

    private static synchronized void apply(String key, String value) {
        Project p = currentProject;
        if (p == null) return;
        try {
            if ("PROJECT_LONGDELAY".equals(key)) p.setLongPushDelay(Double.parseDouble(value));
            else if ("PROJECT_ULONGDELAY".equals(key)) p.setUltraLongPushDelay(Double.parseDouble(value));
            else if ("EIB_ADDRESS".equals(key)) p.setEibLocalAddress(EibAddr.parseEibAddr(value));
            else if ("EIBNET_SERVER".equals(key)) p.setEibNetServerEnabled(getBoolean(Collections.singletonMap(key, value), key, false));
        } catch (RuntimeException e) {
            log.error("Setting " + key + "=" + value + " not applied: " + e.getMessage());
        }
    }

    //***********************************************************************************************
    // device control

    public static void lctrlRecalibrate(Object param) {
        deviceCtrl("recalibrate");
    }

    public static void lctrlReboot(int delay) {
        deviceCtrl("reboot", String.valueOf(delay));
    }

    public static void lctrlPoweroff(int delay) {
        deviceCtrl("poweroff", String.valueOf(delay));
    }

    /** runs the device control command with the request; the exit code, or -1 when none ran */
    static int deviceCtrl(String... request) {
        String cmd = getString(getCurrentConfigData(), CTRL_CMD_KEY, "").trim();
        if (cmd.isEmpty()) {
            log.warn("No device control command (" + CTRL_CMD_KEY + "), request '" + String.join(" ", request) + "' is dropped.");
            return -1;
        }
        List<String> argv = new ArrayList<String>();
        argv.add(cmd);
        Collections.addAll(argv, request);
        try {
            Process p = new ProcessBuilder(argv).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(CTRL_WAIT_SEC, TimeUnit.SECONDS)) {
                log.warn("Device control '" + argv + "' still runs.");
                return -1;
            }
            if (p.exitValue() != 0) log.error("Device control '" + argv + "' failed: " + p.exitValue());
            return p.exitValue();
        } catch (IOException e) {
            log.error("Unable to run device control '" + argv + "': " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return -1;
    }

    //***********************************************************************************************
    // SetupIface: current settings, written to the settings file

    public String getString(String key) {
        return getString(getCurrentConfigData(), key);
    }

    public String getString(String key, String def) {
        return getString(getCurrentConfigData(), key, def);
    }

    public int getInteger(String key, int def) {
        return getInteger(getCurrentConfigData(), key, def);
    }

    public double getDouble(String key, double def) {
        Double d = getDouble(getCurrentConfigData(), key);
        return (d == null) ? def : d.doubleValue();
    }

    public boolean getBoolean(String key, boolean def) {
        return getBoolean(getCurrentConfigData(), key, def);
    }

    public void setString(String key, String value) throws com.welrator.rmi.RemoteException {
        try {
            writeConfig(key, value);
            apply(key, value);
        } catch (IOException e) {
            throw new com.welrator.rmi.RemoteException("Unable to save setting " + key, e);
        }
    }

    public void setDouble(String key, double value) throws com.welrator.rmi.RemoteException {
        setString(key, String.valueOf(value));
    }

    public void setBoolean(String key, boolean value) throws com.welrator.rmi.RemoteException {
        setString(key, value ? "1" : "0");
    }

    public TimeZone getTimeZoneLOC() {
        String id = getString(TIMEZONE_KEY);
        return ((id == null) || id.trim().isEmpty()) ? TimeZone.getDefault() : TimeZone.getTimeZone(id.trim());
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** the clock is set in the form /bin/date takes, in the controller's local time */
    public void ctrlSetDateTime(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("MMddHHmmyyyy.ss");
        f.setTimeZone(getTimeZoneLOC());
        deviceCtrl("setdate", f.format(date));
    }

    public void ctrlRecalibrate(Object param) {
        lctrlRecalibrate(param);
    }

    public void ctrlReboot(int delay) {
        lctrlReboot(delay);
    }

    public void ctrlPoweroff(int delay) {
        lctrlPoweroff(delay);
    }

    /** stops the current project, which writes its persistent storage */
    public void stopGracefully() {
        log.info("Graceful stop requested.");
        Project p = currentProject;
        if (p != null) p.stop();
    }
}
