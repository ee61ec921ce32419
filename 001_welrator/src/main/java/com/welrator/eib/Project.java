package com.welrator.eib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.welrator.calc.CalcEnv;
import com.welrator.calc.Expr;
import com.welrator.calc.ExprName;
import com.welrator.calc.NamespaceIface;
import com.welrator.eib.ctrl.EibTimer;
import com.welrator.eib.ctrl.EibTimerTask;
import com.welrator.eib.ctrl.MacroCommand;
import com.welrator.eib.ui.HndCanvasCtrl;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;
import com.welrator.eib.ui.spi.PeerTable;
import com.welrator.eib.ui.spi.UIComponentImpl;
import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.EibBusLink;
import com.welrator.embed.gui.Setup;
import com.welrator.vantage.VanDef;

/**
 * An EIB project: the whole model (topology, group addresses, variables, links, logic devices,
 * loads, schedules, UI component peers, external devices), saved as XML in tpproject/project.eib,
 * and its runtime.
 * <p>
 * Every object of the project is known by its id (get(ObjId)). Started, the project runs the graph:
 * a value written on a producer IODef is routed to the consumers linked to it, each through the
 * link's converter; group address values go to the EIB bus (EibBusLink, the setting tp.eib.bus) and
 * telegrams from the bus update the group addresses; schedules fire their loads.
 * <p>
 * The persistent storage (storageGet/storageSet) is kept in the project and, on the panel, in a
 * storage file of its own, which once written replaces the project's values at load time.
 */
public class Project implements ProjectIface, UIFactoryIface, SchedulerIface, NamespaceIface, Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(Project.class);

	/** system property: port of the project's RMI registry on this machine */
	public static final String RMI_PORT_PROPERTY = "tp.rmi.port";

	/** onModifyEibObj property: the schedules of a load def changed */
	public static final int MODIFY_SCHEDULE = 1;

	/** storage key of the schedules as set on the panel */
	protected static final String SCHEDULES_KEY = "schedules";

	protected String name;
	protected String projectUUID;
	protected int version;
	protected String versionDate;
	protected int lastId;

	protected int rtLogLevel;
	protected int rtLogDetails;
	/** bit (level + 3) set: level enabled */
	protected int enabledRtLogLevels = 0x1ff;
	protected int alarmRtLogLevels;

	protected EibAddr eibLocalAddress = EibAddr.parseEibAddr("0.0.127");
	protected boolean eibNetServerEnabled;
	protected long eibTransmissionRate = 9600;
	protected long eibSendDelay;
	protected double longPushDelay = 0.5;
	protected double ultraLongPushDelay = 2.5;
	protected Double latitude;
	protected Double longitude;

	protected Map<String, Object> storage = new HashMap<String, Object>();

	protected List<Area> areas = new ArrayList<Area>();
	protected List<MainGroup> groups = new ArrayList<MainGroup>();
	protected List<Namespace> namespaces = new ArrayList<Namespace>();
	protected List<VDevice> vDevices = new ArrayList<VDevice>();
	protected List<VLink> vLinks = new ArrayList<VLink>();
	protected List<LoadDef> loadDefs = new ArrayList<LoadDef>();
	protected List<ExtDevice> extDevices = new ArrayList<ExtDevice>();
	protected List<SerialComm> serialComms = new ArrayList<SerialComm>();
	protected List<IrRemote> irRemotes = new ArrayList<IrRemote>();
	protected List<ModbusDev> modbusDevs = new ArrayList<ModbusDev>();
	protected List<MqttCli> mqttClis = new ArrayList<MqttCli>();
	protected List<VanDef> vantages = new ArrayList<VanDef>();

	/**
	 * The transient fields are runtime state. initTransient builds them again after a project is
	 * read.
	 */
	protected transient Map<ObjId, EibObj> objects;
	protected transient String storageFile;
	protected transient boolean storageFlushPending;
	protected transient List<RtLog> rtLoggers;
	protected transient Map<EibObjectsNotifyHandler, Object> notifyHandlers;
	protected transient boolean running;
	protected transient EibTimer timer;
	protected transient EibBusLink bus;
	protected transient Registry rmiRegistry;
	/**
	 * The producers being routed in this thread, used to stop cycles of links.
	 */
	protected transient ThreadLocal<Set<EibVirtualDevice.IODef>> routing;
	/** the group IODefs being written from the bus in this thread */
	protected transient ThreadLocal<Set<EibVirtualDevice.IODef>> fromBus;
	protected transient Map<String, EibTimerTask> scheduleTasks;
	protected transient HndCanvasCtrl canvasCtrl;
	protected transient String canvasPage;

	public Project(String name) {
		this.name = name;
		initTransient();
	}

	/**
	 * Runtime state, which XStream does not make when it reads a project.
	 */
	private void initTransient() {
		// Also called by the constructor, so new and loaded projects start alike.
		objects = new HashMap<ObjId, EibObj>();
		rtLoggers = new CopyOnWriteArrayList<RtLog>();
		notifyHandlers = new LinkedHashMap<EibObjectsNotifyHandler, Object>();
		routing = ThreadLocal.withInitial(HashSet::new);
		fromBus = ThreadLocal.withInitial(HashSet::new);
		scheduleTasks = new HashMap<String, EibTimerTask>();
		// a project file from before a kind existed has no list for it
		if (storage == null) {
			storage = new HashMap<String, Object>();
		}
		// A list missing in the file is made empty, so the rest of the code needs no null checks.
		areas = areas != null ? areas : new ArrayList<Area>();
		groups = groups != null ? groups : new ArrayList<MainGroup>();
		namespaces = namespaces != null ? namespaces : new ArrayList<Namespace>();
		vDevices = vDevices != null ? vDevices : new ArrayList<VDevice>();
		vLinks = vLinks != null ? vLinks : new ArrayList<VLink>();
		loadDefs = loadDefs != null ? loadDefs : new ArrayList<LoadDef>();
		extDevices = extDevices != null ? extDevices : new ArrayList<ExtDevice>();
		serialComms = serialComms != null ? serialComms : new ArrayList<SerialComm>();
		irRemotes = irRemotes != null ? irRemotes : new ArrayList<IrRemote>();
		modbusDevs = modbusDevs != null ? modbusDevs : new ArrayList<ModbusDev>();
		mqttClis = mqttClis != null ? mqttClis : new ArrayList<MqttCli>();
		vantages = vantages != null ? vantages : new ArrayList<VanDef>();
	}

	// ---------------------------------------------------------------------------------------------
	// project file

	private static XStream newXStream() {
		XStream xstream = new XStream(new Xpp3Driver());
		// All types are refused, then the listed ones are allowed. A file naming any other class
		// fails to read.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypeHierarchy(Map.Entry.class);
		xstream.allowTypeHierarchy(java.util.Calendar.class);
		xstream.allowTypeHierarchy(TimeZone.class);
		xstream.allowTypes(new Class[] {String.class, Date.class, java.util.Properties.class});
		xstream.allowTypesByRegExp(new String[] {"com\\.welrator\\..*"});
		// The root element of project.eib.
		xstream.alias("eib-project", Project.class);
		// the stock converters of these reach into java.util by reflection, which Java 17 refuses;
		// the model uses them without comparators and defaults
		xstream.registerConverter(new MapConverter(xstream.getMapper(), java.util.Properties.class), XStream.PRIORITY_VERY_HIGH);
		xstream.registerConverter(new MapConverter(xstream.getMapper(), java.util.TreeMap.class), XStream.PRIORITY_VERY_HIGH);
		xstream.registerConverter(new CollectionConverter(xstream.getMapper(), java.util.TreeSet.class), XStream.PRIORITY_VERY_HIGH);
		return xstream;
	}

	/**
	 * Reads a project file written by saveProject.
	 */
	public static Project loadProject(String fileName) throws IOException {
		Project project;
		try (Reader in = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8)) {
			// XStream fails with runtime exceptions. They are turned into IOException so callers
			// handle one kind.
			project = (Project) newXStream().fromXML(in);
		} catch (RuntimeException e) {
			throw new IOException("Cannot read EIB project " + fileName + ": " + e.getMessage(), e);
		}
		// Runs before attachAll, which fills the objects map made here.
		project.initTransient();
		project.attachAll();
		return project;
	}

	/**
	 * Reads a project file and the persistent storage file: once that file exists (storageFlush
	 * writes it whole), its values replace the ones saved with the project. Returns null when the project cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public static Project loadProject(String fileName, String storageFile) {
		Project project;
		try {
			project = loadProject(fileName);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return null;
		}
		project.storageFile = storageFile;
		// Without a storage file, the storage saved with the project stays in use.
		if (storageFile != null && new File(storageFile).exists()) {
			try (Reader in = new InputStreamReader(new FileInputStream(storageFile), StandardCharsets.UTF_8)) {
				// A file holding something other than a map fails the cast, which is caught below.
				// The project's storage is kept then.
				project.storage = (Map<String, Object>) newXStream().fromXML(in);
			} catch (IOException | RuntimeException e) {
				log.error("Cannot read the persistent storage " + storageFile + ": " + e.getMessage(), e);
			}
			// Runs even after a failed read, using whatever storage now holds.
			project.restoreSchedules();
		}
		return project;
	}

	/**
	 * Writes the whole model as XML; each save raises the version and sets its date.
	 */
	public synchronized void saveProject(String fileName) throws IOException {
		// The version is raised before writing, so it is raised even when the write fails.
		version++;
		// The date is in the default time zone of this machine.
		versionDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		write(this, fileName);
	}

	private static void write(Object o, String fileName) throws IOException {
		File f = new File(fileName);
		// Written to name.tmp first, so a write that fails midway leaves the old file whole.
		File tmp = new File(f.getPath() + ".tmp");
		try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			newXStream().toXML(o, out);
		}
		// Where renaming onto an existing file fails, the old file is deleted and the rename tried
		// once more.
		if (!tmp.renameTo(f)) {
			f.delete();
			if (!tmp.renameTo(f)) {
				throw new IOException("Cannot write " + fileName);
			}
		}
	}

	/**
	 * Gives every object of the model its back-reference to this project and makes it known by id.
	 */
	protected void attachAll() {
		// Two passes. lastId must first pass every saved id, or register could give an object
		// without an id a number already in use.
		objects.clear();
		List<EibObj> all = allObjects();
		for (EibObj o : all) {
			if (o.getId() != null) {
				lastId = Math.max(lastId, o.getId().getValue());
			}
		}
		for (EibObj o : all) {
			register(o);
		}
	}

	/**
	 * Every object of the model, containers before their children.
	 */
	protected synchronized List<EibObj> allObjects() {
		List<EibObj> all = new ArrayList<EibObj>();
		for (EibObj o : areas) {
			collect(o, all);
		}
		for (EibObj o : groups) {
			collect(o, all);
		}
		for (EibObj o : namespaces) {
			collect(o, all);
		}
		all.addAll(vDevices);
		all.addAll(vLinks);
		all.addAll(loadDefs);
		for (List<? extends EibObj> kind : ownerLists()) {
			for (EibObj o : kind) {
				collect(o, all);
			}
		}
		return all;
	}

	/**
	 * Adds an object and the objects it holds to the list.
	 */
	protected void collect(EibObj o, List<EibObj> out) {
		// The container goes before its children, so parents come first in every list.
		out.add(o);
		List<Iterator<? extends EibObj>> children = new ArrayList<Iterator<? extends EibObj>>();
		if (o instanceof Area) {
			children.add(((Area) o).lines());
		} else if (o instanceof Line) {
			children.add(((Line) o).getDevices());
		} else if (o instanceof Device) {
			children.add(((Device) o).objects());
		} else if (o instanceof MainGroup) {
			children.add(((MainGroup) o).groups());
			children.add(((MainGroup) o).subGroups());
		} else if (o instanceof MidGroup) {
			children.add(((MidGroup) o).groups());
		} else if (o instanceof Namespace) {
			children.add(((Namespace) o).variables());
		} else if (o instanceof ExtDevice) {
			children.add(((ExtDevice) o).services());
		} else if (o instanceof NamespaceOwner) {
			// The hidden namespace, and through it its variables, are reached through their owner.
			children.add(java.util.Collections.singletonList(((NamespaceOwner) o).getNamespace()).iterator());
			if (o instanceof SerialComm) {
				children.add(((SerialComm) o).receivers());
				children.add(((SerialComm) o).transmitters());
			} else if (o instanceof IrRemote) {
				children.add(((IrRemote) o).commands());
			} else if (o instanceof ModbusDev) {
				children.add(((ModbusDev) o).ios());
			} else if (o instanceof MqttCli) {
				children.add(((MqttCli) o).publishers());
				children.add(((MqttCli) o).subscribers());
			}
		}
		for (Iterator<? extends EibObj> it : children) {
			while (it.hasNext()) {
				collect(it.next(), out);
			}
		}
	}

	/**
	 * Registers an object added to the project with all it holds, and tells the handlers.
	 */
	protected void addTree(EibObj obj) {
		// Every object of the subtree gets an id and joins the map, but the handlers hear only of
		// the root.
		List<EibObj> tree = new ArrayList<EibObj>();
		collect(obj, tree);
		for (EibObj o : tree) {
			register(o);
		}
		notifyAdd(obj);
	}

	protected void removeTree(EibObj obj) {
		List<EibObj> tree = new ArrayList<EibObj>();
		collect(obj, tree);
		for (EibObj o : tree) {
			unregister(o);
		}
		notifyRemove(obj);
	}

	// ---------------------------------------------------------------------------------------------
	// objects by id

	public synchronized void register(EibObj obj) {
		// An object that has an id keeps it. The others get the next free number.
		if (obj.getId() == null) {
			obj.setId(new ObjId(++lastId));
		}
		obj.setProject(this);
		objects.put(obj.getId(), obj);
	}

	public synchronized void unregister(EibObj obj) {
		// The entry is removed only when the id still maps to this very object, so another object
		// under that id stays.
		if (obj.getId() != null && objects.get(obj.getId()) == obj) {
			objects.remove(obj.getId());
		}
	}

	public synchronized EibObj get(ObjId id) {
		return id != null ? objects.get(id) : null;
	}


	// ---------------------------------------------------------------------------------------------
	// name, version

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return name;
	}

	/**
	 * Unique id of the project, made when first asked for (a project made from the template has
	 * none) and saved with it.
	 */
	public synchronized String getProjectUUID() {
		// Made on first request, so it stays the same once saved.
		if (projectUUID == null) {
			projectUUID = UUID.randomUUID().toString();
		}
		return projectUUID;
	}

	/**
	 * Number of times the project was saved.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Date of the last save, null before the first.
	 */
	public String getVersionDate() {
		return versionDate;
	}

	public String toString() {
		return name;
	}

	// ---------------------------------------------------------------------------------------------
	// topology and group addresses

	public Iterator<Area> getAreas() {
		return snapshot(areas);
	}

	/**
	 * @throws EibDuplicateAddressException when an area has its address already
	 */
	public void addArea(Area area) throws EibDuplicateAddressException {
		// The check and the add are done under the lock. addTree runs after it, so handlers are
		// called without the lock.
		synchronized (this) {
			for (Area a : areas) {
				if (a.getAddr() == area.getAddr()) {
					throw new EibDuplicateAddressException("Area address " + area.getAddr() + " already exists");
				}
			}
			areas.add(area);
		}
		addTree(area);
	}

	public void removeArea(Area area) {
		boolean removed;
		synchronized (this) {
			removed = areas.remove(area);
		}
		if (removed) {
			removeTree(area);
		}
	}

	public Iterator<MainGroup> getGroups() {
		return snapshot(groups);
	}

	/**
	 * @throws EibDuplicateAddressException when a main group has its address already
	 */
	public void addGroup(MainGroup group) throws EibDuplicateAddressException {
		synchronized (this) {
			for (MainGroup g : groups) {
				if (g.getAddr() == group.getAddr()) {
					throw new EibDuplicateAddressException("Main group address " + group.getAddr() + " already exists");
				}
			}
			groups.add(group);
		}
		addTree(group);
	}

	public void removeGroup(MainGroup group) {
		boolean removed;
		synchronized (this) {
			removed = groups.remove(group);
		}
		if (removed) {
			removeTree(group);
		}
	}

	/**
	 * The links of the device objects to a group address, by device object id; null for no group.
	 */
	public HashMap<ObjId, DeviceObject2SubGroup> getDeviceObjectGroups(ObjId subGroupId) {
		EibObj o = get(subGroupId);
		return o instanceof SubGroup ? ((SubGroup) o).getDeviceObjectLinks() : null;
	}

	/**
	 * The group addresses with that 16 bit address.
	 */
	protected List<SubGroup> getSubGroups(int groupAddr) {
		List<SubGroup> result = new ArrayList<SubGroup>();
		// Several sub groups may share a 16 bit address, so all of them are returned.
		for (EibObj o : allObjects()) {
			if (o instanceof SubGroup && ((SubGroup) o).getGroupAddress() == groupAddr) {
				result.add((SubGroup) o);
			}
		}
		return result;
	}

	private synchronized <T> Iterator<T> snapshot(Collection<T> c) {
		return new ArrayList<T>(c).iterator();
	}

	// ---------------------------------------------------------------------------------------------
	// logic devices, UI peers and links

	/**
	 * Adds a logic device or UI peer; it gets its id.
	 */
	public void addVDevice(VDevice device) {
		synchronized (this) {
			vDevices.add(device);
		}
		addTree(device);
	}

	/**
	 * Removes the device and its links.
	 */
	public void removeVDevice(VDevice device) {
		// Links where the device produces, then links where it consumes, are removed before the
		// device.
		for (Iterator<VLink> it = getVLinks(device.getId(), null, null, null); it.hasNext();) {
			removeVLink(it.next());
		}
		for (Iterator<VLink> it = getVLinks(null, null, device.getId(), null); it.hasNext();) {
			removeVLink(it.next());
		}
		boolean removed;
		synchronized (this) {
			removed = vDevices.remove(device);
		}
		if (removed) {
			removeTree(device);
		}
	}

	public VDevice getVDevice(ObjId id) {
		EibObj o = get(id);
		return o instanceof VDevice ? (VDevice) o : null;
	}

	/**
	 * Adds a link after checking it.
	 * @throws EibInvalidLinkException when an end is missing or is not a producer / consumer
	 * @throws EibNotCompatibleLinkException when the values of the producer cannot reach the consumer
	 * @throws EibBusyLinkException when the two ends are linked already, or the consumer is an
	 *         input of a device (not a group address or variable) that another link feeds
	 */
	public void addVLink(VLink link) throws EibInvalidLinkException, EibBusyLinkException, EibNotCompatibleLinkException {
		// The project is set before check so the link can resolve its ends by id. It is taken back
		// when the link is refused.
		link.setProject(this);
		try {
			link.check();
			EibVirtualDevice dst = link.getDst();
			// A group address or variable may be fed by many producers. A device input may be fed
			// by only one.
			boolean shared = dst instanceof SubGroup || dst instanceof Variable;
			for (Iterator<VLink> it = getVLinks(null, null, link.getDstId(), link.getDstIODefId()); it.hasNext();) {
				VLink l = it.next();
				// Refused for a device input with any link, or for a shared consumer already
				// linked to the same producer IODef.
				if (!shared || (l.getSrcId().equals(link.getSrcId()) && l.getSrcIODefId().equals(link.getSrcIODefId()))) {
					throw new EibBusyLinkException(link.getConsumerDisplayName() + " is linked to " + l.getProducerDisplayName() + " already");
				}
			}
		} catch (EibInvalidLinkException | EibNotCompatibleLinkException | EibBusyLinkException e) {
			link.setProject(null);
			throw e;
		}
		synchronized (this) {
			vLinks.add(link);
		}
		addTree(link);
	}

	public void removeVLink(VLink link) {
		boolean removed;
		synchronized (this) {
			removed = vLinks.remove(link);
		}
		if (removed) {
			removeTree(link);
		}
	}

	/**
	 * The links between the given ends; null matches any.
	 */
	public Iterator<VLink> getVLinks(ObjId producerId, String producerIODefId, ObjId consumerId, String consumerIODefId) {
		List<VLink> result = new ArrayList<VLink>();
		synchronized (this) {
			for (VLink l : vLinks) {
				if ((producerId == null || producerId.equals(l.getSrcId())) && (producerIODefId == null || producerIODefId.equals(l.getSrcIODefId()))
						&& (consumerId == null || consumerId.equals(l.getDstId())) && (consumerIODefId == null || consumerIODefId.equals(l.getDstIODefId()))) {
					result.add(l);
				}
			}
		}
		return result.iterator();
	}

	public Iterator<VLink> getVLinks(EibVirtualDevice.IODef producer, EibVirtualDevice.IODef consumer) {
		return getVLinks(idOf(producer), producer != null ? producer.getId() : null, idOf(consumer), consumer != null ? consumer.getId() : null);
	}

	public Iterator<VLink> getVLinks(EibVirtualDevice.IODef producer, ObjId consumerId, String consumerIODefId) {
		return getVLinks(idOf(producer), producer != null ? producer.getId() : null, consumerId, consumerIODefId);
	}

	public Iterator<VLink> getVLinks(ObjId producerId, String producerIODefId, EibVirtualDevice.IODef consumer) {
		return getVLinks(producerId, producerIODefId, idOf(consumer), consumer != null ? consumer.getId() : null);
	}

	private static ObjId idOf(EibVirtualDevice.IODef def) {
		return def != null && def.getVirtualDevice() != null ? def.getVirtualDevice().getId() : null;
	}

	// ---------------------------------------------------------------------------------------------
	// external devices, serial protocols, IR remotes, Modbus devices, MQTT clients

	@SuppressWarnings("unchecked")
	private List<List<? extends EibObj>> ownerLists() {
		// Lookups by name take the first kind that has the name, in this order.
		return Arrays.asList(extDevices, serialComms, irRemotes, modbusDevs, mqttClis, vantages);
	}

	/**
	 * Adds an object to the list of its kind.
	 * @throws EibDuplicateNameException when one of that kind has its name already
	 */
	private <T extends EibObj> void addNamed(List<T> list, T obj, String kind) throws EibDuplicateNameException {
		synchronized (this) {
			if (byName(list, obj.getName()) != null) {
				throw new EibDuplicateNameException(kind + " " + obj.getName() + " already exists");
			}
			list.add(obj);
		}
		addTree(obj);
	}

	private <T extends EibObj> void removeNamed(List<T> list, T obj) {
		boolean removed;
		synchronized (this) {
			removed = list.remove(obj);
		}
		if (removed) {
			removeTree(obj);
		}
	}

	private synchronized <T extends EibObj> T byName(List<T> list, String name) {
		for (T o : list) {
			// An object without a name never matches.
			if (o.getName() != null && o.getName().equals(name)) {
				return o;
			}
		}
		return null;
	}

	public Iterator<ExtDevice> getExtDevices() {
		return snapshot(extDevices);
	}

	public void addExtDevice(ExtDevice device) throws EibDuplicateNameException {
		addNamed(extDevices, device, "External device");
	}

	public void removeExtDevice(ExtDevice device) {
		// The services are stopped before the device leaves the project.
		for (Iterator<ExtService> it = device.services(); it.hasNext();) {
			it.next().stop();
		}
		removeNamed(extDevices, device);
	}

	/**
	 * The services of all external devices.
	 */
	public Iterator<ExtService> getExtServices() {
		List<ExtService> result = new ArrayList<ExtService>();
		for (Iterator<ExtDevice> it = getExtDevices(); it.hasNext();) {
			for (Iterator<ExtService> s = it.next().services(); s.hasNext();) {
				result.add(s.next());
			}
		}
		return result.iterator();
	}

	public Iterator<SerialComm> getSerialComms() {
		return snapshot(serialComms);
	}

	public SerialComm getSerialComm(String name) {
		return byName(serialComms, name);
	}

	public void addSerialComm(SerialComm sc) throws EibDuplicateNameException {
		addNamed(serialComms, sc, "Serial protocol");
		// A protocol added while running starts at once. Otherwise start starts it.
		if (running) {
			sc.start();
		}
	}

	public void removeSerialComm(SerialComm sc) {
		sc.stop();
		removeNamed(serialComms, sc);
	}

	public Iterator<IrRemote> getIrRemotes() {
		return snapshot(irRemotes);
	}

	public void addIrRemote(IrRemote remote) throws EibDuplicateNameException {
		addNamed(irRemotes, remote, "IR remote");
	}

	public void removeIrRemote(IrRemote remote) {
		removeNamed(irRemotes, remote);
	}

	public Iterator<ModbusDev> getModbusDevs() {
		return snapshot(modbusDevs);
	}

	public ModbusDev getModbusDev(String name) {
		return byName(modbusDevs, name);
	}

	public void addModbusDev(ModbusDev dev) throws EibDuplicateNameException {
		addNamed(modbusDevs, dev, "Modbus device");
	}

	public void removeModbusDev(ModbusDev dev) {
		removeNamed(modbusDevs, dev);
	}

	public Iterator<MqttCli> getMqttClis() {
		return snapshot(mqttClis);
	}

	public MqttCli getMqttCli(String name) {
		return byName(mqttClis, name);
	}

	public void addMqttCli(MqttCli cli) throws EibDuplicateNameException {
		addNamed(mqttClis, cli, "MQTT client");
	}

	public void removeMqttCli(MqttCli cli) {
		removeNamed(mqttClis, cli);
	}

	public Iterator<VanDef> getVantages() {
		return snapshot(vantages);
	}

	public void addVantage(VanDef def) throws EibDuplicateNameException {
		addNamed(vantages, def, "Vantage design");
	}

	public void removeVantage(VanDef def) {
		removeNamed(vantages, def);
	}

	// ---------------------------------------------------------------------------------------------
	// UI factory

	/**
	 * Makes the peer of a UI component interface (the But* interfaces, TextArea...), adds it to
	 * the project and returns it; null when the interface has no peer.
	 */
	public UIComponent newUIComponent(Class clazz) {
		return newUIComponent(clazz, null);
	}

	public UIComponent newUIComponent(Class clazz, Properties param) {
		UIComponentImpl peer = PeerTable.newPeer(clazz, param);
		if (peer == null) {
			log.error("No UI peer for " + clazz);
			return null;
		}
		// The peer is wrapped in a VDevice and gets its id when added.
		addVDevice(new VDevice(peer));
		return peer;
	}

	private synchronized List<VDevice> uiVDevices() {
		List<VDevice> result = new ArrayList<VDevice>();
		for (VDevice d : vDevices) {
			if (d.getVDevice() instanceof UIComponent) {
				result.add(d);
			}
		}
		return result;
	}

	/**
	 * The VDevices holding the UI peers.
	 */
	public Iterator getUIComponents() {
		return uiVDevices().iterator();
	}

	public ObjId[] getUIComponentIds() {
		List<VDevice> ui = uiVDevices();
		ObjId[] ids = new ObjId[ui.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ui.get(i).getId();
		}
		return ids;
	}

	public UIComponent getUIComponent(ObjId id) {
		VDevice d = getUIVDevice(id);
		return d != null ? (UIComponent) d.getVDevice() : null;
	}

	public VDevice getUIVDevice(ObjId id) {
		VDevice d = getVDevice(id);
		return d != null && d.getVDevice() instanceof UIComponent ? d : null;
	}

	/**
	 * Removes a UI peer and its links.
	 */
	public boolean delUIComponent(ObjId id) {
		VDevice d = getUIVDevice(id);
		if (d == null) {
			return false;
		}
		removeVDevice(d);
		return true;
	}

	public MacroCommand[] getMacroCommands() {
		List<MacroCommand> result = new ArrayList<MacroCommand>();
		for (VDevice d : uiVDevices()) {
			if (d.getVDevice() instanceof MacroCommand) {
				result.add((MacroCommand) d.getVDevice());
			}
		}
		return result.toArray(new MacroCommand[result.size()]);
	}

	public MacroCommand getMacroCommand(ObjId id) {
		UIComponent c = getUIComponent(id);
		return c instanceof MacroCommand ? (MacroCommand) c : null;
	}

	/**
	 * The page control of the panel showing the pages; null removes it.
	 */
	public synchronized boolean registerCanvasControlHandler(HndCanvasCtrl hnd) {
		canvasCtrl = hnd;
		return true;
	}

	public void onCanvasPageFlip(String newPageName) {
		canvasPage = newPageName;
		rtLogOwn("Page " + newPageName);
	}

	// ---------------------------------------------------------------------------------------------
	// check and dump

	/**
	 * The faults of the model, one text each: links with a missing or wrong end or types that do
	 * not match, load defs without their consumer, group addresses used twice.
	 */
	public String[] checkProject() {
		List<String> faults = new ArrayList<String>();
		List<EibObj> all = allObjects();
		for (EibObj o : all) {
			if (o instanceof VLink) {
				try {
					((VLink) o).check();
				} catch (EibInvalidLinkException | EibNotCompatibleLinkException e) {
					faults.add("Link " + o.getDisplayName() + ": " + e.getMessage());
				}
			} else if (o instanceof LoadDef) {
				EibVirtualDevice c = ((LoadDef) o).getConsumer();
				// A consumer that exists but is not registered in this project counts as missing
				// too.
				if (c == null || get(c.getId()) == null) {
					faults.add("Load " + o.getName() + ": its group address or variable is not in the project");
				}
			}
		}
		// Reports each sub group whose 16 bit address another one already used.
		Map<Integer, SubGroup> seen = new HashMap<Integer, SubGroup>();
		for (EibObj o : all) {
			if (o instanceof SubGroup) {
				SubGroup prev = seen.put(((SubGroup) o).getGroupAddress(), (SubGroup) o);
				if (prev != null) {
					faults.add("Group address " + EibAddr.toShortString(((SubGroup) o).getGroupAddress()) + " used by " + prev.getName() + " and " + o.getName());
				}
			}
		}
		return faults.toArray(new String[faults.size()]);
	}

	/**
	 * The model as text lines.
	 * @param topology areas, lines, devices and their objects
	 * @param groups group addresses
	 * @param links links with their converters
	 * @param devices variables, logic devices, UI peers and loads
	 */
	public String[] dumpProject(boolean topology, boolean groups, boolean links, boolean devices) {
		List<String> out = new ArrayList<String>();
		out.add("Project " + name + " (version " + version + (versionDate != null ? ", " + versionDate : "") + ")");
		for (EibObj o : allObjects()) {
			boolean show = (topology && (o instanceof Area || o instanceof Line || o instanceof Device || o instanceof DeviceObject))
					|| (groups && (o instanceof MainGroup || o instanceof MidGroup || o instanceof SubGroup))
					|| (links && o instanceof VLink)
					|| (devices && (o instanceof Namespace || o instanceof Variable || o instanceof VDevice || o instanceof LoadDef
							|| o instanceof ExtDevice || o instanceof ExtService || o instanceof NamespaceOwner || o instanceof VariableOwner));
			if (!show) {
				continue;
			}
			String line = "  " + o.getClass().getSimpleName() + " #" + o.getId() + " " + o.getDisplayName();
			if (o instanceof VLink && ((VLink) o).getConverter() != null) {
				line += " [" + ((VLink) o).getConverter().getDisplayString() + "]";
			} else if (o instanceof VDevice) {
				line += " (" + ((VDevice) o).getDevTypeName() + ")";
			}
			if (o.getDescr() != null && o.getDescr().length() > 0) {
				line += " - " + o.getDescr();
			}
			out.add(line);
		}
		return out.toArray(new String[out.size()]);
	}

	// ---------------------------------------------------------------------------------------------
	// namespaces and variables

	public Iterator<Namespace> getNamespaces() {
		return new ArrayList<Namespace>(namespaces).iterator();
	}

	public Namespace getNamespace(String name) {
		for (Namespace ns : namespaces) {
			if (ns.getName().equals(name)) {
				return ns;
			}
		}
		return null;
	}

	public void addNamespace(Namespace ns) throws EibDuplicateNameException {
		if (getNamespace(ns.getName()) != null) {
			throw new EibDuplicateNameException("Namespace " + ns.getName() + " already exists");
		}
		namespaces.add(ns);
		addTree(ns);
	}

	public void removeNamespace(Namespace ns) {
		if (namespaces.remove(ns)) {
			removeTree(ns);
		}
	}

	/**
	 * Looks up "namespace.variable" for expressions: the variable's current value.
	 */
	@SuppressWarnings("unchecked")
	public Expr lookup(ExprName exprName) {
		String n = exprName.getName();
		int dot = n.indexOf('.');
		// A name without a namespace part is not resolved here.
		if (dot < 0) {
			return null;
		}
		Namespace ns = getNamespace(n.substring(0, dot));
		if (ns == null) {
			// Falls back to devices and protocols with that name, which use their hidden
			// namespace.
			for (List<? extends EibObj> kind : ownerLists()) {
				EibObj o = byName((List<EibObj>) kind, n.substring(0, dot));
				if (o instanceof NamespaceOwner) {
					ns = ((NamespaceOwner) o).getNamespace();
					break;
				}
			}
		}
		final Variable var = ns != null ? ns.getVariable(n.substring(dot + 1)) : null;
		if (var == null) {
			return null;
		}
		// Unlike Namespace.lookup, the value is read each time the expression is evaluated.
		return new Expr() {
			public Object eval(CalcEnv env) {
				return var.getIODef("").getValue();
			}
		};
	}

	// ---------------------------------------------------------------------------------------------
	// loads and schedules

	/**
	 * Adds a load def; its consumer must be in the project already.
	 * @throws EibDuplicateAddressException when its consumer has a load def already
	 */
	public void addLoadDef(LoadDef loadDef) throws EibDuplicateAddressException {
		synchronized (this) {
			// At most one load def per consumer, compared by identity.
			if (getLoadDefByConsumerDevice(loadDef.getConsumer()) != null) {
				throw new EibDuplicateAddressException("There is a load def for " + loadDef.getConsumer().getDisplayName() + " already");
			}
			loadDefs.add(loadDef);
		}
		addTree(loadDef);
		// arm does nothing unless running, so stopped projects only store the schedules.
		armSchedules(loadDef);
	}

	public void removeLoadDef(LoadDef loadDef) {
		boolean removed;
		synchronized (this) {
			removed = loadDefs.remove(loadDef);
		}
		if (removed) {
			for (Schedule sched : loadDef.getSchedules()) {
				disarm(sched.getKey());
			}
			removeTree(loadDef);
		}
	}

	public LoadDef getLoadDef(ObjId id) {
		EibObj o = get(id);
		return o instanceof LoadDef ? (LoadDef) o : null;
	}

	public Iterator<LoadDefIface> getLoadDefs() {
		return new ArrayList<LoadDefIface>(Arrays.asList(getLoadDefsArray())).iterator();
	}

	public synchronized LoadDefIface[] getLoadDefsArray() {
		return loadDefs.toArray(new LoadDefIface[loadDefs.size()]);
	}

	public LoadDef getLoadDefByConsumer(SubGroup group) {
		return getLoadDefByConsumerDevice(group);
	}

	public LoadDef getLoadDefByConsumer(Variable var) {
		return getLoadDefByConsumerDevice(var);
	}

	protected synchronized LoadDef getLoadDefByConsumerDevice(EibVirtualDevice consumer) {
		for (LoadDef ld : loadDefs) {
			if (ld.getConsumer() == consumer) {
				return ld;
			}
		}
		return null;
	}

	public Schedule[] getSchedules(ObjId loadDefId) {
		LoadDef ld = getLoadDef(loadDefId);
		return ld != null ? ld.getSchedules() : new Schedule[0];
	}

	/**
	 * Stores the schedule on its load def (replacing the one with its key) and arms it when running.
	 */
	public void setSchedule(Schedule schedule) {
		LoadDef ld = getLoadDef(schedule.getLoadDefId());
		if (ld == null) {
			log.error("setSchedule: no load def " + schedule.getLoadDefId());
			return;
		}
		ld.setSchedule(schedule);
		// Arms the stored schedule under that key, which replaces any timer set for the key.
		arm(ld.getSchedule(schedule.getKey()));
		schedulesChanged(ld);
	}

	public void delSchedule(ObjId loadDefId, int type, int index) {
		LoadDef ld = getLoadDef(loadDefId);
		String key = Schedule.genKey(loadDefId, type, index);
		if (ld != null && ld.removeSchedule(key) != null) {
			disarm(key);
			schedulesChanged(ld);
		}
	}

	/**
	 * On the panel (with a storage file), the schedules are kept in the storage too, so the ones
	 * set there outlast a restart.
	 */
	private void schedulesChanged(LoadDef ld) {
		if (storageFile != null) {
			List<Schedule> all = new ArrayList<Schedule>();
			// The schedules of all load defs are stored, not only this one's. The 1000 ms delay
			// gathers changes into one write.
			for (LoadDefIface l : getLoadDefsArray()) {
				all.addAll(Arrays.asList(((LoadDef) l).getSchedules()));
			}
			storageSet(SCHEDULES_KEY, all);
			storageFlush(1000);
		}
		notifyModify(ld, MODIFY_SCHEDULE);
	}

	@SuppressWarnings("unchecked")
	private void restoreSchedules() {
		Object stored = storage.get(SCHEDULES_KEY);
		if (!(stored instanceof List)) {
			return;
		}
		// A stored list replaces every schedule. Load defs it does not mention end with none, and
		// entries for unknown load defs are dropped.
		for (LoadDef ld : loadDefs) {
			for (Schedule sched : ld.getSchedules()) {
				ld.removeSchedule(sched.getKey());
			}
		}
		for (Schedule sched : (List<Schedule>) stored) {
			LoadDef ld = getLoadDef(sched.getLoadDefId());
			if (ld != null) {
				ld.setSchedule(sched);
			}
		}
	}

	private void armSchedules(LoadDef ld) {
		for (Schedule sched : ld.getSchedules()) {
			arm(sched);
		}
	}

	private synchronized void disarm(String key) {
		EibTimerTask task = scheduleTasks.remove(key);
		if (task != null) {
			task.cancel();
		}
	}

	/**
	 * Sets the timer of a schedule to its next firing time from now, when running. At that time
	 * the load def is set to the schedule's value and the schedule armed again.
	 */
	protected void arm(Schedule sched) {
		arm(sched, 0);
	}

	/**
	 * @param after the schedule fires no sooner than this time (ms)
	 */
	protected synchronized void arm(final Schedule sched, long after) {
		if (sched == null) {
			return;
		}
		// The old timer of the key is always cancelled, even when the schedule is disabled or the
		// project is stopped.
		disarm(sched.getKey());
		if (!running || !sched.isEnabled()) {
			return;
		}
		final TimeZone tz = getControllerCurrentTimeZone();
		Double lat = getLatitude(), lon = getLongitude();
		// Sunrise and sunset times are available only when both coordinates are known.
		TimeAbs.CalcSunsetSunrise sssr = lat != null && lon != null ? new TimeAbs.CalcSunsetSunrise(lat, lon, tz) : null;
		long now = getControllerCurrentTimeMillis();
		// Searches from the later of now and after, so a firing cannot choose its own second
		// again.
		TimeAbs next = sched.getNextFireTime(new TimeAbs(new Date(Math.max(now, after)), tz), sssr);
		if (next == null) {
			return;
		}
		java.util.Calendar c = java.util.Calendar.getInstance(tz);
		// clear zeroes the milliseconds. Calendar counts months from 0, hence the -1.
		c.clear();
		c.set(next.getTimeYear(), next.getTimeMonth() - 1, next.getTimeDay(), next.getTimeHour(), next.getTimeMinute(), next.getTimeSecond());
		final long at = c.getTimeInMillis();
		EibTimerTask task = new EibTimerTask() {
			public void run() {
				synchronized (Project.this) {
					// A task replaced, disarmed or cleared by stop does nothing.
					if (scheduleTasks.get(sched.getKey()) != this) {
						return;
					}
					scheduleTasks.remove(sched.getKey());
				}
				// Looked up at firing time, so a load def removed meanwhile is skipped.
				LoadDef ld = getLoadDef(sched.getLoadDefId());
				if (ld != null && sched.getValue() != null) {
					rtLogOwn("Schedule " + sched.getKey() + " sets " + ld.getName() + " to " + sched.getValue());
					ld.send(sched.getValue());
				}
				// armed again from the second after this firing
				arm(sched, at + 1000);
			}
		};
		scheduleTasks.put(sched.getKey(), task);
		// A time already past fires at once.
		timer.schedule(task, Math.max(0, at - now));
	}

	// ---------------------------------------------------------------------------------------------
	// notify handlers

	public synchronized void attachNotifyHandler(EibObjectsNotifyHandler handler, Object context) {
		notifyHandlers.put(handler, context);
	}

	public synchronized void detachNotifyHandler(EibObjectsNotifyHandler handler) {
		notifyHandlers.remove(handler);
	}

	private synchronized List<Map.Entry<EibObjectsNotifyHandler, Object>> handlers() {
		// A copy, so handlers run without the lock and may attach or detach during a notification.
		return new ArrayList<Map.Entry<EibObjectsNotifyHandler, Object>>(notifyHandlers.entrySet());
	}

	protected void notifyAdd(EibObj obj) {
		for (Map.Entry<EibObjectsNotifyHandler, Object> e : handlers()) {
			e.getKey().onAddEibObj(e.getValue(), this, obj);
		}
	}

	protected void notifyModify(EibObj obj, int propertyID) {
		for (Map.Entry<EibObjectsNotifyHandler, Object> e : handlers()) {
			e.getKey().onModifyEibObj(e.getValue(), this, obj, propertyID);
		}
	}

	protected void notifyRemove(EibObj obj) {
		for (Map.Entry<EibObjectsNotifyHandler, Object> e : handlers()) {
			e.getKey().onRemoveEibObj(e.getValue(), this, obj);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// runtime log

	public void attachRtLogger(RtLog logger) {
		if (logger != null && !rtLoggers.contains(logger)) {
			rtLoggers.add(logger);
		}
	}

	public void detachRtLogger(RtLog logger) {
		rtLoggers.remove(logger);
	}

	/**
	 * Passes a message of an enabled level to the attached loggers; a message of an alarm level
	 * also goes to the program log as an error.
	 */
	public void rtLog(int level, Object src, Object data, String message) {
		// Level 0 means no logging.
		if (level == 0 || !getEnableRtLogLevel(level)) {
			return;
		}
		for (RtLog l : rtLoggers) {
			l.rtLog(level, src, data, message);
		}
		if (getAlarmRtLogLevel(level)) {
			log.error("ALARM " + RtLog.Helper.getLogLevelName(level) + " " + new RtLogMsg(level, src, data, message).getSrcName() + ": " + message);
		}
	}

	public void rtLog(int level, Object src, String message) {
		rtLog(level, src, null, message);
	}

	protected void rtLogCtrl(int command, Object data) {
		for (RtLog l : rtLoggers) {
			l.rtLogCtrl(command, data);
		}
	}

	private static int levelBit(int level) {
		// Levels -3 to 5 map to bits 0 to 8; level 1 gives 1 << 4 = 16. Any other level gives 0,
		// so it is never enabled and setting it has no effect.
		return level >= -3 && level <= 5 ? 1 << (level + 3) : 0;
	}

	public boolean getEnableRtLogLevel(int level) {
		return (enabledRtLogLevels & levelBit(level)) != 0;
	}

	public void setEnableRtLogLevel(int level, boolean enable) {
		enabledRtLogLevels = enable ? enabledRtLogLevels | levelBit(level) : enabledRtLogLevels & ~levelBit(level);
	}

	public boolean getAlarmRtLogLevel(int level) {
		return (alarmRtLogLevels & levelBit(level)) != 0;
	}

	public void setAlarmRtLogLevel(int level, boolean enable) {
		alarmRtLogLevels = enable ? alarmRtLogLevels | levelBit(level) : alarmRtLogLevels & ~levelBit(level);
	}

	/**
	 * Level of the project's own runtime messages (start, stop, bus, schedules), 0 for none.
	 */
	public int getRtLogLevel() {
		return rtLogLevel;
	}

	public void setRtLogLevel(int rtLogLevel) {
		this.rtLogLevel = rtLogLevel;
	}

	public int getRtLogDetails() {
		return rtLogDetails;
	}

	public void setRtLogDetails(int rtLogDetails) {
		this.rtLogDetails = rtLogDetails;
	}

	protected void rtLogOwn(String message) {
		if (rtLogLevel != 0) {
			rtLog(rtLogLevel, new RtLogSrcHelper("Project " + name), null, message);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// persistent storage

	public synchronized Object storageGet(String key) {
		return storage.get(key);
	}

	/**
	 * A value a UI peer keeps under its own id.
	 */
	public Object storageGet(ObjId id, String key) {
		// The key is "id.key"; id 12 and "pos" give "12.pos".
		return storageGet(id + "." + key);
	}

	/**
	 * A null value removes the key.
	 */
	public synchronized void storageSet(String key, Object value) {
		if (value == null) {
			storage.remove(key);
		} else {
			storage.put(key, value);
		}
	}

	/**
	 * Writes the storage file now (nothing without one: the values are saved with the project).
	 */
	public void storageFlush() throws IOException {
		String file;
		Map<String, Object> copy;
		synchronized (this) {
			// The pending flag is cleared before the copy, so a set made after it asks for a new
			// write. The copy is taken under the lock and written outside it.
			storageFlushPending = false;
			file = storageFile;
			copy = new HashMap<String, Object>(storage);
		}
		if (file != null) {
			File parent = new File(file).getAbsoluteFile().getParentFile();
			if (parent != null) {
				// Makes the directory of the storage file when missing.
				parent.mkdirs();
			}
			write(copy, file);
		}
	}

	/**
	 * Writes the storage file within delay ms (now for 0); writes asked for meanwhile are done by
	 * the same one.
	 */
	public void storageFlush(long delay) {
		// Without a timer (not running) or with no delay, the write happens at once.
		if (delay > 0 && timer != null) {
			synchronized (this) {
				// A write is already queued and will take this change along.
				if (storageFlushPending) {
					return;
				}
				storageFlushPending = true;
			}
			timer.schedule(new EibTimerTask() {
				public void run() {
					storageFlushQuietly();
				}
			}, delay);
		} else {
			storageFlushQuietly();
		}
	}

	private void storageFlushQuietly() {
		try {
			storageFlush();
		} catch (IOException e) {
			log.error("Cannot write the persistent storage " + storageFile + ": " + e.getMessage(), e);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// settings

	public EibAddr getEibLocalAddress() {
		return eibLocalAddress;
	}

	public void setEibLocalAddress(EibAddr addr) {
		eibLocalAddress = addr;
		// While running, the bus takes the new address at once. Otherwise it is used at the next
		// start.
		if (bus != null && addr != null) {
			bus.setLocalAddr(addr.getAddr());
		}
	}

	public boolean getEibNetServerEnabled() {
		return eibNetServerEnabled;
	}

	/**
	 * Takes effect at the next start.
	 */
	public void setEibNetServerEnabled(boolean enabled) {
		eibNetServerEnabled = enabled;
	}

	/**
	 * Long-run rate limit of the telegrams sent to the bus, in bytes per second.
	 */
	public long getEibTransmissionRate() {
		return eibTransmissionRate;
	}

	public void setEibTransmissionRate(long rate) {
		eibTransmissionRate = rate;
		if (bus != null) {
			bus.setTransmissionRate(rate);
		}
	}

	/**
	 * Least delay between two telegrams sent to the bus, in ms.
	 */
	public long getEibSendDelay() {
		return eibSendDelay;
	}

	public void setEibSendDelay(long delay) {
		eibSendDelay = delay;
		if (bus != null) {
			bus.setSendDelay(delay);
		}
	}

	public double getLongPushDelay() {
		return longPushDelay;
	}

	public void setLongPushDelay(double delay) {
		longPushDelay = delay;
	}

	public double getUltraLongPushDelay() {
		return ultraLongPushDelay;
	}

	public void setUltraLongPushDelay(double delay) {
		ultraLongPushDelay = delay;
	}

	/**
	 * Latitude in degrees (north positive): the project's, else the panel setting LOCALE_LATITUDE,
	 * else null.
	 */
	public Double getLatitude() {
		return latitude != null ? latitude : Setup.getDouble(Setup.getCurrentConfigData(), "LOCALE_LATITUDE");
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Longitude in degrees (east positive): the project's, else the panel setting
	 * LOCALE_LONGTITUDE, else null.
	 */
	public Double getLongitude() {
		return longitude != null ? longitude : Setup.getDouble(Setup.getCurrentConfigData(), "LOCALE_LONGTITUDE");
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public long getControllerCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * The panel setting LOCALE_TIMEZONE, else the default time zone.
	 */
	public TimeZone getControllerCurrentTimeZone() {
		String id = Setup.getString(Setup.getCurrentConfigData(), Setup.TIMEZONE_KEY);
		// A blank setting counts as no setting.
		return id != null && id.trim().length() > 0 ? TimeZone.getTimeZone(id.trim()) : TimeZone.getDefault();
	}

	// ---------------------------------------------------------------------------------------------
	// RMI

	/**
	 * The RMI registry of this machine at the port of the setting tp.rmi.port (default 1099),
	 * made on first use; null if it cannot be made.
	 */
	public synchronized Registry getRmiRegistry() {
		if (rmiRegistry == null) {
			int port = Integer.getInteger(RMI_PORT_PROPERTY, Registry.REGISTRY_PORT);
			try {
				// Makes a registry. If that fails, for example because one already holds the port,
				// the existing one is used, and list() checks that it answers.
				rmiRegistry = LocateRegistry.createRegistry(port);
			} catch (RemoteException e) {
				try {
					rmiRegistry = LocateRegistry.getRegistry(port);
					rmiRegistry.list();
				} catch (RemoteException e2) {
					log.error("No RMI registry on port " + port + ": " + e.getMessage(), e);
					// Left null, so the next call tries again.
					rmiRegistry = null;
				}
			}
		}
		return rmiRegistry;
	}

	// ---------------------------------------------------------------------------------------------
	// runtime

	public boolean isRunning() {
		return running;
	}

	/**
	 * Starts the runtime: connects the bus, sends the start-up values and arms the schedules.
	 * @param autoReconnect keep trying to reach the bus when it cannot be reached or drops
	 * @return false when the bus could not be reached (the project runs all the same)
	 */
	public boolean start(boolean autoReconnect) {
		synchronized (this) {
			if (running) {
				return true;
			}
			// Set before the bus and timer exist. Schedules and routing check this flag.
			running = true;
			timer = new EibTimer("Project " + name, true);
			// Without a local address, 0 is used.
			bus = EibBusLink.fromSetting(eibLocalAddress != null ? eibLocalAddress.getAddr() : 0, this::onBusTelegram);
			bus.setSendDelay(eibSendDelay);
			bus.setTransmissionRate(eibTransmissionRate);
		}
		rtLogCtrl(RtLog.CTRL_START, this);
		// Started outside the lock, since reaching the bus may take time.
		boolean ok = bus.start(autoReconnect, eibNetServerEnabled);
		for (Iterator<ExtService> it = getExtServices(); it.hasNext();) {
			it.next().start();
		}
		for (Iterator<SerialComm> it = getSerialComms(); it.hasNext();) {
			it.next().start();
		}
		rtLogOwn("Started" + (bus.hasBus() ? (ok ? ", bus connected" : ", bus not connected") : ", no bus"));
		// The schedules are armed only after running is set, because arm does nothing before.
		for (LoadDefIface ld : getLoadDefsArray()) {
			armSchedules((LoadDef) ld);
		}
		for (EibObj o : allObjects()) {
			if (o instanceof Variable && ((Variable) o).getSendOnStartup()) {
				Variable v = (Variable) o;
				// The start-up values are written on the variable, and from there routed through
				// its links.
				v.getIODef("").write(0, v.getInitValue());
			}
		}
		return ok;
	}

	/**
	 * Stops the runtime and writes the storage file.
	 * @return false if it was not running
	 */
	public boolean stop() {
		synchronized (this) {
			if (!running) {
				return false;
			}
			running = false;
			// Clearing the map makes timer tasks that already started see they are no longer
			// current.
			scheduleTasks.clear();
			timer.cancel();
			bus.stop();
		}
		for (Iterator<SerialComm> it = getSerialComms(); it.hasNext();) {
			it.next().stop();
		}
		for (Iterator<ExtService> it = getExtServices(); it.hasNext();) {
			it.next().stop();
		}
		// The storage file is written after the runtime stops.
		storageFlushQuietly();
		rtLogOwn("Stopped");
		rtLogCtrl(RtLog.CTRL_STOP, this);
		return true;
	}

	/**
	 * Delivers a value written on a producer to its linked consumers. A value coming back to a
	 * producer it is being routed from (a cycle of links) is dropped.
	 */
	public void route(EibVirtualDevice.IODef producer, long hint, Object value) {
		if (!running) {
			return;
		}
		Set<EibVirtualDevice.IODef> active = routing.get();
		// The producer is already being routed in this thread. For A to B to A, the second write
		// on A is dropped.
		if (!active.add(producer)) {
			rtLogOwn("Cycle stopped at " + producer);
			return;
		}
		try {
			deliver(producer, hint, value);
		} finally {
			// Removed in finally, so a failed delivery does not leave the producer marked.
			active.remove(producer);
		}
	}

	/**
	 * Sends the value of a group address to the bus (unless it came from there) and delivers it
	 * through each link of the producer.
	 */
	protected void deliver(EibVirtualDevice.IODef producer, long hint, Object value) {
		EibVirtualDevice dev = producer.getVirtualDevice();
		// A value that came from the bus is not sent back to it.
		if (dev instanceof SubGroup && !fromBus.get().contains(producer)) {
			EibBusLink b = bus;
			if (b != null) {
				b.send(((SubGroup) dev).getGroupAddress(), value);
			}
			int level = ((SubGroup) dev).getRtLogLevel();
			if (level != 0) {
				rtLog(level, new RtLogSrcHelper(dev.getDisplayName()), value, "Write " + value);
			}
		}
		for (Iterator<VLink> it = getVLinks(producer, null, null); it.hasNext();) {
			VLink link = it.next();
			EibVirtualDevice.IODef consumer = link.getConsumer();
			// A converter result of null is not delivered.
			Object v = link.convert(value);
			if (consumer != null && v != null) {
				try {
					consumer.deliver(hint, v);
				} catch (RuntimeException e) {
					log.error("Delivery over " + link.getDisplayName() + " failed", e);
					rtLog(RtLog.LEVEL_ERROR, new RtLogSrcHelper(link.getDisplayName()), value, "Delivery failed: " + e);
				}
			}
		}
	}

	/**
	 * A telegram from another device on the bus: written on the group addresses it names, from
	 * where it goes on through their links (but not back to the bus).
	 */
	protected void onBusTelegram(int src, int dst, String value) {
		// Every sub group with that address is written.
		for (SubGroup g : getSubGroups(dst)) {
			EibVirtualDevice.IODef def = g.getIODef("");
			if (g.getRtLogLevel() != 0) {
				rtLog(g.getRtLogLevel(), new RtLogSrcHelper(g.getDisplayName()), value, "Read " + value + " from " + new EibAddr(src, false));
			}
			// Marks the IODef so deliver does not send the value back to the bus. The mark is
			// removed in finally even when the write fails.
			fromBus.get().add(def);
			try {
				def.write(0, value);
			} finally {
				fromBus.get().remove(def);
			}
		}
	}
}
