package com.welrator.work;

/**
 * A piece of work run by {@link Workers} on one of its threads.
 */
public abstract class Work {

    /** does the work; the result is the work's own business */
    public abstract Object execute();
}
