/*
 * Maps each UI component interface to its controller-side peer class and builds peers by
 * reflection. newPeer looks up the class with getPeerClass, then calls its public constructor
 * taking Properties.
 */
package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButAnalogAlphanumeric;
import com.welrator.eib.ui.ButAnalogAlphanumericIncDec;
import com.welrator.eib.ui.ButBar;
import com.welrator.eib.ui.ButBarIncDec;
import com.welrator.eib.ui.ButColor;
import com.welrator.eib.ui.ButDate;
import com.welrator.eib.ui.ButDimmer;
import com.welrator.eib.ui.ButDimmerBar;
import com.welrator.eib.ui.ButDimmerBarIncDec;
import com.welrator.eib.ui.ButLine;
import com.welrator.eib.ui.ButMacro;
import com.welrator.eib.ui.ButMultiState;
import com.welrator.eib.ui.ButOnOff;
import com.welrator.eib.ui.ButOnOffEx;
import com.welrator.eib.ui.ButOval;
import com.welrator.eib.ui.ButPageFlip;
import com.welrator.eib.ui.ButPressRelease;
import com.welrator.eib.ui.ButRectangle;
import com.welrator.eib.ui.ButShatter;
import com.welrator.eib.ui.ButShortLong;
import com.welrator.eib.ui.ButTime;
import com.welrator.eib.ui.ButToggle;
import com.welrator.eib.ui.ButVideoStream;
import com.welrator.eib.ui.TextArea;

import java.util.Properties;

/**
 * The peer class of each UI component interface, for UIFactoryIface.newUIComponent.
 */
public class PeerTable {

	/**
	 * Each row is {interface, peer class}. Lookup compares the first column by identity, so a
	 * subinterface of a listed interface finds no peer. The first matching row wins.
	 */
	private static final Class[][] TABLE = {
		{TextArea.class, TextAreaImpl.class},
		{ButLine.class, ButLineImpl.class},
		{ButOval.class, ButOvalImpl.class},
		{ButRectangle.class, ButRectangleImpl.class},
		{ButPageFlip.class, ButPageFlipImpl.class},
		{ButVideoStream.class, ButVideoStreamImpl.class},
		{ButOnOff.class, ButOnOffImpl.class},
		{ButOnOffEx.class, ButOnOffExImpl.class},
		{ButToggle.class, ButToggleImpl.class},
		{ButShortLong.class, ButShortLongImpl.class},
		{ButPressRelease.class, ButPressReleaseImpl.class},
		{ButShatter.class, ButShatterImpl.class},
		{ButDimmer.class, ButDimmerImpl.class},
		{ButBar.class, ButBarImpl.class},
		{ButBarIncDec.class, ButBarIncDecImpl.class},
		{ButDimmerBar.class, ButDimmerBarImpl.class},
		{ButDimmerBarIncDec.class, ButDimmerBarIncDecImpl.class},
		{ButAnalogAlphanumeric.class, ButAnalogAlphanumericImpl.class},
		{ButAnalogAlphanumericIncDec.class, ButAnalogAlphanumericIncDecImpl.class},
		{ButMultiState.class, ButMultiStateImpl.class},
		{ButDate.class, ButDateImpl.class},
		{ButTime.class, ButTimeImpl.class},
		{ButColor.class, ButColorImpl.class},
		{ButMacro.class, ButMacroImpl.class},
	};

	/**
	 * Only static members; the private constructor prevents instances.
	 */
	private PeerTable() {
	}

	/**
	 * The peer class of an interface, null when it has none.
	 */
	public static Class getPeerClass(Class iface) {
		// Linear scan of the 24 rows: ButTime.class matches the 22nd row and yields
		// ButTimeImpl.class. A null or unlisted interface falls through to null.
		for (Class[] row : TABLE) {
			if (row[0] == iface) {
				return row[1];
			}
		}
		return null;
	}

	/**
	 * A new peer for an interface, built with the given properties (e.g. PROP_NUMSTATES); null
	 * when the interface has no peer.
	 */
	public static UIComponentImpl newPeer(Class iface, Properties props) {
		Class c = getPeerClass(iface);
		if (c == null) {
			return null;
		}
		try {
			// Only a public constructor with exactly one Properties parameter is found. A null
			// props is allowed for the peers shown, since UIComponentImpl replaces it with empty
			// Properties.
			return (UIComponentImpl) c.getConstructor(Properties.class).newInstance(props);
		} catch (ReflectiveOperationException e) {
			// A missing constructor, an abstract class or a throwing constructor all arrive here
			// and are rethrown unchecked with the cause kept.
			throw new IllegalStateException("Cannot create the peer " + c.getName(), e);
		}
	}
}
