package com.welrator.eib.ui;

/**
 * Alphanumeric analog entry with increment and decrement arrows; the centre area shares the peer.
 */
public interface ButAnalogAlphanumericIncDec extends ButAnalogAlphanumeric {
}
