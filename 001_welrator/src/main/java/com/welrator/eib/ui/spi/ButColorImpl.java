package com.welrator.eib.ui.spi;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ctrl.VarHelper;
import com.welrator.eib.ctrl.VarIntHelper;
import com.welrator.eib.ui.ButColor;
import com.welrator.eib.ui.HndColor;
import com.welrator.eib.ui.HndText;
import com.welrator.eib.ui.HndUI;
import com.welrator.tp.comp.Color;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Peer of the colour button: the colour picked goes to color.out as 0xRRGGBB and is shown on
 * every colour handle; a colour received on color.in and a white level (0..255) received on
 * color.white are shown on the handles.
 */
public class ButColorImpl extends KeyedComponentImpl implements ButColor {
	private static final long serialVersionUID = 1L;

	/**
	 * Handle kinds shown: text as in the base class, plus colour.
	 */
	private static final Class[] KINDS = {HndText.class, HndColor.class};

	/**
	 * -1 means no colour is known yet. Masked colours are never negative, so the marker cannot
	 * come from data.
	 */
	protected int rgb = -1;
	protected int white = -1;

	protected VarIntHelper out = new VarIntHelper(this, 0);
	protected VarIntHelper in = new VarIntHelper(this, 0) {
		protected void onData(long hint, int data) {
			setValue(hint, data);
			setColor(data);
		}
	};
	protected VarIntHelper inWhite = new VarIntHelper(this, 0) {
		protected void onData(long hint, int data) {
			setValue(hint, data);
			white = data;
			showAll(HndColor.class);
		}
	};

	public ButColorImpl(Properties initProperties) {
		super(initProperties, "color");
	}

	protected VarHelper getOut() {
		return out;
	}

	protected VarHelper getIn() {
		return in;
	}

	/**
	 * color.white is an extra consumer input next to color.in.
	 */
	protected void addInputs(EibVirtualDevice.IOGroup grpReceive) {
		grpReceive.addIODef(def("color.white", EibVirtualDevice.IODef.CONSUMER, inWhite, null));
	}

	public void onColor(HndColor hnd, Color color) {
		setColor(color.argb);
		// out gets the masked rgb, so the alpha byte never reaches the bus.
		out.setValue(rgb);
	}

	/**
	 * Keeps the colour (0xRRGGBB, the alpha byte is dropped) and shows it on every handle.
	 */
	protected void setColor(int color) {
		// For example 0xFF336699 becomes 0x336699. The mask also clears the sign bit, so a known
		// colour is always >= 0.
		rgb = color & 0xFFFFFF;
		showAll(HndColor.class);
	}

	protected Class[] kinds() {
		return KINDS;
	}

	protected boolean isKnown(Class kind) {
		// A colour handle counts as known once either the colour or the white level has arrived.
		return kind == HndColor.class ? rgb >= 0 || white >= 0 : super.isKnown(kind);
	}

	protected void show(HndUI hnd, Class kind) throws RemoteException {
		if (kind != HndColor.class) {
			super.show(hnd, kind);
			return;
		}
		// Each part goes to the handle only once it is known.
		if (rgb >= 0) {
			((HndColor) hnd).setColor(Color.fromRgb(rgb));
		}
		if (white >= 0) {
			((HndColor) hnd).setWhite(white);
		}
	}

	public Class getComponentClass() {
		return ButColor.class;
	}
}
