/*
 * Canvas-element property that is hidden when any selected element has no input, unless
 * forceVisible has been called.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

public class InputNoneReflectionProperty extends CanvasElementReflectionProperty{

    /**
     * Set by forceVisible and never cleared here. createNewInstace does not copy it, so a new
     * instance follows the hiding rule again.
     */
    protected boolean force;

    public InputNoneReflectionProperty(String id, Class type, String name, String desc,
                                       String method, boolean editable, boolean states, Object[] instances, ObjectCanvas holder, PropertyGroups.Group group){
        super(id,type,name,desc,method,editable,states,instances,holder,group);
    }

    public CanvasElementProperty createNewInstace(Object[] instances){
       return new InputNoneReflectionProperty(id, type, name, description, method, editable,
                          states, instances, holder, group);
    }

    public void forceVisible(){
       force=true;
    }

    /**
     * Shown only when no instance has input type 0, so types 1 and 2 show it while 2 and 0 hide
     * it; an empty selection is hidden.
     */
    public boolean isHidden(){
        if(force) return false;
        for(int i=0;i<instances.length;i++){
            CanvasElement instance=(CanvasElement)instances[i];
            // 0 = no input
            if(instance.getInputType()==0) return true;
            if(i==instances.length-1) return false;
        }
        return true;
    }
}
