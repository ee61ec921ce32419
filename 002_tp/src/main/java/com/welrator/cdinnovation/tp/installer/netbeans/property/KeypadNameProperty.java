/*
 * Sheet property for the keypad name of one state of one MultiStateButton. Reads go straight to
 * the button, and writes store a SetKeyPadName undo command before the name changes. It is tied to
 * that button and ignores selection changes: createNewInstace returns null, setInstances does
 * nothing, and multi-area and states support are reported as off.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.buttons.MultiStateButton;
import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.commands.SetKeyPadName;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;

import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.PropertySupport;

public class KeypadNameProperty extends PropertySupport.ReadWrite
                                implements CanvasElementProperty {

    private MultiStateButton area;
    private String name;
    private PropertyGroups.Group group;
    private String id;
    /**
     * State index passed to the button's keypad-name getter and setter.
     */
    private int state;

    public KeypadNameProperty(String id, String name,String description, MultiStateButton area,
                                PropertyGroups.Group group, int state){
        super(id,String.class,name,description);
        this.area=area;
        this.group=group;
        this.id=id;
        this.state=state;
        this.name=name;
    }

    /**
     * Clearing goes through setValue with "", so it is recorded for undo; any exception is
     * swallowed.
     */
    public void clear(){
        try{
        setValue("");
        }catch(Exception e){};
    }

    public CanvasElementProperty createNewInstace(Object[] instances){
        return null;}

    public Object getFirstInstance(){
        return area;}

    public String getMethod(){
        return null;}

    public Object getValue(CanvasElement element){
        return null;}

    public void setInstances(Object[] instances){}

    public boolean supportClear(){
        return true;}

    public boolean supportMultiArea(){
        return false;}

    public boolean supportStates(){
        return false;}


    public Object getValue() throws IllegalAccessException, InvocationTargetException {
        return area.getKeypadName(state);
    }

    public void setValue(Object obj) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // The old name is read before setKeypadName, so the command holds the value to restore.
        SetKeyPadName kpn=new SetKeyPadName(area,state,getValue().toString(),obj.toString());
        CommandInvoker.getInstance(area.getCanvas()).storeCommand(kpn);
        area.setKeypadName(state,obj.toString());
    }

    /**
     * Depends only on this button's own input type, with no selection involved.
     */
    public boolean isHidden(){
        // 0 = no input
        return area.getInputType()==0;
    }

    /**
     * The label is held here so setDisplayName can change what the sheet shows.
     */
    public String getDisplayName(){
        return name;
    }

    public void setDisplayName(String name){
       this.name=name;
    }

    public  void useCurrentAllStates(){

    }

    public void applyAllAreas(){

    }

    public void clearAllStates(){

    }

    public PropertyGroups.Group getGroup(){
        return group;   
    }

    public String getId(){
        return id;  
    }

}
