/*
 * A text-area UI component that is also a virtual device with a single consumer input,
 * "textarea.in". Data arriving on that input is stored in the `text` helper and shown as the
 * component's text. Text changed on the component side is copied back into the same helper, so
 * both directions share one value.
 */
package com.welrator.eib.ui.spi;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ctrl.VarStringHelper;
import com.welrator.eib.ui.TextArea;

import java.util.Properties;

import org.apache.log4j.Logger;

public class TextAreaImpl extends UIComponentImpl implements TextArea {
	
	protected static final Logger log = Logger.getLogger(TextAreaImpl.class);
	
	// generic UI inputs
	protected VarStringHelper text = new VarStringHelper(this,"") {
		// Stores the value together with its hint first, then displays the same string on the
		// enclosing component.
		protected void onData(long hint, String data) {
			setValue(hint,data);
			TextAreaImpl.this.setText(data);
		}
	};
	
	public TextAreaImpl() {
		this(null);
	}
	
	public TextAreaImpl(Properties initProperties) {
		super(initProperties);
	}
	
	protected void populateIoDefs(EibVirtualDevice.IODefs defs) {
		final EibVirtualDevice.IOGroup grpReceive = new EibVirtualDevice.IOGroup(str("grp.receive.name"), str("grp.receive.desc"));
		// The input is a consumer: the device receives text here and does not publish it.
		grpReceive.addIODef(def("textarea.in",EibVirtualDevice.IODef.CONSUMER,text, null));
		defs.addIOGroup(grpReceive);
	}
	
	public String getDevTypeName() {return str("textarea.name");}
	public String getDevTypeShortName() {return str("textarea.sname");}
	
	/**
	 * Keeps the helper in step with every text change before letting the superclass decide the
	 * result.
	 */
	protected boolean onChangeText(String oldText, String newText) {
		text.setValue(newText);
		return super.onChangeText(oldText, newText);
	}
	
	public Class getComponentClass() { return TextArea.class;  }
}
