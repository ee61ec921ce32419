/*
 * Contract for a component that accepts an added object and removes an element.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.dnd;

public interface DNDComponentInterface
{
   public void addElement( Object object );
   public void removeElement();
}
