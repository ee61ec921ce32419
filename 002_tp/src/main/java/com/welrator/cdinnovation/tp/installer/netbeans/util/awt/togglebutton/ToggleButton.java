/*
 * A click on an enabled button and a call from outside both go through setSelected, the only place
 * where the state changes. It repaints and notifies the listener chain only when the value really
 * differs, so setting the current state again fires nothing. paint and getPreferredSize read the
 * same image fields, which the constructor filters once, and fall back to drawing and measuring
 * the label when those images are null.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.togglebutton;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;

/**
 * A button that stays pressed until it is clicked again. It shows the up image when released and
 * the down image when pressed (near-magenta pixels made transparent), or, without images, its
 * label in a raised or sunken frame. Every change of state, by a click or by setSelected, is
 * reported to the item listeners with this button as item. A disabled button ignores clicks.
 */
public class ToggleButton extends Canvas implements ItemSelectable
{
    private static final long serialVersionUID = 1L;

    private final String label;
    private final Image upImage;
    private final Image downImage;
    private boolean selected;
    /**
     * Head of the AWTEventMulticaster chain built by addItemListener; null while no listener is
     * registered, and transient so it is left out of serialization.
     */
    private transient ItemListener itemListener;

    public ToggleButton(String label, Image upImage, Image downImage, boolean selected)
    {
        this.label = label;
        this.upImage = transparent(upImage);
        this.downImage = transparent(downImage);
        this.selected = selected;
        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if(isEnabled())
                {
                    // Toggling through setSelected instead of the field makes a click fire the
                    // same item event as a change made in code.
                    setSelected(!isSelected());
                }
            }
        });
    }

    private Image transparent(Image image)
    {
        // A null image stays null, which makes paint draw the label for that state instead.
        return image == null ? null : getToolkit().createImage(new FilteredImageSource(image.getSource(), new TransparentFilter()));
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        // Returning here keeps a repeated call with the same state from repainting or firing a
        // duplicate event.
        if(this.selected == selected)
        {
            return;
        }
        this.selected = selected;
        repaint();
        if(itemListener != null)
        {
            itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
                    selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        }
    }

    public Object[] getSelectedObjects()
    {
        // The label is the only item; when released the result is null, not an empty array.
        return selected ? new Object[] { label } : null;
    }

    public void addItemListener(ItemListener l) { itemListener = AWTEventMulticaster.add(itemListener, l); }
    public void removeItemListener(ItemListener l) { itemListener = AWTEventMulticaster.remove(itemListener, l); }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Repainting is needed because the label colour depends on the enabled state.
        repaint();
    }

    public void paint(Graphics g)
    {
        Dimension d = getSize();
        Image image = selected ? downImage : upImage;
        if(image != null)
        {
            // The image is centred: a 40-pixel-wide image in a 60-pixel-wide button starts at x =
            // (60 - 40) / 2 = 10. Passing this as observer repaints once an image that was still
            // loading arrives.
            g.drawImage(image, (d.width - image.getWidth(this)) / 2, (d.height - image.getHeight(this)) / 2, this);
            return;
        }
        g.setColor(selected ? getBackground().darker() : getBackground());
        g.fill3DRect(0, 0, d.width, d.height, !selected);
        // A pressed label keeps the foreground colour even when disabled; only a released,
        // disabled one is grey.
        g.setColor(isEnabled() || selected ? getForeground() : Color.gray);
        if(label != null)
        {
            FontMetrics fm = g.getFontMetrics(getFont());
            int shift = selected ? 1 : 0;
            g.setFont(getFont());
            // The baseline is the top of the vertically centred text plus the ascent: for height
            // 30, font height 14 and ascent 11, y = (30 - 14) / 2 + 11 = 19, plus 1 when pressed.
            g.drawString(label, (d.width - fm.stringWidth(label)) / 2 + shift,
                    (d.height - fm.getHeight()) / 2 + fm.getAscent() + shift);
        }
    }

    public Dimension getPreferredSize()
    {
        Image image = upImage != null ? upImage : downImage;
        if(image != null)
        {
            return new Dimension(image.getWidth(this), image.getHeight(this));
        }
        FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        // Adds 20 pixels of width and 12 of height around the text, and a null label measures as
        // empty: text 50 wide and 15 high gives 70 by 27.
        return new Dimension(fm.stringWidth(label == null ? "" : label) + 20, fm.getHeight() + 12);
    }

    public Dimension getMinimumSize()
    {
        // Minimum equals preferred, so a layout can't shrink the button below its image or label.
        return getPreferredSize();
    }
}
