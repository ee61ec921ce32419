package com.welrator.eib.ui;

/**
 * Push on/off button built from push/release areas.
 */
public interface ButOnOffEx extends ButOnOff {
}
