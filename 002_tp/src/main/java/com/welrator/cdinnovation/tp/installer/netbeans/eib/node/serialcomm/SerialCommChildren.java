/*
 * Supplies the children of a project's serial-comm node: one SerialCommNode per SerialComm in the
 * project, each with a SerialCommIOChildren listing its receivers and transmitters. The keys are
 * the SerialComm objects themselves. refreshKeys rebuilds them from the project whenever the node
 * is expanded or an action changes the model. Each SerialCommNode gets this object as its parent
 * NodeUpdater, so removing a protocol can re-key the list, while adding a receiver or transmitter
 * refreshes the node's own children. A node's update also redraws open canvases for every variable
 * in its protocol's namespace.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.serialcomm;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.SerialCommPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.ExampleFileFilter;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateNameException;
import com.welrator.eib.Namespace;
import com.welrator.eib.SerialComm;
import com.welrator.eib.SerialCommExp;
import com.welrator.eib.SerialCommReceiver;
import com.welrator.eib.SerialCommTransmitter;
import com.welrator.eib.Variable;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

public class SerialCommChildren extends Children.Keys implements NodeUpdater{

   /**
    * Loaded once per class and shared as the icon of every protocol node.
    */
   private static Image image=Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_main_group.png");

   private com.welrator.eib.Project project;

   /**
    * Registers this children object with the SerialCommPanel singleton under the project. It then
    * builds the first key set at once rather than waiting for addNotify.
    */
   public SerialCommChildren(com.welrator.eib.Project project) {
      this.project=project;
      SerialCommPanel.getInstance().addNode(project,this);
      refreshKeys();
   }

   @Override
   protected void removeNotify() {
      // Clearing the keys when the node is collapsed or discarded lets the framework drop the
      // created protocol nodes; addNotify rebuilds them.
      setKeys(Collections.EMPTY_SET);
   }

   @Override
   protected void addNotify() {
      refreshKeys();
   }

   /**
    * Copies the project's iterator into a list because setKeys needs a whole array, and the order
    * follows the project's iteration. Children.Keys keeps existing nodes for keys equal to ones
    * already present and calls createNodes only for new keys.
    */
   public void refreshKeys(){
      Iterator<SerialComm> iter=project.getSerialComms();
      ArrayList result=new ArrayList();
      SerialComm n;
      while(iter.hasNext()){
         n=iter.next();
         result.add(n);
      }
      setKeys(result.toArray(new Object[result.size()]));
   }

   @Override
   protected Node[] createNodes(Object object) {
      com.welrator.eib.SerialComm sc=(com.welrator.eib.SerialComm)object;
      // Each protocol gets a fresh SerialCommIOChildren, which registers itself with
      // SerialCommPanel under sc. Passing this as parent lets the node's remove action refresh
      // this list.
      return new Node[]{new SerialCommNode(new SerialCommIOChildren(sc, this.project),image,sc,this)};
   }

   /**
    * Node for one SerialComm; eibReference must be a SerialComm, since every method casts it.
    */
   private static class SerialCommNode extends BasicNode {

      public SerialCommNode(Children child, Image icon,Object eib,NodeUpdater parent) {
         super(child, icon,eib, parent);
      }

      @Override
      public String getDisplayName() {
         com.welrator.eib.SerialComm sc=(com.welrator.eib.SerialComm)eibReference;
         return sc.getDisplayName();
      }

      /**
       * After the base update, every variable in the protocol's namespace has its opened canvases
       * refreshed, so drawings bound to those variables are redrawn. A null namespace skips this
       * step.
       */
      @Override
      public void update(){
         super.update();
         com.welrator.eib.SerialComm sc=(com.welrator.eib.SerialComm)eibReference;
         Namespace ns=sc.getNamespace();
         if(ns!=null){
            Iterator<Variable> iter=ns.variables();
            while(iter.hasNext()){
               NetbeansUtil.refreshOpenedCanvases(iter.next().getId());
            }
         }         
      }
      
      @Override
      public Action[] getActions(boolean flag) {
         final Action remove=new AbstractAction("Remove Serial-Comm Protocol") {
            public void actionPerformed(ActionEvent e) {                  
               // Cancelling the confirmation leaves everything unchanged.
               if(!NetbeansUtil.showConfirmationDialog("You are shure?", "Remove Serial-Comm Protocol")) return;
               com.welrator.eib.SerialComm sc=(com.welrator.eib.SerialComm)eibReference;
               // Deletion goes through the shared static helper, so canvas objects are cleaned up
               // the same way as for any protocol. The parent is re-keyed afterwards so this node
               // disappears.
               ProjectSerialCommNode.deleteSerialComm(sc);
               parent.refreshKeys();
            }
         };
         final Action addReceiver=new AbstractAction("Add Receiver") {
            public void actionPerformed(ActionEvent e) {
               com.welrator.eib.SerialComm sc=(com.welrator.eib.SerialComm)eibReference;
               String[] results={"",""};
               boolean errorOccured=false;
               do{
                  results=MultiInputPane.showMultiInputDialog(WindowManager.getDefault().getMainWindow(),
                                                             new String[]{"Receiver Name","Receiver Description"}, results,
                                                             "Add New Receiver to Serial-Comm Protocol", null, false);
                  if(results==null) return;
                  // Names are checked with Variable.isNameValid; the message says only letters,
                  // digits and underscore are allowed. An invalid name sets errorOccured and falls
                  // through to the loop condition, reopening the dialog with the rejected input.
                  if(Variable.isNameValid(results[0])){
                     SerialCommReceiver cmd=new SerialCommReceiver(results[0],(results[1]!=null?results[1]:""));
                     try{
                        sc.addReceiver(cmd);
                        NetbeansUtil.getTPProject(sc.getProject()).setEibProjectChanged(true);
                     }catch(EibDuplicateNameException e1){
                        NetbeansUtil.showInformationDialog("Receiver Already Exists!\nEntry Ignored !");
                        errorOccured=true;
                        // continue jumps to the while test, which is true, so the dialog reopens
                        // after a duplicate.
                        continue;
                     }
                     // Success refreshes this node's own children (its SerialCommIOChildren) so
                     // the new receiver appears, then returns to end the loop.
                     if(getChildren() instanceof NodeUpdater){
                        ((NodeUpdater)getChildren()).refreshKeys();
                     }
                     return;                    
                  }else{
                     NetbeansUtil.showInformationDialog("Invalid Receiver Name!\nEntry Ignored!\nName must contains only valid characters [_A-Za-z0-9]!");
                     errorOccured=true;
                  }                                    
               }while(errorOccured);
            }
         };
         // Same flow as Add Receiver, but it creates a SerialCommTransmitter and adds it with
         // addTransmitter.
         final Action addTransmitter=new AbstractAction("Add Transmitter") {
            public void actionPerformed(ActionEvent e) {
               com.welrator.eib.SerialComm sc=(com.welrator.eib.SerialComm)eibReference;
               String[] results={"",""};
               boolean errorOccured=false;
               do{
                  results=MultiInputPane.showMultiInputDialog(WindowManager.getDefault().getMainWindow(),
                                                             new String[]{"Transmitter Name","Transmitter Description"}, results,
                                                             "Add New Transmitter to Serial-Comm Protocol", null, false);
                  if(results==null) return;
                  if(Variable.isNameValid(results[0])){
                     SerialCommTransmitter cmd=new SerialCommTransmitter(results[0],(results[1]!=null?results[1]:""));
                     try{
                        sc.addTransmitter(cmd);
                        NetbeansUtil.getTPProject(sc.getProject()).setEibProjectChanged(true);
                     }catch(EibDuplicateNameException e1){
                        NetbeansUtil.showInformationDialog("Transmitter Already Exists!\nEntry Ignored !");
                        errorOccured=true;
                        continue;
                     }
                     if(getChildren() instanceof NodeUpdater){
                        ((NodeUpdater)getChildren()).refreshKeys();
                     }
                     return;                    
                  }else{
                     NetbeansUtil.showInformationDialog("Invalid Transmitter Name!\nEntry Ignored!\nName must contains only valid characters [_A-Za-z0-9]!");
                     errorOccured=true;
                  }                                    
               }while(errorOccured);               
            }
         };
         final Action exportProtocol=new AbstractAction("Export Serial-Comm Protocol") {
            public void actionPerformed(ActionEvent e) {
               JFileChooser jfc=new JFileChooser();
               jfc.setDialogTitle("Export Serial-Comm Protocol to file");
               ExampleFileFilter filter=new ExampleFileFilter();
               filter.addExtension("xsproto");
               filter.setDescription("Serial Protocol XML Definition.");
               jfc.setFileFilter(filter);
               int result=jfc.showSaveDialog(WindowManager.getDefault().getMainWindow());
               if(result==JFileChooser.APPROVE_OPTION){
                  if(jfc.getSelectedFile()!=null){
                     SerialComm sc=(SerialComm)eibReference;
                     // The exported form comes from the protocol itself. Only save failures are
                     // reported, and nothing in the project is marked changed.
                     SerialCommExp exp=sc.getSerialCommExp();
                     String fileName=jfc.getSelectedFile().getPath();
                     // The extension is appended only when the path has no dot anywhere:
                     // "/tmp/proto" becomes "/tmp/proto.xsproto", while "/tmp/proto.xml" is kept.
                     // The check covers the whole path, so a dot in a directory name also leaves
                     // the name as typed.
                     if(fileName.indexOf('.')<0) fileName+=".xsproto";
                     try{
                        exp.save(fileName);
                     }catch(FileNotFoundException fnfe){
                        NetbeansUtil.showInformationDialog("Error exporting protocol! "+fnfe.getMessage());
                     }catch(IOException ioe){
                        NetbeansUtil.showInformationDialog("Error exporting protocol! "+ioe.getMessage());
                     }
                  }
               }
            }
         };
         // All four actions are offered regardless of the flag.
         return new Action[]{remove,addReceiver,addTransmitter,exportProtocol};
      }
   }
}
