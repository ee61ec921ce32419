package com.welrator.ttplay;

import org.apache.log4j.Logger;

/**
 * Plain stand-in for the device's TtPlay renderer (a native video/animation player the SIP phone
 * pauses while its dialog is shown). It replaces that renderer: it only keeps and logs the
 * render switch, it renders nothing.
 */
public class TtPlay {

    private static final Logger log = Logger.getLogger(TtPlay.class);

    private static TtPlay instance = null;

    /**
     * Starts enabled until enableRender(false).
     */
    private volatile boolean render = true;

    /**
     * Created on the first call. Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized TtPlay getInstance() {
        if (instance == null) instance = new TtPlay();
        return instance;
    }

    public void enableRender(boolean enable) {
        render = enable;
        if (log.isDebugEnabled()) log.debug("Render " + (enable ? "enabled" : "disabled"));
    }
}
