package com.welrator.eib;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A link from a producer IODef to a consumer IODef, each named by the id of its device and its
 * own id, so it is saved without the runtime objects. The project routes each value written on
 * the producer through convert() to the consumer. A link carries a converter, a user context
 * (a tag of the tool that made it, saved with it) and whether the consumer may poll the
 * producer for its value.
 */
public class VLink extends EibObj {
	private static final long serialVersionUID = 1L;

	protected ObjId srcId;
	protected String srcIODefId;
	protected ObjId dstId;
	protected String dstIODefId;
	protected EibVirtualConverter converter;
	protected Serializable userContext;
	protected boolean polling;

	public VLink(ObjId srcId, String srcIODefId, ObjId dstId, String dstIODefId) {
		// A link has no own name or description; getDisplayName builds one from its ends.
		super(null, null);
		this.srcId = srcId;
		this.srcIODefId = srcIODefId;
		this.dstId = dstId;
		this.dstIODefId = dstIODefId;
	}

	public ObjId getSrcId() {
		return srcId;
	}

	public String getSrcIODefId() {
		return srcIODefId;
	}

	public ObjId getDstId() {
		return dstId;
	}

	public String getDstIODefId() {
		return dstIODefId;
	}

	/**
	 * The producer device, found in the project; null when it is not there.
	 */
	public EibVirtualDevice getSrc() {
		return device(srcId);
	}

	/**
	 * The consumer device, found in the project; null when it is not there.
	 */
	public EibVirtualDevice getDst() {
		return device(dstId);
	}

	private EibVirtualDevice device(ObjId id) {
		ProjectIface project = getProjectIface();
		// Null when the link is not in a project, has no id for that end, or the id names
		// something other than a device.
		EibObj obj = project != null && id != null ? project.get(id) : null;
		return obj instanceof EibVirtualDevice ? (EibVirtualDevice) obj : null;
	}

	/**
	 * The producer IODef, null when it is not found or is no producer.
	 */
	public EibVirtualDevice.IODef getProducer() {
		EibVirtualDevice d = getSrc();
		EibVirtualDevice.IODef def = d != null ? d.getIODef(srcIODefId) : null;
		// An IODef that exists but lacks the producer role counts as missing, as in getConsumer.
		return def != null && def.isProducer() ? def : null;
	}

	/**
	 * The consumer IODef, null when it is not found or is no consumer.
	 */
	public EibVirtualDevice.IODef getConsumer() {
		EibVirtualDevice d = getDst();
		EibVirtualDevice.IODef def = d != null ? d.getIODef(dstIODefId) : null;
		return def != null && def.isConsumer() ? def : null;
	}

	public VarDef getProducerVarDef() {
		EibVirtualDevice.IODef def = getProducer();
		return def != null ? def.getOutDef() : null;
	}

	public VarDef getConsumerVarDef() {
		EibVirtualDevice.IODef def = getConsumer();
		return def != null ? def.getInDef() : null;
	}

	public String getProducerDisplayName() {
		return endName(getSrc(), srcId, srcIODefId);
	}

	public String getConsumerDisplayName() {
		return endName(getDst(), dstId, dstIODefId);
	}

	private static String endName(EibVirtualDevice d, ObjId id, String iodefId) {
		// A missing device still shows, as "#" plus its id, so a dangling link can be named in
		// messages.
		String dev = d != null ? d.getDisplayName() : "#" + id;
		// An empty IODef id, like the single IODef of a Variable, gives just the device name.
		return iodefId == null || iodefId.length() == 0 ? dev : dev + "." + iodefId;
	}

	public String getDisplayName() {
		return getProducerDisplayName() + " -> " + getConsumerDisplayName();
	}

	public EibVirtualConverter getConverter() {
		return converter;
	}

	public void setConverter(EibVirtualConverter converter) {
		this.converter = converter;
	}

	public Serializable getUserContext() {
		return userContext;
	}

	public void setUserContext(Serializable userContext) {
		this.userContext = userContext;
	}

	public boolean getPolling() {
		return polling;
	}

	public void setPolling(boolean polling) {
		this.polling = polling;
	}

	/**
	 * Converts a value of the producer for the consumer through the converter; null when the
	 * converter gives no result for it (the value is then not delivered).
	 */
	public Object convert(Object value) {
		if (converter == null) {
			return value;
		}
		// Without a converter the value passes unchanged, null included.
		return converter.isDataValid(value) ? converter.convertData(value) : null;
	}

	/**
	 * Checks that both ends exist with their roles and that the values of the producer can reach
	 * the consumer (through the converter when it converts). The project calls it before it adds
	 * the link, with the link attached to it.
	 * @throws EibInvalidLinkException when an end is missing
	 * @throws EibNotCompatibleLinkException when the types do not match
	 */
	public void check() throws EibInvalidLinkException, EibNotCompatibleLinkException {
		EibVirtualDevice.IODef producer = getProducer(), consumer = getConsumer();
		if (producer == null || consumer == null) {
			// The producer is checked first, so the message names the producer when both ends are
			// missing.
			throw new EibInvalidLinkException("No " + (producer == null ? "producer " + getProducerDisplayName() : "consumer " + getConsumerDisplayName()));
		}
		VarDef from = producer.getOutDef();
		// No converter counts as ANY (type 0), and the producer type is then checked directly
		// against the consumer.
		VarDef out = converter != null ? converter.getOutDef() : VarDef.ANY;
		if (out.getType() != 0) {
			// A converter with a typed output needs producer values that can go to FLOAT. The rest
			// of the check then uses the converter's output type.
			if (!isCompatible(from, VarDef.FLOAT)) {
				throw new EibNotCompatibleLinkException(from + " cannot be converted by " + converter.getDisplayString());
			}
			from = out;
		}
		if (!isCompatible(from, consumer.getInDef())) {
			throw new EibNotCompatibleLinkException(from + " cannot be linked to " + consumer.getInDef());
		}
	}

	/**
	 * Whether values of one type can be given to the other without a converter: anything goes to
	 * ANY and to text, numbers and booleans go to each other, times to times and dates to dates.
	 * Text goes only to text.
	 */
	public static boolean isCompatible(VarDef from, VarDef to) {
		Class f = from.getNativeJavaType(), t = to.getNativeJavaType();
		// ANY, or EIB without a known datapoint type (no class), matches anything. Anything can go
		// to text.
		if (f == null || t == null || t == String.class) {
			return true;
		}
		if (f == Calendar.class || t == Calendar.class) {
			// Dates and times match only their own kind, so TIME to DATE and number to TIME both
			// fail.
			return f == t && from.isTime() == to.isTime() && from.isDate() == to.isDate();
		}
		// Only Boolean and numeric classes remain here. Text as a source is refused, since a
		// String target has already returned.
		return f != String.class && t != String.class;
	}
}
