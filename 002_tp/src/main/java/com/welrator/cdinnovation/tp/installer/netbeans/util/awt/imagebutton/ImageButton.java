/*
 * Tracks the press state from its own mouse listener and repaints only when that state changes.
 * paint draws the image from ImagePane centred, then a frame that is raised or sunken according to
 * that state. Added listeners are chained through AWTEventMulticaster and told of a click on
 * release.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton;

import java.awt.AWTEventMulticaster;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A button showing an image in a raised frame. It looks pressed while the mouse is held on it and
 * fires an ActionEvent when released over it. A disabled button ignores the mouse.
 */
public class ImageButton extends ImagePane
{
    private static final long serialVersionUID = 1L;

    private static final int BORDER = 2;

    /**
     * Transient: added listeners are not serialized.
     */
    private transient ActionListener actionListener;
    private boolean pressed;

    public ImageButton(Image img)
    {
        super(img);
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                if(isEnabled())
                {
                    setPressed(true);
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                // This is decided before the reset. A press dragged outside and released there
                // does not fire, and leaving the button clears the press, so re-entering before
                // release does not fire either.
                boolean fire = pressed && contains(e.getPoint());
                setPressed(false);
                if(fire && actionListener != null)
                {
                    actionListener.actionPerformed(new ActionEvent(ImageButton.this, ActionEvent.ACTION_PERFORMED, ""));
                }
            }

            public void mouseExited(MouseEvent e)
            {
                setPressed(false);
            }
        });
    }

    public void addActionListener(ActionListener l)
    {
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    private void setPressed(boolean pressed)
    {
        if(this.pressed != pressed)
        {
            this.pressed = pressed;
            repaint();
        }
    }

    public void update(Graphics g)
    {
        // Skips the default clearing before paint, since paint fills the whole area itself; the
        // button then does not flicker.
        paint(g);
    }

    /** The image, shifted by one pixel while pressed, inside a 3D frame. */
    public void paint(Graphics g)
    {
        Dimension d = getSize();
        g.setColor(getBackground() != null ? getBackground() : getParent().getBackground());
        g.fillRect(0, 0, d.width, d.height);
        int shift = pressed ? 1 : 0;
        // On a 40-pixel-wide button, a 32-pixel image is drawn at x 4, or at x 5 while pressed.
        g.drawImage(currentImg, (d.width - currentImg.getWidth(this)) / 2 + shift,
                (d.height - currentImg.getHeight(this)) / 2 + shift, this);
        for(int i = 0; i < BORDER; i++)
        {
            // Two nested rectangles, raised while the button is up and sunken while it is pressed.
            g.draw3DRect(i, i, d.width - 1 - 2 * i, d.height - 1 - 2 * i, !pressed);
        }
    }

    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        // Adds 6 pixels each way: two frame widths of 2 each, plus 2 more.
        return new Dimension(d.width + 2 * BORDER + 2, d.height + 2 * BORDER + 2);
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }
}
