package com.welrator.eib.ui;

/**
 * Three-state UI handle.
 */
public interface Hnd3State extends HndState {
}
