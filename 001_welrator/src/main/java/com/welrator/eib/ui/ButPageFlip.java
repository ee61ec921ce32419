package com.welrator.eib.ui;

/**
 * Page flip button; the page switch itself is done by the canvas.
 */
public interface ButPageFlip extends UIComponent {
}
