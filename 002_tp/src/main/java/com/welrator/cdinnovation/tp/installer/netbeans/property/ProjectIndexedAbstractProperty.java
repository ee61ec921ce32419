/*
 * Base for project sheet properties that address one indexed entry of a TPProject; subclasses
 * supply getValue and setValue using project and index.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.openide.nodes.PropertySupport;

public abstract class ProjectIndexedAbstractProperty extends PropertySupport.ReadWrite {

    protected static final Logger log = Logger.getLogger(ProjectIndexedAbstractProperty.class);

    protected TPProject project;
    /**
     * Position of the project entry that this property reads and writes.
     */
    protected int index;
    /**
     * Sheet group this property is shown under.
     */
    protected PropertyGroups.Group group;

     public ProjectIndexedAbstractProperty(String id, Class type, String name, String desc,
                                    TPProject project, int index, PropertyGroups.Group group){
         super(id,type,name, desc);
         this.project   = project;
         this.index = index;
         this.group     = group;
     }
    
     public abstract Object getValue() throws IllegalAccessException, InvocationTargetException;
  
     public abstract void setValue(Object value) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException;
  

}
