package com.welrator.vantage;

/**
 * Operations on the Vantage designs of a project.
 */
public class VanUtils {

	/**
	 * Puts the design read again from its file (newp) into the vantage of the project (orig).
	 * orig keeps its id, name, address and port; its IODefs are built anew from the new design.
	 * IODef ids come from the VIDs, so links to objects still in the design stay valid.
	 */
	public static void reimport(VanDef orig, VanDef newp) {
		orig.objects.clear();
		for (VanObj o : newp.objects) {
			// Re-adding points each object at orig and clears orig's IODefs, so they are rebuilt
			// from the new objects.
			orig.add(o, o.parent);
		}
	}
}
