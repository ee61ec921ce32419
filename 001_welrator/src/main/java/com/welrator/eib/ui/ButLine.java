package com.welrator.eib.ui;

/**
 * Line shape; its handle shows dynamic text only.
 */
public interface ButLine extends UIComponent {
}
