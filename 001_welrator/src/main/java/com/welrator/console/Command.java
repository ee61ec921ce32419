package com.welrator.console;

import java.util.Map;
import java.util.TreeMap;

/**
 * A console command. Creating one registers it with every shell by its name and its alias.
 */
public abstract class Command {

    /**
     * Keys are lower-cased, so lookups ignore case. The TreeMap keeps them sorted for all(). An
     * alias is a second key for the same Command.
     */
    private static final Map<String,Command> commands = new TreeMap<String,Command>();

    private final String name;
    private final String alias;
    private final String help;
    private final ParamDef[] params;

    public Command(String name, String alias, String help, ParamDef[] params) {
        this.name = name;
        this.alias = alias;
        this.help = help;
        this.params = (params == null) ? new ParamDef[0] : params;
        synchronized (commands) {
            // A later command with the same name or alias replaces the earlier one under that key.
            commands.put(name.toLowerCase(), this);
            if (alias != null) commands.put(alias.toLowerCase(), this);
        }
    }

    /** runs the command with its converted parameters; the result is the command's exit code */
    public abstract int execute(Shell shell, Object[] params);

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getHelp() {
        return help;
    }

    ParamDef[] getParams() {
        return params;
    }

    /** the command registered under the name or alias, or null */
    static Command find(String name) {
        synchronized (commands) {
            return commands.get(name.toLowerCase());
        }
    }

    /** the registered commands, each once, by name */
    static Command[] all() {
        synchronized (commands) {
            // distinct() drops the alias entries. Each command appears once, at the sorted
            // position of its first key, which may be its alias.
            return commands.values().stream().distinct().toArray(Command[]::new);
        }
    }
}
