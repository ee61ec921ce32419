package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButVideoStream;
import com.welrator.eib.ui.HndVideoStream;

import java.util.Properties;

/**
 * Peer of the video stream area: it keeps the handle that tells where the video goes and, like a
 * text area, shows the text received.
 */
public class ButVideoStreamImpl extends TextAreaImpl implements ButVideoStream {
	private static final long serialVersionUID = 1L;

	public ButVideoStreamImpl(Properties initProperties) {
		super(initProperties);
	}

	/**
	 * Kept with the other handles; it is given the text only if it is also a HndText.
	 */
	public void addHndVideoStream(HndVideoStream hnd) {
		addHnd(hnd);
	}

	/**
	 * The type names come from the videostream keys, not from the text area's.
	 */
	public String getDevTypeName() {
		return str("videostream.name");
	}

	public String getDevTypeShortName() {
		return str("videostream.sname");
	}

	public Class getComponentClass() {
		return ButVideoStream.class;
	}
}
