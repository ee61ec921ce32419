package com.welrator.eib.ui;

/**
 * Four-state UI handle.
 */
public interface Hnd4State extends HndState {
}
