/*
 * Carries a load definition's id, name, consumer name, numeric range (min, max, step) and type
 * code as a serializable value that sorts by its ObjId alone.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import com.welrator.eib.ObjId;

import java.io.Serializable;

public class LoadDefWrapper implements Serializable, Comparable {

	private static final long serialVersionUID = 3970445568235732657L;
	
	/** the LoadDef object's id */
    protected ObjId loladDefId;
    /** the LoadDef object's name */
    protected String name;
    /** the LoadDef object's consumer's name */
    private String consumerName;
    private Number min;
    private Number max;
    private Number step;
    private int type;

    /**
     * Leaves every field null and type 0; only the other constructor assigns them.
     */
    public LoadDefWrapper(){
    	
    }
    
    public LoadDefWrapper(ObjId id,String name, String consumerName,
		Number min, Number max, Number step, int type) {
	this.loladDefId = id;
	this.name = name;
	this.consumerName = consumerName;
	this.min = min;
	this.max = max;
	this.step = step;
	this.type = type;
	
    }

    public ObjId getId() {
        return loladDefId;
    }
    public String getName() {
        return name;
    }
    public String getConsumerName() {
        return consumerName;
    }
    public Number getMin() {
        return min;
    }
    public Number getMax() {
        return max;
    }
    public int getType() {
        return type;
    }

	public Number getStep() {
		return step;
	}

	/**
	 * Ordering uses only the id: a null argument makes this compare greater, any object that is
	 * not a wrapper ranks above this one, a wrapper with a null id sorts before one that has an
	 * id, and two null ids compare equal.
	 */
	public int compareTo(Object o) {
	    if (o == null)
	    	return 1;
	    if (this == o)
	    	return 0;
	    if (o instanceof LoadDefWrapper) {
	    	if (loladDefId != null)
	    		return loladDefId.compareTo(((LoadDefWrapper)o).loladDefId);
	    	else if (((LoadDefWrapper)o).loladDefId != null)
	    		return -1;
	    	else
	    		return 0;
	    }
	    return -1;
	}
}
