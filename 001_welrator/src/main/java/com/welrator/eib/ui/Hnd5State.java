package com.welrator.eib.ui;

/**
 * Five-state UI handle.
 */
public interface Hnd5State extends HndState {
}
