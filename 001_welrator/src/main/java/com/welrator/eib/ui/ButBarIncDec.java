package com.welrator.eib.ui;

/**
 * Bar with increment and decrement arrows; the bar shares the peer.
 */
public interface ButBarIncDec extends ButBar {
}
