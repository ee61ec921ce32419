/*
 * Stand-in for the touch-panel device (replaces the panel reached over SSH by
 * com.welrator.cdinnovation.tp.ssh.RemoteEIBDevice / SchSession).
 *
 * An SSH server (Apache MINA SSHD) on this machine with password login. Every device path maps under
 * the root folder it is given. It answers the commands the installer sends:
 *   /tpinstaller/tpctrl.sh start|restart '<zip>', stop, status, version, serial
 *   /bin/date                 prints the device clock (its own: an offset to this machine's clock)
 *   /bin/date MMddHHmmyyyy    sets the device clock (".ss" may follow)
 *   /bin/cat '<f>', /bin/rm '<f>'
 *   scp -t / scp -f           to and from its folder
 * It never runs a command of this machine; anything else is answered as an unknown command (exit 127).
 */
package com.welrator.stubs.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class DeviceStandIn {

    public static final String VERSION = "1.0-standin";
    public static final String SERIAL = "STANDIN-0001";
    private static final String CTRL = "/tpinstaller/tpctrl.sh";
    private static final DateTimeFormatter SET_FORMAT = DateTimeFormatter.ofPattern("MMddHHmmyyyy[.ss]");

    private final Path root;
    private final SshServer sshd;
    /** device clock = this machine's clock + offset */
    private volatile long clockOffset = 0;
    /** device path of the running project, null when stopped */
    private volatile String running = null;

    /**
     * Starts the device on host:port (port 0 picks a free one).
     */
    public DeviceStandIn(String host, int port, Path rootDir, final String user, final String password) throws IOException {
        root = rootDir.toAbsolutePath().normalize();
        Files.createDirectories(root.resolve("tpinstaller/projects"));
        Files.createDirectories(root.resolve("tpinstaller/work")); // the runtime's work folder: persistent storage
        Files.createDirectories(root.resolve("etc"));
        Path conf = root.resolve("etc/tp-device.conf-default");
        if (!Files.exists(conf)) {
            Files.write(conf, "EIB_ADDRESS=\"1.1.1\"\nEIBNET_SERVER=\"false\"\n".getBytes(StandardCharsets.UTF_8));
        }
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost(host);
        sshd.setPort(port);
        // an EC host key: the old JSch client knows ecdsa-sha2-nistp256
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((u, p, s) -> user.equals(u) && password.equals(p));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.setCommandFactory(new ScpCommandFactory.Builder()
                .withDelegate((channel, command) -> new DeviceCommand(command)).build());
        sshd.start();
    }

    public int getPort() {
        return sshd.getPort();
    }

    public void stop() throws IOException {
        sshd.stop();
    }

    /** Maps a device path under the root folder; null if it leaves the folder. */
    private Path map(String devicePath) {
        Path p = root.resolve(devicePath.replaceFirst("^/+", "")).normalize();
        return p.startsWith(root) ? p : null;
    }

    /** Splits a command line as sh does for words: quotes and backslashes; nothing else. */
    static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder w = null;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\'') {
                int end = line.indexOf('\'', i + 1);
                if (end < 0) {
                    end = line.length();
                }
                w = (w == null ? new StringBuilder() : w).append(line, i + 1, end);
                i = end;
            } else if (c == '"') {
                w = w == null ? new StringBuilder() : w;
                for (i++; i < line.length() && line.charAt(i) != '"'; i++) {
                    if (line.charAt(i) == '\\' && i + 1 < line.length()) {
                        i++;
                    }
                    w.append(line.charAt(i));
                }
            } else if (c == '\\' && i + 1 < line.length()) {
                w = (w == null ? new StringBuilder() : w).append(line.charAt(++i));
            } else if (Character.isWhitespace(c)) {
                if (w != null) {
                    words.add(w.toString());
                }
                w = null;
            } else {
                w = (w == null ? new StringBuilder() : w).append(c);
            }
        }
        if (w != null) {
            words.add(w.toString());
        }
        return words;
    }

    /** Runs one command line; writes to out/err and returns the exit code. */
    int run(String line, StringBuilder out, StringBuilder err) {
        List<String> a = words(line);
        String cmd = a.isEmpty() ? "" : a.get(0);
        String arg = a.size() > 1 ? a.get(1) : null;
        switch (cmd) {
            case "/bin/date":
                if (arg != null) {
                    try {
                        // Only a four-digit year is accepted here, and only the offset moves,
                        // unlike the real date, which also takes MMddHHmm with no year or a
                        // two-digit one and sets the system clock.
                        LocalDateTime t = LocalDateTime.parse(arg, SET_FORMAT);
                        clockOffset = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                                - System.currentTimeMillis();
                    } catch (DateTimeParseException e) {
                        err.append("date: invalid date '").append(arg).append("'\n");
                        return 1;
                    }
                }
                out.append(new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US)
                        .format(new Date(System.currentTimeMillis() + clockOffset))).append('\n');
                return 0;
            case "/bin/cat":
            case "/bin/rm":
                // Only the first operand is used, unlike the real cat and rm, which take several;
                // with none, the real cat reads standard input, which this command never reads.
                Path f = arg == null ? null : map(arg);
                // A directory gives the same message here, where the real cat and rm report that
                // it is a directory.
                if (f == null || !Files.isRegularFile(f)) {
                    err.append(cmd.substring(5)).append(": ").append(arg).append(": No such file or directory\n");
                    return 1;
                }
                try {
                    if (cmd.equals("/bin/rm")) {
                        Files.delete(f);
                    } else {
                        out.append(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                    }
                    return 0;
                } catch (IOException e) {
                    err.append(e.getMessage()).append('\n');
                    return 1;
                }
            case CTRL:
                return control(arg, a.size() > 2 ? a.get(2) : null, out, err);
            default:
                err.append("sh: ").append(cmd).append(": not found\n");
                return 127;
        }
    }

    private int control(String action, String project, StringBuilder out, StringBuilder err) {
        switch (String.valueOf(action)) {
            case "start":
            case "restart":
                Path zip = project == null ? null : map(project);
                if (zip == null || !Files.isRegularFile(zip)) {
                    err.append("tpctrl: project not found: ").append(project).append('\n');
                    return 1;
                }
                running = project;
                return 0;
            case "stop":
                running = null;
                return 0;
            case "status":
                out.append(running == null ? "stopped" : "running " + running).append('\n');
                return 0;
            case "version":
                out.append(VERSION).append('\n');
                return 0;
            case "serial":
                out.append(SERIAL).append('\n');
                return 0;
            default:
                err.append("usage: tpctrl.sh start|stop|restart|status|version|serial\n");
                return 2;
        }
    }

    /** One exec request that is not scp. */
    private class DeviceCommand implements Command {
        private final String line;
        private OutputStream out;
        private OutputStream err;
        private ExitCallback exit;

        DeviceCommand(String line) {
            this.line = line;
        }

        public void setInputStream(InputStream in) {
        }

        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        public void setErrorStream(OutputStream err) {
            this.err = err;
        }

        public void setExitCallback(ExitCallback exit) {
            this.exit = exit;
        }

        public void start(ChannelSession channel, Environment env) throws IOException {
            StringBuilder o = new StringBuilder();
            StringBuilder e = new StringBuilder();
            int code = run(line, o, e);
            System.out.println("device: " + line + " -> " + code);
            out.write(o.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            err.write(e.toString().getBytes(StandardCharsets.UTF_8));
            err.flush();
            exit.onExit(code);
        }

        public void destroy(ChannelSession channel) {
        }
    }

    /**
     * Usage: DeviceStandIn port rootDir user password. Listens on the address in the system
     * property tp.device.host (default 127.0.0.1).
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: DeviceStandIn port rootDir user password");
            System.exit(2);
        }
        DeviceStandIn device = new DeviceStandIn(System.getProperty("tp.device.host", "127.0.0.1"),
                Integer.parseInt(args[0]), Paths.get(args[1]), args[2], args[3]);
        System.out.println("device stand-in listening on port " + device.getPort() + ", root " + device.root);
        Thread.currentThread().join();
    }
}
