package com.welrator.eib;

/**
 * The converter of a link as the links table edits it: one converter of each type (none 0,
 * boolean 1, linear 2, look-up table 3), of which the selected type converts. The others keep
 * their settings while another type is selected. Without a converter, values pass unchanged.
 */
public class ConvMulti extends EibVirtualConverter {
	private static final long serialVersionUID = 1L;

	protected int convType;
	protected ConvBoolean convBoolean = new ConvBoolean();
	protected ConvLinear convLinear = new ConvLinear();
	protected ConvLUT convLUT = new ConvLUT();

	public int getConvType() {
		return convType;
	}

	public void setConvType(int convType) {
		this.convType = convType;
	}

	/**
	 * The converter of the selected type, null for none.
	 */
	public EibVirtualConverter getConverter() {
		// Any value other than 1 to 3 selects no converter.
		switch (convType) {
			case 1:
				return convBoolean;
			case 2:
				return convLinear;
			case 3:
				return convLUT;
			default:
				return null;
		}
	}

	public boolean isDataValid(Object data) {
		EibVirtualConverter c = getConverter();
		return c == null || c.isDataValid(data);
	}

	public Object convertData(Object data) {
		EibVirtualConverter c = getConverter();
		// Without a converter, every value is valid and passes unchanged.
		return c == null ? data : c.convertData(data);
	}

	public String getDisplayString() {
		EibVirtualConverter c = getConverter();
		return c == null ? "None" : c.getDisplayString();
	}

	public VarDef getOutDef() {
		EibVirtualConverter c = getConverter();
		// ANY because the output is the unchanged input, whose type is not fixed.
		return c == null ? VarDef.ANY : c.getOutDef();
	}
}
