package com.welrator.console;

/**
 * One parameter of a console command: its name, a help text, its type (String, Integer, Long,
 * Double or Boolean) and the default used when the command line leaves it out (null: required).
 */
public class ParamDef {

    private final String name;
    private final String help;
    private final Class type;
    private final String def;

    public ParamDef(String name, String help, Class type, String def) {
        this.name = name;
        this.help = help;
        this.type = type;
        this.def = def;
    }

    public String getName() {
        return name;
    }

    public String getHelp() {
        return help;
    }

    public String getDefault() {
        return def;
    }

    /** the argument as this parameter's type */
    Object convert(String arg) {
        // Integer, Long and Double throw NumberFormatException on bad text, and Shell reports
        // that. Boolean.valueOf never throws: any text but "true" in any case gives false.
        if (type == Integer.class) return Integer.valueOf(arg);
        if (type == Long.class)    return Long.valueOf(arg);
        if (type == Double.class)  return Double.valueOf(arg);
        if (type == Boolean.class) return Boolean.valueOf(arg);
        // String, and any type not listed above, keeps the text unchanged.
        return arg;
    }
}
