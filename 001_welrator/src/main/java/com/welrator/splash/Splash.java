package com.welrator.splash;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Window;

import org.apache.log4j.Logger;

/**
 * The start-up progress window: a message and a progress bar in the middle of the screen. It
 * opens on the first progress message and stays until {@link #disposeSplash()}. Without a display
 * the messages are only logged.
 */
public class Splash {

    private static final Logger log = Logger.getLogger(Splash.class);

    /**
     * Window, label and bar are touched only on the AWT event thread. A null window means no
     * splash is open.
     */
    private static Window window = null;
    private static Label message = null;
    private static Bar bar = null;

    private static class Bar extends Panel {
        private static final long serialVersionUID = 1L;
        /**
         * Negative: only the frame is drawn, without a fill.
         */
        volatile double percent = -1;

        @Override
        public void paint(Graphics g) {
            Dimension d = getSize();
            g.setColor(Color.LIGHT_GRAY);
            g.drawRect(0, 0, d.width - 1, d.height - 1);
            if (percent >= 0) {
                g.setColor(new Color(0x3070C0));
                // Values above 100 draw a full bar. At 50 on a 402 px wide bar the fill is 200 px
                // inside the 1 px frame.
                g.fillRect(1, 1, (int)((d.width - 2) * Math.min(percent, 100.0) / 100.0), d.height - 2);
            }
        }
    }

    /** shows a message and keeps the progress bar as it is */
    public static void progress(String msg) {
        progress(msg, -1);
    }

    /** shows a message and the progress in percent (0..100; negative leaves the bar as it is) */
    public static void progress(String msg, double percent) {
        log.info(msg);
        // Headless: log only, since an AWT Window cannot be created there.
        if (GraphicsEnvironment.isHeadless()) return;
        EventQueue.invokeLater(() -> {
            // Opened on the first message. After disposeSplash, a later message opens a new
            // window.
            if (window == null) open();
            message.setText(msg);
            if (percent >= 0) {
                bar.percent = percent;
                bar.repaint();
            }
        });
    }

    public static void disposeSplash() {
        if (GraphicsEnvironment.isHeadless()) return;
        EventQueue.invokeLater(() -> {
            // Nothing to close if no message was ever shown.
            if (window == null) return;
            window.dispose();
            window = null;
        });
    }

    private static void open() {
        window = new Window(null);
        window.setBackground(Color.WHITE);
        window.setLayout(new BorderLayout(8, 8));
        message = new Label("", Label.CENTER);
        message.setFont(new Font("Tahoma", Font.BOLD, 16));
        bar = new Bar();
        bar.setPreferredSize(new Dimension(360, 16));
        window.add(message, BorderLayout.CENTER);
        window.add(bar, BorderLayout.SOUTH);
        window.setSize(400, 90);
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }
}
