package com.welrator.vantage;

/**
 * A task category of a Vantage design; it holds categories and tasks.
 */
public class VanCat extends VanObj {
	private static final long serialVersionUID = 1L;

	/**
	 * Categories nest; getCategories and getTasks look them up by parent.
	 */
	public VanCat(int vid, String name) {
		super(vid, name);
	}
}
