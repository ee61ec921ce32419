/*
 * Reads command lines from a stream as UTF-8 and answers on a print stream, ending every message
 * with the shell's own line end. run loops over prompt, read and split. It ends on exit or quit,
 * and otherwise hands the first word and the remaining arguments to execute. execute answers help
 * itself or looks up the registered Command. It fills one value per ParamDef from the arguments or
 * the defaults and converts each through the ParamDef. Faults, bad input and non-zero exit codes
 * become printed messages, so the loop keeps running.
 */
package com.welrator.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A command shell: reads command lines, runs the registered {@link Command} a line names with its
 * parameters, and knows "help [command]" and "exit"/"quit" itself. Arguments are separated by
 * blanks; double quotes keep blanks in an argument.
 */
public class Shell {

    private static final Logger log = Logger.getLogger(Shell.class);

    private static final String PROMPT = "> ";

    /**
     * Decoded as UTF-8 whatever the platform charset is.
     */
    private final BufferedReader in;
    private final PrintStream out;
    /**
     * The console shell passes the platform separator, while the socket server passes "\r\n".
     */
    private final String newl;

    public Shell(InputStream in, PrintStream out, String newl) {
        this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        this.out = out;
        this.newl = newl;
    }

    public PrintStream out() {
        return out;
    }

    /** the line end this shell's output uses */
    public String newl() {
        return newl;
    }

    /** reads and runs command lines until "exit", "quit" or the end of the input */
    public void run() {
        try {
            while (true) {
                // The flush makes the prompt appear before readLine blocks.
                out.print(PROMPT);
                out.flush();
                String line = in.readLine();
                // The end of the input ends the shell like exit does.
                if (line == null) return;
                List<String> args = split(line);
                // A blank or whitespace-only line splits into no arguments and is skipped without
                // a message.
                if (args.isEmpty()) continue;
                String name = args.remove(0);
                // Checked before any lookup, case-insensitively, so a registered command named
                // exit or quit is never reached.
                if (name.equalsIgnoreCase("exit") || name.equalsIgnoreCase("quit")) return;
                execute(name, args);
            }
        } catch (IOException e) {
            log.debug("Shell input ended: " + e.getMessage());
        }
    }

    private void execute(String name, List<String> args) {
        // Also handled before Command.find, so a registered command named help is never run.
        if (name.equalsIgnoreCase("help")) {
            help(args.isEmpty() ? null : args.get(0));
            return;
        }
        Command cmd = Command.find(name);
        if (cmd == null) {
            print("Unknown command '" + name + "'. Type 'help' for the list.");
            return;
        }
        ParamDef[] defs = cmd.getParams();
        // Extra arguments are refused, but missing trailing ones may be filled from defaults.
        if (args.size() > defs.length) {
            print("Too many parameters for '" + cmd.getName() + "'.");
            return;
        }
        Object[] params = new Object[defs.length];
        for (int i = 0; i < defs.length; i++) {
            // With defs [a, b default "5"], "cmd x" gives a="x" and b="5"; with no argument for a,
            // the missing-parameter message is printed.
            String arg = (i < args.size()) ? args.get(i) : defs[i].getDefault();
            if (arg == null) {
                print("Missing parameter '" + defs[i].getName() + "' of '" + cmd.getName() + "'.");
                return;
            }
            try {
                params[i] = defs[i].convert(arg);
            } catch (NumberFormatException e) {
                print("Invalid value '" + arg + "' for parameter '" + defs[i].getName() + "'.");
                return;
            }
        }
        try {
            int res = cmd.execute(this, params);
            if (res != 0) print("Exit code " + res);
        } catch (Throwable t) {
            log.error("Command '" + name + "' failed", t);
            print("Error: " + t);
        }
    }

    private void help(String name) {
        // An unknown or absent name falls back to the full list.
        Command cmd = (name == null) ? null : Command.find(name);
        if (cmd == null) {
            StringBuilder sb = new StringBuilder("Commands: help [command], exit");
            for (Command c : Command.all()) {
                sb.append(newl).append("    ").append(c.getName());
                if (c.getAlias() != null) sb.append(" (").append(c.getAlias()).append(')');
                sb.append(" - ").append(c.getHelp());
            }
            print(sb.toString());
            return;
        }
        StringBuilder sb = new StringBuilder(cmd.getName());
        for (ParamDef p : cmd.getParams()) sb.append(" <").append(p.getName()).append('>');
        sb.append(newl).append("    ").append(cmd.getHelp());
        for (ParamDef p : cmd.getParams()) {
            sb.append(newl).append("    ").append(p.getName()).append(" - ").append(p.getHelp());
            if (p.getDefault() != null) sb.append(" (default '").append(p.getDefault()).append("')");
        }
        print(sb.toString());
    }

    private void print(String s) {
        out.print(s);
        out.print(newl);
        out.flush();
    }

    /**
     * A quote toggles quoting and starts an argument, so "" yields an empty argument. Quotes
     * inside a word join, as in ab"c d" giving "abc d". An unclosed quote runs to the end of the
     * line. For example, set "a b" c gives [set, a b, c].
     */
    private static List<String> split(String line) {
        List<String> args = new ArrayList<String>();
        StringBuilder cur = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (cur == null) cur = new StringBuilder();
            } else if (Character.isWhitespace(c) && !quoted) {
                if (cur != null) args.add(cur.toString());
                cur = null;
            } else {
                if (cur == null) cur = new StringBuilder();
                cur.append(c);
            }
        }
        if (cur != null) args.add(cur.toString());
        return args;
    }
}
