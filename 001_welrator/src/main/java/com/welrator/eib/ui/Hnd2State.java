package com.welrator.eib.ui;

/**
 * Two-state UI handle (0 off, 1 on).
 */
public interface Hnd2State extends HndState {
}
