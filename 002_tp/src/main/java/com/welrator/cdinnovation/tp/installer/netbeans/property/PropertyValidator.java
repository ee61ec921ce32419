/*
 * Checks a proposed property value and returns an error message, where null or "" means accepted,
 * as ProjectReflectionProperty reads it.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

public abstract class PropertyValidator {

    public abstract String validateProperty(Object property, Object value);
    
}
