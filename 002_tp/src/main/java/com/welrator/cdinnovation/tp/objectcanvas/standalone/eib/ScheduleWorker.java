/*
 * Defines a Thread named ScheduleWrkr with a LinkedList field; its run body is empty, so a started
 * worker finishes at once.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.eib;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class ScheduleWorker extends Thread {

    private static final Logger log = Logger.getLogger(ScheduleWorker.class);
    private LinkedList events = new LinkedList();

    public ScheduleWorker() {
        super("ScheduleWrkr");
    }

    @Override
    public void run() {

    }
}
