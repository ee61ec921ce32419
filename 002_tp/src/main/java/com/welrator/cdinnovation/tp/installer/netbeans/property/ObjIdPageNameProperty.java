/*
 * Read-only property that lists the pages referencing one object id in a project, as a single ";
 * "-separated string built on each read.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.installer.netbeans.project.ObjIdPagesReferenceHolder;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.eib.ObjId;

import java.util.Iterator;

import org.openide.nodes.PropertySupport;

public class ObjIdPageNameProperty extends PropertySupport.ReadOnly {
    private TPProject project;
	private ObjId objectId = null;
    public ObjIdPageNameProperty(TPProject project, ObjId objectId, String id, Class type, String name, String description){
        super(id, type, name, description);
		this.project = project;
        this.objectId = objectId;
    }

    @Override
    public Object getValue() {
        String result = "";
        ObjIdPagesReferenceHolder refHolder = project.getEibObjIdTPObjectCanvasFileNameReference(objectId);
		if (refHolder != null) {
			// Both iterators run while the holder's monitor is held.
			synchronized (refHolder) {

				Iterator iter = refHolder.getTPPageNamesIterator();
				while (iter.hasNext()) {
					String nextPageName = (String) iter.next();
					// indexOf equal to 0 means the name starts with the prefix; cutting at the
					// prefix length plus one also drops the slash.
					if (nextPageName.indexOf("pages/") == 0) 
						nextPageName = nextPageName.substring("pages".length() + 1);
					result += nextPageName+"; ";
				}
		
				Iterator iter1 = refHolder.getMDSPageNamesIterator();
				while (iter1.hasNext()) {
					String nextPageName = (String) iter1.next();
					if (nextPageName.indexOf("design/") == 0) 
						nextPageName = nextPageName.substring("design".length() + 1);
					result += nextPageName+"; ";
				}
				
				// Drops the separator after the last name.
				if (result.endsWith("; ")) result = result.substring(0, result.length() - 2);
			}
		}
        return result;
    }

    @Override
    public void setValue(Object value) {
    }
}
