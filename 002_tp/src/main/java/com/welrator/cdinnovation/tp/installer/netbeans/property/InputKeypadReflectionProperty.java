/*
 * Canvas-element property that the sheet shows only for keypad-input elements; createNewInstace
 * copies its settings onto a new selection.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

public class InputKeypadReflectionProperty  extends CanvasElementReflectionProperty {


    public InputKeypadReflectionProperty(String id, Class type, String name, String desc,
                                         String method, boolean editable, boolean states, Object[] instances, ObjectCanvas holder, PropertyGroups.Group group){
        super(id,type,name,desc,method,editable,states,instances,holder,group);
    }

    public CanvasElementProperty createNewInstace(Object[] instances){
        return new InputKeypadReflectionProperty(id,type,name,description,method,editable,states,instances,holder,group);
    }

    /**
     * Hidden unless every instance reports input type 2. A single instance of another type hides
     * it for the whole selection, and an empty selection is hidden too.
     */
    public boolean isHidden(){
        for(int i=0;i<instances.length;i++){
            CanvasElement instance=(CanvasElement)instances[i];
            // 2 = keypad input
            if(instance.getInputType()!=2) return true;
            if(i==instances.length-1) return false;
        }
        return true;
    }
}
