package com.welrator.console;

/**
 * The shell on the program's standard input and output.
 */
public class ConsoleShell extends Shell {

    public ConsoleShell() {
        // Output lines end with the platform separator.
        super(System.in, System.out, System.lineSeparator());
    }
}
