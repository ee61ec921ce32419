package com.welrator.eib;

/**
 * Told by a project (Project.attachNotifyHandler) when objects are added to it, changed or removed.
 * The context is the object given when the handler was attached.
 */
public interface EibObjectsNotifyHandler {
	public void onAddEibObj(Object context, Project project, EibObj obj);

	/**
	 * @param propertyID what changed (Project.MODIFY_*)
	 */
	public void onModifyEibObj(Object context, Project project, EibObj obj, int propertyID);

	public void onRemoveEibObj(Object context, Project project, EibObj obj);
}
