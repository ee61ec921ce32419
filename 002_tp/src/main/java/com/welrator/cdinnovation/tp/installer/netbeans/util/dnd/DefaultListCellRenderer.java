/*
 * Renders JList cells with one reused opaque label. Colours follow the list's selection state.
 * Text and icon come from a DefaultListItem when the value is one; otherwise the value's toString
 * is shown.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.dnd;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class DefaultListCellRenderer
    implements ListCellRenderer
{
   /**
    * One instance is returned for every cell, so each call overwrites the label's state left by
    * the previous cell.
    */
   protected JLabel theLabel;

   public DefaultListCellRenderer()
   {
      theLabel = new JLabel();
      // Without opacity a JLabel paints no background, so the selection background would not show.
      theLabel.setOpaque( true );
   }

   public Component getListCellRendererComponent( JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus )
   {
      DefaultListItem li = null;
      
      if ( value instanceof DefaultListItem )
      {
         li = ( DefaultListItem ) value;
      }

      theLabel.setFont( list.getFont() );

      if ( isSelected )
      {
         theLabel.setForeground( list.getSelectionForeground() );
         theLabel.setBackground( list.getSelectionBackground() );
      }
      else
      {
         theLabel.setForeground( list.getForeground() );
         theLabel.setBackground( list.getBackground() );
      }

      if ( li != null )
      {
         theLabel.setText( li.getText() );
         theLabel.setIcon( li.getIcon() );
      }
      else
      {
         theLabel.setText( value.toString() );
      }

      return theLabel;
   }
}
