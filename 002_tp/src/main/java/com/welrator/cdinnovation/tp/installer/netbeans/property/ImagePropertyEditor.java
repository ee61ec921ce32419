/*
 * Edits an image-path property in the NetBeans property sheet for canvas objects. paintValue draws
 * a thumbnail of the current value and loads the image only when the value changes.
 * getCustomEditor opens a thumbnail picker, copies the chosen file into the images folder beside
 * the canvas file's folder, and writes the relative path to the selected objects through setImage,
 * which also stores an undo command. The current value is read by reflection through getValueFor,
 * from either the canvas itself or the selected CanvasElement objects, and setInstances swaps the
 * selection.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.commands.SetImage;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.SelfDestructWindow;
import com.welrator.cdinnovation.tp.installer.netbeans.util.ThumbnailsDialog;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;
import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.windows.WindowManager;

public class ImagePropertyEditor extends PropertyEditorSupport implements ExPropertyEditor{

    protected static final Logger log=Logger.getLogger(ImagePropertyEditor.class); 
    /**
     * Prefix for the Preferences key that holds the last picker folder. The editor type is
     * appended, so type 3 uses "last_used_dir_3" and each type remembers its own folder.
     */
    protected static final String LAST_USED_DIR_KEY = "last_used_dir_";
    /**
     * Stored image paths are this prefix plus the file name, resolved against the canvas file's
     * folder, so they point into a sibling images folder.
     */
    protected static final String RELATIVE_IMAGE_DIR = "../images/";

    protected int type;
    /**
     * Name passed to NetbeansUtil's reflective get and set calls to read and write the image
     * value.
     */
    protected String method;
    protected boolean states;
    protected Object[] instances;
    protected ObjectCanvas holder;

    /**
     * Value whose image is cached in image; paintValue reloads only when the current value differs
     * from this.
     */
    protected String lastImageID=null;
    protected Image image=null;
    /**
     * Set only while getCustomEditor runs, and disposed and cleared before it returns.
     */
    protected ThumbnailsDialog dialog=null;

    public ImagePropertyEditor(String method, boolean states, Object[] instances, ObjectCanvas holder, int type){
        this.method=method;
        this.states=states;
        this.instances=instances;
        this.holder=holder;
        this.type = type;

    }

    public void setInstances(Object[] instances){
        this.instances=instances;
    }

    @Override
    public void attachEnv(PropertyEnv propertyEnv) {
        // Turns off inline text editing in the sheet, so the value is changed through the custom
        // editor.
        propertyEnv.getFeatureDescriptor().setValue("canEditAsText", Boolean.FALSE);
    }

    @Override
    public boolean isPaintable() {
        return true;
    }

    @Override
    public void paintValue(Graphics gfx, Rectangle box) {
        // The current value comes from getValueFor, which gives null when the selected objects
        // disagree, so a mixed selection draws no thumbnail.
        String imageID=getAsText();
        // load image once
        if(imageID!=null && imageID.length()!=0 && !imageID.equals(lastImageID)){
            image = NetbeansUtil.loadImage(imageID,holder.getFileName());
            lastImageID=imageID;
        }
        // A null or empty value also clears the cache, so a later return to the same path loads
        // the image again.
        if(imageID==null || imageID.length()==0){
            image=null;
            lastImageID=null;
        }
        if(image!=null){
            gfx.drawImage(image,box.x,box.y,box.width,box.height,null);
        }
        super.paintValue(gfx, box);
    }


    public String getAsText() {
        return getValueFor();
    }

    public void setAsText(String text) throws IllegalArgumentException {

    }

    @Override
    public Component getCustomEditor() {
        // Folder stored for this editor type, or "" if none was saved.
        String lastUsedDir=Preferences.userNodeForPackage(ImagePropertyEditor.class).get(LAST_USED_DIR_KEY+type, "");
        // Without a usable stored folder, the picker opens at the first file-system root that
        // exists; if none exists, dialog stays null and nothing is set.
        if(lastUsedDir==null || lastUsedDir.length()==0 || !(new File(lastUsedDir)).isDirectory()){
            File[] list = File.listRoots();
            for(int i = 0; i< list.length;i++)
			{
				if(list[i].exists())
                {

            		dialog =  new ThumbnailsDialog(list[i].getPath(),list[i].getPath(),
            			WindowManager.getDefault().getMainWindow());
                    break;
                }
			}

        } else {
            dialog =  new ThumbnailsDialog(lastUsedDir,lastUsedDir,
                        WindowManager.getDefault().getMainWindow());
        }

        // okPressed is read right after the dialog is built; only a confirmed choice with a file
        // changes anything.
        if (dialog != null && dialog.okPressed())
        {
            File selectedFile = dialog.getSelectedImageFile();
            if (selectedFile!=null)
            {
                // Remembers the chosen file's folder for this type so the next picker opens there.
                Preferences.userNodeForPackage(ImagePropertyEditor.class).put(LAST_USED_DIR_KEY+type, selectedFile.getParentFile().getAbsolutePath());

                // For a chosen logo.png this gives "../images/logo.png", and resultName becomes
                // the canvas file's folder plus "/../images/logo.png", which is the images folder
                // beside that folder.
                String newRelativeName = RELATIVE_IMAGE_DIR+selectedFile.getName();
                File f = new File(holder.getFileName());
                String resultName = f.getParentFile().getAbsolutePath() + "/" + newRelativeName;
                //if selectedFile and resultName are in the same location, don't copy
                if((selectedFile!=null)&&
                   (selectedFile.getParentFile()!=null) && (selectedFile.getParentFile().getParentFile()!=null) &&
                    f.getParentFile()!=null && f.getParentFile().getParentFile()!=null &&
                    !(selectedFile.getParentFile().getParentFile().getAbsolutePath().equalsIgnoreCase(f.getParentFile().getParentFile().getAbsolutePath()) &&
                      selectedFile.getParentFile().getName().equalsIgnoreCase("images")))
                {
                    // The copy is skipped when the chosen file already sits in the "images" folder
                    // beside the canvas file's folder, compared ignoring case. A failed copy is
                    // only logged, and the value is still set.
                    try{
                        Utils.copy(selectedFile,new File(resultName));
                    }catch(Exception e1){
                        log.error("Error ", e1);
                    }
                }

                // Writes the path to the selected objects with states off and an undo command,
                // then updates this editor's own value.
                setImage(newRelativeName,false,instances,true);
                setValue(newRelativeName);
            }
        }
        if (dialog != null)
        {
            dialog.dispose();
            dialog.validate();
            dialog = null;
        }
        // The sheet gets a SelfDestructWindow instead of an editing component, because the choice
        // has already been applied above.
        return new SelfDestructWindow();
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * Gives the value to show. A lone ObjectCanvas gives its value, or "" when that is null.
     * Otherwise each CanvasElement's value is compared: matching non-null values give that value,
     * a second distinct value gives null, and no non-null value gives null. For example "a.png"
     * with "a.png" gives "a.png", and "a.png" with "b.png" gives null. Null instances give null.
     */
    public String getValueFor(){
        String name=null;

        if((instances!=null)&&(instances.length==1)&&(instances[0] instanceof ObjectCanvas)){
            Object result=NetbeansUtil.getDataValue(instances[0],method);
            if(result==null) {
                name="";
            }else{
            name=result.toString();
            }
        }else if((instances!=null)&&(holder!=null)){
            for(int i=0;i<instances.length;i++){
                if(instances[i] instanceof CanvasElement){
                    CanvasElement obj=(CanvasElement)instances[i];
                    Object result=NetbeansUtil.getDataValue(obj,method);
                    if((result!=null)&&(!result.equals(name))){
                        if(name!=null) return null;
                        name=result.toString();
                    }
                }
            }
        }

        return  name;
    }

    /**
     * Reads one element's value by reflection and turns null into "", so callers get a string;
     * instance must be a CanvasElement or the cast throws.
     */
    public String getValueFor(Object instance,String method){
        String name=null;

        CanvasElement bsco=(CanvasElement)instance;
        Object result=NetbeansUtil.getDataValue(bsco,method);
        if(result!=null) {
            name=result.toString();
        }else{
            name="";
        }
        return  name;
    }

    /**
     * Writes value to the given objects and records the change for undo; a null value is written
     * as "".
     */
    public void setImage(Object value, boolean states, Object[] instances,boolean undoable){
        log.info("setImage value="+value);

        // For a lone ObjectCanvas the new value goes to holder, the old one is read from
        // instances[0], and a SetImage command is stored even when undoable is false.
        if((instances!=null)&&(instances.length==1)&&(instances[0] instanceof ObjectCanvas)){
            Object oldValue=NetbeansUtil.getDataValue(instances[0],method);
            if(oldValue==null) oldValue="";
            NetbeansUtil.setDataValue(holder,method,String.class,(value!=null) ? value.toString() : "" );
            SetImage sp= new SetImage(holder,(value!=null) ? value.toString(): "",new String[]{oldValue.toString()},new Object[]{instances[0]},method);
            CommandInvoker.getInstance(holder).storeCommand(sp);
        }else if(instances!=null){
            ArrayList elements= new ArrayList();
            ArrayList oldValues=new ArrayList();
            for(int i=0;i<instances.length;i++){
                if(instances[i] instanceof CanvasElement){
                    CanvasElement obj=(CanvasElement)instances[i];
                    elements.add(obj);
                    // The old value is captured before the write so the undo command can restore
                    // it.
                    oldValues.add(NetbeansUtil.getDataValue(obj,method));
                    // With states on, the setter named by method with "All" appended is called
                    // instead.
                    if(!states){
                        NetbeansUtil.setDataValue(obj,method,String.class,(value!=null) ? value.toString() : "" );
                    }else{
                        NetbeansUtil.setDataValue(obj,method+"All",String.class,(value!=null) ? value.toString() : "" );
                    }
                    obj.invalidate();obj.repaint();
                    // A rectangle object's parent is also invalidated and repainted so the change
                    // shows in its container.
                    if(obj instanceof BasicRectangleCanvasObject){
                        if(((BasicRectangleCanvasObject)obj).getParent()!=null) {
                            ((BasicRectangleCanvasObject)obj).getParent().invalidate();
                            ((BasicRectangleCanvasObject)obj).getParent().repaint();

                        }
                    }
                }
            }

                            
                 // No command is stored when no CanvasElement was found or undoable is false; the
                 // command gets the full instances array and the old values in element order.
                 if(elements.size()!=0 && undoable) {
        		     SetImage sp= new SetImage(holder,(value!=null) ? value.toString() : "",(String[])oldValues.toArray(new String[oldValues.size()]),instances,method);
                     CommandInvoker.getInstance(holder).storeCommand(sp);
                 }
        }

        // The whole canvas is repainted in every case.
        holder.repaint();
    }



}
