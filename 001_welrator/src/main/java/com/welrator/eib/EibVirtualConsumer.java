package com.welrator.eib;

/**
 * Something that consumes values of one type: a consumer IODef, or a device whose single IODef
 * is a consumer (a Variable).
 */
public interface EibVirtualConsumer {
	/**
	 * Type of the values consumed.
	 */
	public VarDef getInDef();
}
