/*
 * Tag-integer property that is hidden when any selected element has input type 0.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

public class InputNoneTagIntegerProperty extends TagIntegerProperty{

    
    public InputNoneTagIntegerProperty(String id, String name, String description,
                        boolean isWritable,String[] tags,String method,
                        boolean states, Object[] instances, ObjectCanvas holder, PropertyGroups.Group group){
        super(id, name, description, isWritable, tags, method, states, instances, holder, group);                   
    }

    /**
     * Delegates to the superclass, so the copy is whatever object TagIntegerProperty builds.
     */
    public CanvasElementProperty createNewInstace(Object[] instances){
      return  super.createNewInstace(instances);
    }


    /**
     * Any instance with input type 0 hides it, and an empty selection is hidden as well; otherwise
     * the property is shown.
     */
    public boolean isHidden(){
        for(int i=0;i<instances.length;i++){
            CanvasElement instance=(CanvasElement)instances[i];
            // 0 = no input
            if(instance.getInputType()==0) return true;
            if(i==instances.length-1) return false;
        }
        return true;
    }
}
