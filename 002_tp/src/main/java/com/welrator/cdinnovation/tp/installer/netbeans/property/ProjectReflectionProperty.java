/*
 * Exposes one project setting in the sheet and reads and writes it by name through NetbeansUtil.
 * setValue runs an optional validator first, then the reflective write, then marks a TPProject as
 * changed. canWrite follows the editable flag.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;

import org.apache.log4j.Logger;
import org.openide.nodes.PropertySupport;

/** Simple property that sets/gets values using reflection.
 */
public class ProjectReflectionProperty extends PropertySupport.ReadWrite {

    protected static final Logger log = Logger.getLogger(ProjectReflectionProperty.class);

    protected String method;
    protected Object instance;
    protected boolean editable;
    protected String id;
    /**
     * When true, the setter is looked up with Object as its parameter type rather than the
     * property's value type.
     */
    protected boolean forceObject;
    protected PropertyGroups.Group group;
    /**
     * Optional; null skips validation.
     */
    protected PropertyValidator validator = null;

    public ProjectReflectionProperty(String id, Class type, String name, String desc, String method,
			Object instance, boolean editable, boolean forceObjectSetter, PropertyGroups.Group group, PropertyValidator validator) {
    	 super(id,type,name, desc);
    	 this.method = method;
    	 this.instance = instance;
    	 this.editable = editable;
    	 this.id = id;
    	 this.forceObject=forceObjectSetter;
    	 this.group=group;
    	 this.validator = validator;
    }
    
    /**
     * Same as the full constructor with no validator.
     */
    public ProjectReflectionProperty(String id, Class type, String name, String desc, String method,
			Object instance, boolean editable, boolean forceObjectSetter, PropertyGroups.Group group) {
    	this(id, type, name, desc, method, instance, editable, forceObjectSetter, group, null);
    }
    
    public PropertyGroups.Group getGroup(){
        return group;
    }

    public String getId(){
        return id;
    }

    public Object getInstance(){
        return instance;
    }

    public boolean canWrite(){
        return editable;
    }

    public Object getValue(){
        return NetbeansUtil.getDataValue(instance,method);
    }

    public void setValue(Object value){

        log.info("setValue id="+id+" type="+getValueType()+" value="+value);
        // A non-empty message from the validator is shown in a dialog and the value is dropped, so
        // neither the write nor the change mark happens; null or "" accepts the value.
        if(validator!= null){
            String errMsg = validator.validateProperty(this, value);
            if (errMsg!=null && errMsg.length()>0){
                NetbeansUtil.showInformationDialog(errMsg);
                return;
            }
        }
        
        if(!forceObject){
             NetbeansUtil.setDataValue(instance,method,getValueType(),value);
        } else {
             NetbeansUtil.setDataValue(instance,method,Object.class,value);
        }

      // Marks the project whose value was set as changed. Nothing is marked unless it is a
      // TPProject.
      if (instance instanceof TPProject) {
            ((TPProject)instance).setEibProjectChanged(true);
      }
    }

}
