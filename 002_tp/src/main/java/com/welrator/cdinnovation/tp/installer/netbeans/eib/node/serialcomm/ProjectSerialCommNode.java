/*
 * Builds the tree node that lists a project's serial-comm protocols and supplies the actions to
 * create, import and delete them. The two node actions ask for a name and description in a dialog,
 * add a SerialComm to the com.welrator.eib.Project held as eibReference, and mark the owning
 * TPProject as changed. They then ask the node's children to rebuild their keys when those
 * children implement NodeUpdater. The static delete helpers, called from the child nodes, first
 * remove canvas objects tied to each receiver, transmitter and bound variable. They then detach
 * the element from the model, notify StateManager listeners and flag the project as changed.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.serialcomm;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.ExampleFileFilter;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateNameException;
import com.welrator.eib.Project;
import com.welrator.eib.SerialComm;
import com.welrator.eib.SerialCommExp;
import com.welrator.eib.SerialCommIO;
import com.welrator.eib.SerialCommReceiver;
import com.welrator.eib.SerialCommTransmitter;
import com.welrator.eib.Variable;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.windows.WindowManager;

/**
 * Tree node for a project's serial-comm protocols; its eibReference is always cast to
 * com.welrator.eib.Project, so it must be built with one.
 */
public class ProjectSerialCommNode extends BasicNode {

   /**
    * Passes null as the parent NodeUpdater; the actions below refresh through getChildren()
    * instead.
    */
   public ProjectSerialCommNode(Children child, Image icon,Object eib) {
      super(child, icon,eib, null);
   }

   @Override
   public String getDisplayName() {
      // The label is the project's own display name, not a fixed title.
      com.welrator.eib.Project project=(com.welrator.eib.Project)eibReference;
      return project.getDisplayName();
   }

   @Override
   public Action[] getActions(boolean flag) {
      final Action add=new AbstractAction("Add New Serial-Comm Protocol") {
         public void actionPerformed(ActionEvent e) {
            // Starting from two empty strings opens the dialog blank; on a retry the array holds
            // the previous answers, so the user sees and can correct what they typed.
            String[] results={"",""};
            boolean errorOccured=false;
            // The loop repeats only after a duplicate-name failure; continue in a do-while jumps
            // to the condition, which is then true.
            do{
               results=MultiInputPane.showMultiInputDialog(WindowManager.getDefault().getMainWindow(),
                                                          new String[]{"Serial-Comm Name","Serial-Comm Description"}, results,
                                                          "Add New Serial-Comm Control Protocol", null, false);
               // A null result means the dialog was cancelled, so nothing is added.
               if(results==null) return;
               // A null description becomes the empty string; the name is passed on as entered.
               com.welrator.eib.SerialComm sc=new com.welrator.eib.SerialComm(results[0],(results[1]!=null?results[1]:""));
               com.welrator.eib.Project project=(com.welrator.eib.Project)eibReference;
               try{
                  // addSerialComm throws EibDuplicateNameException when the name is taken, so the
                  // changed flag is set only after a successful add.
                  project.addSerialComm(sc);
                  NetbeansUtil.getTPProject(project).setEibProjectChanged(true);
               }catch(EibDuplicateNameException e1){
                  NetbeansUtil.showInformationDialog("Serial-Comm Already Exists!\nEntry Ignored !");
                  errorOccured=true;
                  continue;
               }
               // The children are refreshed only on success, and only when they support
               // NodeUpdater, as SerialCommChildren does.
               if(getChildren() instanceof NodeUpdater){
                  ((NodeUpdater)getChildren()).refreshKeys();
               }
               // Returning here ends the loop after the first successful add.
               return;
            }while(errorOccured);            
         }
      };
      // Import checks the name before opening the file chooser, then builds the protocol from the
      // chosen .xsproto file.
      final Action importa=new AbstractAction("Import Serial-Comm Protocol") {
         public void actionPerformed(ActionEvent e) {           
            String[] results={"",""};
            com.welrator.eib.Project project=(com.welrator.eib.Project)eibReference;
            boolean errorOccured=false;
            do{               
               results=MultiInputPane.showMultiInputDialog(WindowManager.getDefault().getMainWindow(),
                                                          new String[]{"Serial-Comm Name","Serial-Comm Description"}, results,
                                                          "Import New Serial-Comm Control Protocol", null, false);               
               if(results==null) return;
               // Unlike the add action, empty names are rejected here; an empty or already-used
               // name sets errorOccured, so the dialog reopens with the last input.
               if(results[0]==null || results[0].length()==0) {
                  NetbeansUtil.showInformationDialog("Serial-Comm Name Cannot be Empty!");
                  errorOccured=true;
               }
               else if(project.getSerialComm(results[0])!=null){
                  NetbeansUtil.showInformationDialog("Serial-Comm Already Exists!\nPlease specify another name!");
                  errorOccured=true;
               }else{
                  // The reset is needed because the flag may still be true from an earlier
                  // rejected attempt; without it the loop would never exit.
                  errorOccured=false;
               }
            }while(errorOccured);
            JFileChooser jfc=new JFileChooser();
            jfc.setDialogTitle("Import Serial Protocol from file");
            ExampleFileFilter filter=new ExampleFileFilter();
            filter.addExtension("xsproto");
            filter.setDescription("Serial Protocol XML Definition.");
            jfc.setFileFilter(filter);
            // Cancelling the chooser leaves the project untouched, and the name typed above is
            // discarded.
            int result=jfc.showOpenDialog(WindowManager.getDefault().getMainWindow());
            if(result==JFileChooser.APPROVE_OPTION){
               // Requires an existing regular file; a directory or a missing path does nothing and
               // also skips the refresh below.
               if(jfc.getSelectedFile()!=null && jfc.getSelectedFile().isFile()){
                  String fileName=jfc.getSelectedFile().getPath();
                  try{
                     // A null from load is only reported, and nothing is added.
                     SerialCommExp exp=SerialCommExp.load(fileName);
                     if(exp!=null){
                        com.welrator.eib.SerialComm sc=new com.welrator.eib.SerialComm(results[0],exp);
                        // A description is set on the new protocol only when one was typed; an
                        // empty one leaves whatever the constructor gave it.
                        if(results[1]!=null && results[1].length()>0) sc.setDescr(results[1]);
                        // The name was checked before the chooser, but addSerialComm can still
                        // report a duplicate, which the catch below turns into a message.
                        project.addSerialComm(sc);		
                        NetbeansUtil.getTPProject(project).setEibProjectChanged(true);
                     }else{
                        NetbeansUtil.showInformationDialog("Error importing protocol!");
                     }
                  }catch(FileNotFoundException fnfe){
                     NetbeansUtil.showInformationDialog("Error importing protocol! "+fnfe.getMessage());
                  }catch(IOException ioe){
                     NetbeansUtil.showInformationDialog("Error importing protocol! "+ioe.getMessage());
                  }catch(EibDuplicateNameException e1){
                     NetbeansUtil.showInformationDialog("Serial-Comm Already Exists!");
                  }
                  // This refresh runs whether the import succeeded or failed, as long as a regular
                  // file was chosen.
                  if(getChildren() instanceof NodeUpdater){
                     ((NodeUpdater)getChildren()).refreshKeys();
                  }                  
               }
            }            
         }
      };      
      // Both actions are returned regardless of the flag argument.
      return new Action[]{add,importa};
   }   
   
   /**
    * Removes a protocol together with every canvas object tied to its IOs. Null input returns at
    * once. The project comes from the IDE's main project rather than from sc, and it must be a
    * TPProject for the cast to pass. With no main project, nothing happens.
    */
   public static void deleteSerialComm(SerialComm sc){
      if(sc==null) return;
      TPProject tpProj=(TPProject)OpenProjects.getDefault().getMainProject();
      if(tpProj!=null){
         Project eibProject=tpProj.getEibProject();	      

         SerialCommIO io;
         Variable var;
         // Receivers are walked while sc still holds them. Canvas objects keyed by each IO's id
         // are deleted, and also those keyed by its variable's id when one is bound.
         Iterator<SerialCommIO> iter=sc.receivers();
         while(iter.hasNext()){
            io=iter.next();
            var=io.getVariable();
            tpProj.deleteAllMDSCanvasObjectsForPeerId(io.getId());
            if(var!=null) tpProj.deleteAllMDSCanvasObjectsForPeerId(var.getId());
         }
         // Transmitters get the same canvas cleanup as receivers, reusing the same iterator
         // variable.
         iter=sc.transmitters();
         while(iter.hasNext()){
            io=iter.next();
            var=io.getVariable();
            tpProj.deleteAllMDSCanvasObjectsForPeerId(io.getId());
            if(var!=null) tpProj.deleteAllMDSCanvasObjectsForPeerId(var.getId());
         }

         // The protocol leaves the model only after the canvas cleanup. Listeners are then
         // notified and the change flag is set so the project counts as modified.
         eibProject.removeSerialComm(sc);
         StateManager.getDefault().notifyStateListeners(tpProj);
         tpProj.setEibProjectChanged(true);         
      }
   }
   
   /**
    * Removes one receiver or transmitter from its owning protocol after deleting canvas objects
    * tied to it and to its variable. Null input and a missing main project both do nothing.
    */
   public static void deleteSerialCommIO(SerialCommIO scio){
      if(scio==null) return;
      TPProject tpProj=(TPProject)OpenProjects.getDefault().getMainProject();
      if(tpProj!=null){
         Variable var=scio.getVariable();
         tpProj.deleteAllMDSCanvasObjectsForPeerId(scio.getId());
         if(var!=null) tpProj.deleteAllMDSCanvasObjectsForPeerId(var.getId());
         // The instanceof checks pick the matching remove method; an IO of neither type has its
         // canvas objects deleted but stays in its protocol.
         if(scio instanceof SerialCommTransmitter) scio.getSerialComm().removeTransmitter((SerialCommTransmitter)scio);
         if(scio instanceof SerialCommReceiver) scio.getSerialComm().removeReceiver((SerialCommReceiver)scio);         
         // Listeners are notified only after the model change, so they see the IO already gone.
         StateManager.getDefault().notifyStateListeners(tpProj);
         tpProj.setEibProjectChanged(true);         
      }
   }   
}
