/*
 * Copies into one project the parts of another that it lacks, in three passes: the area, line and
 * device tree; the main, mid and sub group tree, including sub groups held directly by a main
 * group; then namespaces with their variables. Each level looks up its counterpart in dst before
 * going down, so an existing container is reused and only missing children are added under it.
 * Nothing already in dst is changed. An exception from an add ends the merge and leaves dst with
 * what was added before it.
 */
package com.welrator.eib;

import java.util.Iterator;
import java.util.function.ToIntFunction;

/**
 * Merge of an imported project into the project being edited.
 */
public class Merge {

	/**
	 * Adds to dst what src has and dst has not: areas, lines and devices, main, middle and sub
	 * groups (matched by address in their parent), namespaces and their variables (by name). What
	 * dst has already is kept as it is; dst gets copies, src is left unchanged.
	 */
	public static void mergeProject(Project src, Project dst) throws EibDuplicateAddressException, EibDuplicateNameException {
		for (Iterator<Area> areas = src.getAreas(); areas.hasNext();) {
			Area area = areas.next();
			Area toArea = find(dst.getAreas(), Area::getAddr, area.getAddr());
			if (toArea == null) {
				toArea = new Area(area.getName(), area.getDescr(), area.getAddr());
				dst.addArea(toArea);
			}
			for (Iterator<Line> lines = area.lines(); lines.hasNext();) {
				Line line = lines.next();
				Line toLine = find(toArea.lines(), Line::getAddr, line.getAddr());
				if (toLine == null) {
					toLine = new Line(line.getName(), line.getDescr(), line.getAddr());
					toArea.addLine(toLine);
				}
				for (Iterator<Device> devices = line.getDevices(); devices.hasNext();) {
					Device device = devices.next();
					// A device gets a new object carrying only its name, description and address.
					// Where the dst line already has a device at that address, nothing is changed.
					if (find(toLine.getDevices(), Device::getAddr, device.getAddr()) == null) {
						toLine.addDevice(new Device(device.getName(), device.getDescr(), device.getAddr()));
					}
				}
			}
		}
		for (Iterator<MainGroup> mains = src.getGroups(); mains.hasNext();) {
			MainGroup main = mains.next();
			MainGroup toMain = find(dst.getGroups(), MainGroup::getAddr, main.getAddr());
			if (toMain == null) {
				toMain = new MainGroup(main.getName(), main.getDescr(), main.getAddr());
				dst.addGroup(toMain);
			}
			for (Iterator<MidGroup> mids = main.groups(); mids.hasNext();) {
				MidGroup mid = mids.next();
				MidGroup toMid = find(toMain.groups(), MidGroup::getAddr, mid.getAddr());
				if (toMid == null) {
					toMid = new MidGroup(mid.getName(), mid.getDescr(), mid.getAddr());
					toMain.addMidGroup(toMid);
				}
				for (Iterator<SubGroup> subs = mid.groups(); subs.hasNext();) {
					SubGroup sub = subs.next();
					// Sub groups are copied, not moved, because addSubGroup sets the group's
					// parent back-reference, which would point the src group at dst.
					if (find(toMid.groups(), SubGroup::getAddr, sub.getAddr()) == null) {
						toMid.addSubGroup(copy(sub));
					}
				}
			}
			for (Iterator<SubGroup> subs = main.subGroups(); subs.hasNext();) {
				SubGroup sub = subs.next();
				if (find(toMain.subGroups(), SubGroup::getAddr, sub.getAddr()) == null) {
					toMain.addSubGroup(copy(sub));
				}
			}
		}
		for (Iterator<Namespace> namespaces = src.getNamespaces(); namespaces.hasNext();) {
			Namespace ns = namespaces.next();
			// Namespaces are matched by name, not address. A new one keeps the src hidden flag.
			Namespace toNs = dst.getNamespace(ns.getName());
			if (toNs == null) {
				toNs = new Namespace(ns.getName(), ns.getDescr(), ns.isHidden());
				dst.addNamespace(toNs);
			}
			for (Iterator<Variable> vars = ns.variables(); vars.hasNext();) {
				Variable var = vars.next();
				if (toNs.getVariable(var.getName()) == null) {
					toNs.addVariable(copy(var));
				}
			}
		}
	}

	/**
	 * Linear scan that returns the first element whose key equals a, or null. Example: lines at
	 * addresses 1 and 3 searched for 3 give the second; searched for 2 they give null.
	 */
	private static <T> T find(Iterator<T> it, ToIntFunction<T> addr, int a) {
		while (it.hasNext()) {
			T t = it.next();
			if (addr.applyAsInt(t) == a) {
				return t;
			}
		}
		return null;
	}

	private static SubGroup copy(SubGroup sub) {
		SubGroup res = new SubGroup(sub.getName(), sub.getDescr(), sub.getAddr(), sub.getEibTypeDef());
		res.setRtLogLevel(sub.getRtLogLevel());
		res.setRtLogFormatter(sub.getRtLogFormatter());
		return res;
	}

	/**
	 * Copied for the same reason: Namespace.addVariable sets the variable's namespace to the dst
	 * one.
	 */
	private static Variable copy(Variable var) {
		Variable res = new Variable(var.getName(), var.getDescr());
		res.setType(var.getType());
		res.setInitValue(var.getInitValue());
		res.setSendOnStartup(var.getSendOnStartup());
		res.setDropEqualData(var.getDropEqualData());
		res.setRtLogLevel(var.getRtLogLevel());
		res.setRtLogFormatter(var.getRtLogFormatter());
		return res;
	}
}
