/*
 * Supplies the leaf nodes under one serial-comm protocol, one per receiver and one per
 * transmitter. refreshKeys gathers the protocol's receivers and then its transmitters as keys.
 * createNodes picks the node class and icon from the key's runtime type. Each node holds this
 * object as its parent NodeUpdater, so its remove action, which calls
 * ProjectSerialCommNode.deleteSerialCommIO, can re-key the list afterwards.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.serialcomm;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.SerialCommPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.SerialCommIO;
import com.welrator.eib.SerialCommReceiver;
import com.welrator.eib.SerialCommTransmitter;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class SerialCommIOChildren extends Children.Keys implements NodeUpdater{

   /**
    * Icons shared by all IO nodes: the output icon marks transmitters and the input icon marks
    * receivers.
    */
   private static Image imageTransmitter=Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/output.gif");
   private static Image imageReceiver=Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/input.gif");

   private com.welrator.eib.Project project;
   private com.welrator.eib.SerialComm serialComm;

   /**
    * Registers with the SerialCommPanel singleton under the protocol, then builds the first key
    * set immediately.
    */
   public SerialCommIOChildren(com.welrator.eib.SerialComm serialComm,com.welrator.eib.Project project) {
      this.project=project;
      this.serialComm=serialComm;
      SerialCommPanel.getInstance().addNode(serialComm,this);
      refreshKeys();
   }

   @Override
   protected void removeNotify() {
      // Clearing the keys on collapse lets the framework drop the leaf nodes; addNotify rebuilds
      // them from the protocol.
      setKeys(Collections.EMPTY_SET);
   }

   @Override
   protected void addNotify() {
      refreshKeys();
   }

   /**
    * Receivers are added before transmitters, so all receivers come first in the tree; receivers
    * R1, R2 and transmitter T1 give the keys [R1, R2, T1].
    */
   public void refreshKeys(){
      Vector objects=new Vector();
      SerialCommIO scio;
      Iterator<SerialCommIO> iter=serialComm.receivers();
      while(iter.hasNext()){         
         scio=iter.next();
         objects.add(scio);
      }
      iter=serialComm.transmitters();
      while(iter.hasNext()){
         scio=iter.next();
         objects.add(scio);
      }
      setKeys(objects.toArray());
   }

   @Override
   protected Node[] createNodes(Object object) {
      SerialCommIO scio=(SerialCommIO)object;
      if(scio instanceof SerialCommReceiver) return new Node[]{new SerialCommReceiverNode(Children.LEAF,imageReceiver,scio,this)};
      if(scio instanceof SerialCommTransmitter) return new Node[]{new SerialCommTransmitterNode(Children.LEAF,imageTransmitter,scio,this)};
      // An IO that is neither a receiver nor a transmitter yields null, which Children.Keys treats
      // as no node for that key.
      return null;
   }

   /**
    * Leaf node for a receiver; eibReference must be a SerialCommIO.
    */
   public static class SerialCommReceiverNode extends BasicNode {

      public SerialCommReceiverNode(Children child, Image icon,Object eib,NodeUpdater parent) {
         super(child, icon,eib, parent);
      }

      @Override
      public String getDisplayName() {
         com.welrator.eib.SerialCommIO scio=(com.welrator.eib.SerialCommIO)eibReference;
         return scio.getDisplayName();
      }

      /**
       * Beyond the base update, only canvases showing the bound variable are refreshed; an unbound
       * receiver refreshes nothing extra.
       */
      @Override
      public void update(){
         super.update();
         com.welrator.eib.SerialCommIO scio=(com.welrator.eib.SerialCommIO)eibReference;
         com.welrator.eib.Variable var=scio.getVariable();
         if(var!=null) NetbeansUtil.refreshOpenedCanvases(var.getId());         
      }

      @Override
      public Action[] getActions(boolean flag) {
         final Action remove=new AbstractAction("Remove Receiver") {
            public void actionPerformed(ActionEvent e) {                 
               if(!NetbeansUtil.showConfirmationDialog("You are shure?", "Remove Receiver")) return;
               SerialCommIO scio=(SerialCommIO)eibReference;
               // The shared helper deletes related canvas objects and detaches the receiver. The
               // parent is then re-keyed so this node leaves the tree.
               ProjectSerialCommNode.deleteSerialCommIO(scio);               
               parent.refreshKeys();
            }
         };
         return new Action[]{remove};
      }
   }
   /**
    * Same as the receiver node except for the action label; removal also goes through
    * deleteSerialCommIO, which picks removeTransmitter from the runtime type.
    */
   public static class SerialCommTransmitterNode extends BasicNode {

      public SerialCommTransmitterNode(Children child, Image icon,Object eib,NodeUpdater parent) {
         super(child, icon,eib, parent);
      }

      @Override
      public String getDisplayName() {
         com.welrator.eib.SerialCommIO scio=(com.welrator.eib.SerialCommIO)eibReference;
         return scio.getDisplayName();
      }

      @Override
      public void update(){
         super.update();
         com.welrator.eib.SerialCommIO scio=(com.welrator.eib.SerialCommIO)eibReference;
         com.welrator.eib.Variable var=scio.getVariable();
         if(var!=null) NetbeansUtil.refreshOpenedCanvases(var.getId());         
      }

      @Override
      public Action[] getActions(boolean flag) {
         final Action remove=new AbstractAction("Remove Transmitter") {
            public void actionPerformed(ActionEvent e) {                 
               if(!NetbeansUtil.showConfirmationDialog("You are shure?", "Remove Transmitter")) return;
               SerialCommIO scio=(SerialCommIO)eibReference;
               // After deletion, the parent list is re-keyed so this transmitter's node is
               // dropped.
               ProjectSerialCommNode.deleteSerialCommIO(scio);
               parent.refreshKeys();
            }
         };
         return new Action[]{remove};
      }
   }   
}
