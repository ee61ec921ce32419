package com.welrator.eib.ui.spi;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ObjId;
import com.welrator.eib.ctrl.VarHelper;
import com.welrator.eib.ui.HndAnalog;
import com.welrator.eib.ui.HndDate;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.HndText;
import com.welrator.eib.ui.HndTime;
import com.welrator.eib.ui.HndUI;
import com.welrator.eib.ui.UIComponent;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Base of the controller-side peers of the panel buttons. A peer is a device of the model: its
 * IODefs (built by populateIoDefs) are the pins linked to group addresses and logic. It keeps the
 * handles of the buttons that show it (onInit, addHnd*) and shows on them what it holds: text,
 * state, analog value (percent 0..100), date and time. The handles are runtime state and are not
 * saved.
 */
public abstract class UIComponentImpl extends EibVirtualDevice implements UIComponent {
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(UIComponentImpl.class);
	private static final String BUNDLE = "com.welrator.eib.ui.spi.Bundle";
	/** the kinds of handle a peer shows its values on, see show(HndUI, Class) */
	private static final Class[] KINDS = {HndText.class, HndState.class, HndAnalog.class, HndDate.class, HndTime.class};

	protected Properties initProperties;
	protected String text;
	/**
	 * STATE_UNKNOWN, NaN and null mean "not known yet". isKnown tests for these, so such values
	 * are never shown.
	 */
	protected int state = HndState.STATE_UNKNOWN;
	protected double analog = Double.NaN;
	protected Calendar date;
	protected Calendar time;
	/**
	 * Transient, so it is null after deserialization; getHandles creates it again.
	 */
	protected transient List<HndUI> handles;

	protected UIComponentImpl(Properties initProperties) {
		// an empty name, as the editor stores a cleared ID (the sheets draw the name)
		super("", null);
		this.initProperties = initProperties != null ? initProperties : new Properties();
	}

	/**
	 * Text of the peers' resource bundle, the key itself when missing.
	 */
	protected String str(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Builds the IODef of a helper; its names come from the bundle keys id.name, id.sname and
	 * id.desc.
	 * @param initValue value the IODef starts with (delivered to the helper), or null
	 */
	protected EibVirtualDevice.IODef def(String id, int flags, VarHelper helper, Object initValue) {
		EibVirtualDevice.IODef d = new EibVirtualDevice.IODef(id, str(id + ".name"), str(id + ".sname"), str(id + ".desc"),
				flags, helper.getVarDef(), helper);
		// A null initValue means none, so null cannot be set as a start value.
		if (initValue != null) {
			d.setVariable(initValue);
		}
		return d;
	}

	public ObjId getVirtualPeerId() {
		return getId();
	}

	// handles

	protected synchronized List<HndUI> getHandles() {
		if (handles == null) {
			handles = new ArrayList<HndUI>();
		}
		return handles;
	}

	protected synchronized void addHnd(HndUI hnd) {
		// Null and handles already held (by equals) are ignored.
		if (hnd != null && !getHandles().contains(hnd)) {
			getHandles().add(hnd);
		}
	}

	public void onInit(HndUI hnd) {
		addHnd(hnd);
	}

	public void addHndText(HndText hnd) {
		addHnd(hnd);
	}

	public synchronized void delHnd(HndUI hnd) {
		getHandles().remove(hnd);
	}

	public void onDestroy(HndUI hnd) {
		delHnd(hnd);
	}

	/**
	 * Shows the values held so far on the handle of the page just shown.
	 */
	public void onShow(HndUI hnd) {
		// A handle of several kinds gets every known value, and a failing kind does not stop the
		// others.
		for (Class kind : kinds()) {
			if (kind.isInstance(hnd) && isKnown(kind)) {
				try {
					show(hnd, kind);
				} catch (RemoteException e) {
					log.warn("Handle of " + getDevName() + " unreachable: " + e.getMessage());
				}
			}
		}
	}

	public void onHide(HndUI hnd) {
	}

	/**
	 * The kinds of handle this peer shows values on; a subclass adds its own.
	 */
	protected Class[] kinds() {
		return KINDS;
	}

	protected boolean isKnown(Class kind) {
		if (kind == HndText.class) {
			return text != null;
		} else if (kind == HndState.class) {
			return state != HndState.STATE_UNKNOWN;
		} else if (kind == HndAnalog.class) {
			return !Double.isNaN(analog);
		} else if (kind == HndDate.class) {
			return date != null;
		}
		// Any other kind counts as unknown, so a kind added in kinds() also needs a case here and
		// in show.
		return kind == HndTime.class && time != null;
	}

	/**
	 * Shows the value of one kind on a handle of that kind.
	 */
	protected void show(HndUI hnd, Class kind) throws RemoteException {
		// Dates and times go out as clones, so a handle never holds the peer's own Calendar.
		if (kind == HndText.class) {
			((HndText) hnd).setDynamicText(text);
		} else if (kind == HndState.class) {
			((HndState) hnd).setState(state);
		} else if (kind == HndAnalog.class) {
			// the buttons read (min, max, value) whatever the interface's parameter names say
			((HndAnalog) hnd).setAnalog(0, 100, analog);
		} else if (kind == HndDate.class) {
			((HndDate) hnd).setDate((Calendar) date.clone());
		} else if (kind == HndTime.class) {
			((HndTime) hnd).setTime((Calendar) time.clone());
		}
	}

	/**
	 * Shows the value of one kind on every handle of that kind; a handle that fails does not
	 * stop the others.
	 */
	protected void showAll(Class kind) {
		if (!isKnown(kind)) {
			return;
		}
		// The handles are copied under the lock and called outside it. A slow or remote handle
		// then does not block addHnd or delHnd, and handles added or removed meanwhile do not
		// disturb the loop.
		List<HndUI> copy;
		synchronized (this) {
			copy = new ArrayList<HndUI>(getHandles());
		}
		for (HndUI hnd : copy) {
			if (kind.isInstance(hnd)) {
				try {
					show(hnd, kind);
				} catch (RemoteException e) {
					log.warn("Handle of " + getDevName() + " unreachable: " + e.getMessage());
				}
			}
		}
	}

	// values

	/**
	 * Called before the text changes; returns false to keep the old text.
	 */
	protected boolean onChangeText(String oldText, String newText) {
		return true;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		if (onChangeText(this.text, text)) {
			this.text = text;
			showAll(HndText.class);
		}
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		// There is no range check. Setting STATE_UNKNOWN shows nothing, so the handles keep their
		// last state.
		this.state = state;
		showAll(HndState.class);
	}

	/**
	 * Analog value in percent (0..100).
	 */
	public double getAnalog() {
		return analog;
	}

	public void setAnalog(double percent) {
		// 150 gives 100 and -5 gives 0. NaN stays NaN, which makes the value unknown, so it is not
		// shown.
		analog = Math.max(0, Math.min(100, percent));
		showAll(HndAnalog.class);
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		// The Calendar itself is kept, not a copy. Null clears it and the handles keep their last
		// date.
		this.date = date;
		showAll(HndDate.class);
	}

	public Calendar getTime() {
		return time;
	}

	public void setTime(Calendar time) {
		this.time = time;
		showAll(HndTime.class);
	}
}
