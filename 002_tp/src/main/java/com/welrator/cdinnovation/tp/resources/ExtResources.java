package com.welrator.cdinnovation.tp.resources;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Collects resources of different types in a complex file structure
 */
public final class ExtResources {
	/**
	 * Simple type constants for better readability, implying no supertype.
	 */
	public static final int OTHER = 0;
	/**
	 * Type codes run from OTHER to CONF; addResource maps any other value to OTHER.
	 */
	public static final int IMAGE = 1;
	public static final int SOUND = 2;
	public static final int PAGE = 3;
	public static final int EIB = 4;
	public static final int CONF = 5;
	
	/**
	 * Internal representation of a resource.
	 */
	public static final class ExtResource {
		/**
		 * Normalized file name, relative to the top-level folder.
		 */
		public String fileName;
		/**
		 * Resource type, one of IMAGE etc. for simpler use.
		 */
		public int type;
		/**
		 * Counter to manage multiple uses of a resource.
		 */
		public int refCnt;
		
		/**
		 * Creates a new resource entry with refCnt set to 1. No checks are done.
		 * @param fileName Name of the resource
		 * @param type Type code of the resource, e.g. IMAGE, SOUND, OTHER etc.
		 */
		private ExtResource(final String fileName, final int type) {
			this.fileName = fileName;
			this.type = type;
			// A new entry counts its first use, and every later add of the same name increments
			// it.
			refCnt = 1;
		}
	}
	
	/**
	 * Resources keyed by their normalized file name
	 */
	private HashMap<String,ExtResource> resources = new HashMap<String,ExtResource>();
	private String folder = null;
	
	/**
	 * Creates a new instance of ExtResources with the specified top-level folder set. This
	 * folder will be removed from a resource entry. The set folder gets a trailing
	 * slash appended, if missing.
	 * @param folderName The name of a static top-level folder shared by all resources in this wrapper.
	 */
	public ExtResources(final String folderName) {
		// A null folder becomes "/" after the trailing slash is added.
		if(folderName == null)
			folder = "";
		else
			folder = normalizeFileName(folderName);
		
		if(!folder.endsWith("/"))
			folder += "/";
	}
	
	/**
	 * Normalizes a string that specifies a resource. The normalization is done as
	 * <ul>
	 * <li>trimm string (left and right)</li>
	 * <li>if the string contains a colon, remove everything up to and including the first colon</li>
	 * <li>replace all backslashes with slashes</li>
	 * <li>if there are relative dirs on the left, skip them (including slashes)</li>
	 * </ul>
	 * @param fileName Any string representing a resource
	 * @return A normalized resource string
	 */
	private String normalizeFileName(String fileName) {
		fileName = fileName.trim();
		
		// Drops a drive or scheme prefix, e.g. "C:\img\a.png" becomes "/img/a.png"; only the first
		// colon is used.
		if(fileName.indexOf(':') >= 0)
			fileName = fileName.substring(fileName.indexOf(':')+1);
			
		fileName = fileName.replace('\\', '/');
		// Only leading "../" is removed; "a/../b" is kept unchanged.
		while(fileName.startsWith("../"))
			fileName = fileName.substring(3);
		
		return fileName;
	}
	
	/**
	 * Adds the specified resource to the collection. A resource may be added more than once. The
	 * resource string will be normalized (@see normalizeFileName) and the current top-level folder removed.
	 * @param fileName Any normalized file name pointing to a resource.
	 * @param type Type code, e.g. IMAGE, SOUND, PAGE, ...
	 */
	public synchronized void addResource(String fileName, int type) {
		if(type < OTHER || type > CONF)
			type = OTHER;
		
		if(fileName == null || fileName.trim().length() == 0)
			return;
		
		fileName = normalizeFileName(fileName);
		// Removed only on an exact prefix match, e.g. with folder "res/", "res/img/a.png" is
		// stored as "img/a.png".
		if(folder != null && folder.length() > 0 && fileName.startsWith(folder))
			fileName = fileName.substring(folder.length());
		
		// Entries are keyed by the normalized name, so a duplicate keeps its first type and only
		// its count rises.
		ExtResource er = resources.get(fileName);
		if(er == null) {
			er = new ExtResource(fileName, type);
			resources.put(fileName, er);
		} else
			er.refCnt++;
	}
	
	/**
	 * @return A collection of ExtResource instances.
	 */
	public synchronized Collection<ExtResource> getResources() {
		// This returns the live view of the map, not a copy, so callers see later additions.
		return resources.values();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Each row is type, reference count and name, e.g. "  1 |   2 | img/a.png".
		StringBuilder sb = new StringBuilder("type | ref | file name\n");
		Iterator<ExtResource> iter = resources.values().iterator();
		
		while(iter.hasNext()) {
			ExtResource er = iter.next();
			sb.append(String.format("%3d | %3d | %s\n",er.type,er.refCnt,er.fileName));
		}
		
		return sb.toString();
	}
}
