package com.welrator.eib;

/**
 * Something that produces values of one type: a producer IODef, or a device whose single IODef
 * is a producer (a Variable).
 */
public interface EibVirtualProducer {
	/**
	 * Type of the values produced.
	 */
	public VarDef getOutDef();
}
