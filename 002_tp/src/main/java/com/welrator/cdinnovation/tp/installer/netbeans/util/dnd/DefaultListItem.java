/*
 * Holds a list entry's text, icon and an arbitrary context object. Text and context can be changed
 * later, the icon only at construction, and cloneItem puts the same three references into a new
 * item.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.dnd;

import java.io.Serializable;

import javax.swing.Icon;

public class DefaultListItem
    implements Serializable
{
   protected Icon   icon;
   protected String text;
   protected Object context;

   public DefaultListItem( String text, Icon icon, Object context )
   {
      this.icon = icon;
      this.text = text;
      this.context = context;
   }

   public Icon getIcon()
   {
      return icon;
   }

   public String getText()
   {
      return text;
   }

   public void setText( String text )
   {
      this.text = text;
   }

   public Object getContext()
   {
      return context;
   }

   public void setContext( Object context )
   {
      this.context = context;
   }
   
   public Object cloneItem()
   {
      return new DefaultListItem( text, icon, context );
   }
   
}
