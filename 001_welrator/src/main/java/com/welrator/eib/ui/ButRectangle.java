package com.welrator.eib.ui;

/**
 * Rectangle shape; its handle shows dynamic text only.
 */
public interface ButRectangle extends UIComponent {
}
