package com.welrator.eib.ui;

/**
 * Text area; its handle shows the text received.
 */
public interface TextArea extends UIComponent {
}
