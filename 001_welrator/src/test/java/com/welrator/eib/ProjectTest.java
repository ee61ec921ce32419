/*
 * Exercises whole projects. It covers key/value storage across saves and reloads, a date schedule
 * firing on a running project, and a save and reload of a model that touches every part: areas,
 * groups, virtual devices, converters, schedules, macros, external services, serial, IR, MQTT,
 * Modbus and Vantage definitions. The reload test compares project dumps entry by entry, then
 * spot-checks that references between parts resolve within the reloaded project.
 */
package com.welrator.eib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrator.eib.ctrl.CtrlFactory;
import com.welrator.eib.ctrl.MacroCommand;
import com.welrator.eib.ui.ButMacro;
import com.welrator.eib.ui.ButOnOff;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eibbus.data.EibTypeDef;
import com.welrator.modbus.def.ModbusXmlParser;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void storageFlushedAndReadBack() throws Exception {
		String eib = new File(tmp.getRoot(), "project.eib").getPath();
		// The storage path is given only when loading, and the saved .eib file is reloaded with it
		// each time.
		String ps = new File(tmp.getRoot(), "work/pstorage").getPath();
		Project p = new Project("p");
		p.storageSet("password", "1234");
		// The value set before the first save must come back after loading, so saving carries
		// storage along with the project.
		p.saveProject(eib);

		p = Project.loadProject(eib, ps);
		assertEquals("1234", p.storageGet("password"));
		p.storageSet("password_validity_interval", 5000L);
		p.storageSet("volume", 0.5);
		// Setting null removes the key, as the null read after the reload shows.
		p.storageSet("password", null);
		// Changes are flushed to the storage path, and the reload below reads them back from
		// there.
		p.storageFlush();

		p = Project.loadProject(eib, ps);
		// Types survive the reload: the long comes back as 5000L and the double as 0.5.
		assertEquals(5000L, p.storageGet("password_validity_interval"));
		assertEquals(0.5, p.storageGet("volume"));
		assertNull(p.storageGet("password"));
	}

	@Test
	public void scheduleFiresAtRunTime() throws Exception {
		Project p = new Project("p");
		Namespace ns = new Namespace("ns", "");
		Variable v = new Variable("v", "");
		v.setType(VarDef.INT);
		ns.addVariable(v);
		p.addNamespace(ns);
		LoadDef ld = new LoadDef(v, 100);
		p.addLoadDef(ld);
		p.start(false);
		try {
			// The fire time is built in the controller's time zone, one second ahead of now.
			Calendar c = Calendar.getInstance(p.getControllerCurrentTimeZone());
			c.add(Calendar.SECOND, 1);
			// A date schedule on the load definition of v, with value 42, should write 42 into v
			// when it fires.
			Schedule s = new Schedule(ld.getId(), Schedule.TYPE_DATE, 0);
			s.setTimeAbs(new TimeAbs(c));
			s.setValue(42);
			p.setSchedule(s);
			// Waits up to 40 * 100 ms = 4 s for the scheduler to write v.
			for (int i = 0; i < 40 && v.getIODef("").getValue() == null; i++) {
				Thread.sleep(100);
			}
			assertEquals(42, v.getIODef("").getValue());
		} finally {
			p.stop();
		}
	}

	@Test
	public void saveAndReloadKeepsTheModel() throws Exception {
		Project p = new Project("p");
		Area area = new Area("a", "", 1);
		Line line = new Line("l", "", 1);
		Device dev = new Device("d", "", 7);
		DeviceObject obj = new DeviceObject("o", 0, EibTypeDef.Helper.get(1001), true, true);
		area.addLine(line);
		line.addDevice(dev);
		dev.addObject(obj);
		p.addArea(area);
		MainGroup main = new MainGroup("m", "", 1);
		MidGroup mid = new MidGroup("mid", "", 2);
		SubGroup g = new SubGroup("g", "", 3, EibTypeDef.Helper.get(1001));
		main.addMidGroup(mid);
		mid.addSubGroup(g);
		p.addGroup(main);
		// Links device object o to group g, so the reloaded project can be asked for the group's
		// device objects.
		obj.addSubGroupLink(new DeviceObject2SubGroup(obj, g, true, true));
		Namespace ns = new Namespace("ns", "");
		Variable v = new Variable("v", "");
		v.setType(VarDef.INT);
		ns.addVariable(v);
		p.addNamespace(ns);
		UIComponent button = p.newUIComponent(ButOnOff.class);
		ButMacro macro = (ButMacro) p.newUIComponent(ButMacro.class);
		p.addVDevice(CtrlFactory.getDeviceDescription("Digital", "NOT").newVDevice());
		VLink link = new VLink(g.getId(), "", v.getId(), "");
		ConvMulti conv = new ConvMulti();
		conv.setConvType(2);
		link.setConverter(conv);
		// The converter type and the user context are both checked after the reload.
		link.setUserContext(5);
		p.addVLink(link);
		LoadDef ld = new LoadDef(v, 100);
		p.addLoadDef(ld);
		Schedule s = new Schedule(ld.getId(), Schedule.TYPE_DAILY, 0);
		s.setValue(3);
		p.setSchedule(s);
		// The macro stores value 9 for this load, checked through getMacroCommand after the
		// reload.
		macro.addLoad(ld.getId()).setValue(9);
		ExtDevice ext = new ExtDeviceIPSocket("ip", "");
		ExtService service = new ExtServiceTCPClient("tcp", "");
		ext.addService(service);
		p.addExtDevice(ext);
		SerialComm sc = new SerialComm("sc", "");
		sc.setService(service);
		sc.addReceiver(new SerialCommReceiver("rx", ""));
		p.addSerialComm(sc);
		IrRemote ir = new IrRemote("ir", "");
		ir.addCommand(new IrCommand("power", ""));
		p.addIrRemote(ir);
		MqttCli mqtt = new MqttCli("mqtt", "");
		mqtt.addPublisher(new MqttCliPub("temp", ""));
		p.addMqttCli(mqtt);
		p.addModbusDev(new ModbusDev("meter", ModbusXmlParser.parseModbusDef(new File(getClass().getResource("/com/welrator/modbus/def/meter.xml").toURI()))));
		p.addVantage(com.welrator.vantage.VanXmlParser.parseVantageDef(new File(getClass().getResource("/com/welrator/vantage/house.dc").toURI())));
		// The dump taken before saving is the reference for the reloaded model.
		String[] dump = p.dumpProject(true, true, true, true);
		String file = new File(tmp.getRoot(), "project.eib").getPath();
		p.saveProject(file);

		Project q = Project.loadProject(file);
		// The first dump entry is left out of the comparison; every following entry must match.
		assertEquals(Arrays.asList(dump).subList(1, dump.length), Arrays.asList(q.dumpProject(true, true, true, true)).subList(1, dump.length));
		// The reloaded project must report no problems from checkProject.
		assertEquals(0, q.checkProject().length);
		VLink l = q.getVLinks(g.getId(), "", null, null).next();
		// The consumer end of the link must resolve to an object with the variable's id.
		assertEquals(v.getId(), l.getConsumer().getVirtualDevice().getId());
		assertEquals(2, ((ConvMulti) l.getConverter()).getConvType());
		assertEquals(5, l.getUserContext());
		assertTrue(q.getUIComponent(button.getVirtualPeerId()) instanceof ButOnOff);
		MacroCommand mc = q.getMacroCommand(macro.getVirtualPeerId());
		assertEquals(9, mc.getLoad(ld.getId()).getValue());
		assertNotNull(q.getLoadDef(ld.getId()).getSchedule(s.getKey()));
		assertEquals(q, q.getDeviceObjectGroups(g.getId()).get(obj.getId()).getSubGroup().getProject());
		assertEquals(service.getName(), q.getSerialComm("sc").getService().getName());
		// The serial protocol's service must equal the first external service the reloaded project
		// lists.
		assertEquals(q.getExtServices().next(), q.getSerialComm("sc").getService());
		// The IR command becomes a variable named after it in the remote's namespace.
		assertNotNull(q.getIrRemotes().next().getNamespace().getVariable("power").getId());
		assertNotNull(q.getMqttCli("mqtt").publishers().next().getVariable());
		assertTrue(q.getModbusDev("meter").ios().hasNext());
		assertEquals(q, q.getVantages().next().getProject());
	}
}
