package com.welrator.eib.ui;

/**
 * Oval shape; its handle shows dynamic text only.
 */
public interface ButOval extends UIComponent {
}
