/*
 * Adds a validation step before the reflective write: a subclass returns an error message for a
 * bad value, the message is shown in an information dialog, and the value is dropped, leaving the
 * instance and the project-changed flag untouched.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;

public abstract class EibReflectionCheckedProperty extends EibReflectionProperty {

    public EibReflectionCheckedProperty(String id, Class valueType, String displayName, String description, String method, Object instance, BasicNode node, TPProject project) {
        super(id, valueType, displayName, description, method, instance, node, project);
    }

    /**
     * Returns null or an empty string when the value is acceptable.
     */
    protected abstract String check(Object value);


    @Override
    public void setValue(Object object) {
        String error = check(object);
        if (error != null && !error.isEmpty()) {
            NetbeansUtil.showInformationDialog(error);
            return;
        }

        super.setValue(object);

    }
}
