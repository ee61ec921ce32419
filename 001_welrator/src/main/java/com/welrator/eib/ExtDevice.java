package com.welrator.eib;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An external device of the project reached over IP (an IR/serial gateway, a socket device, a
 * ser2net server), offering one or more services (ExtService) that the protocols (SerialComm,
 * IrRemote) use. The address is kept as text; without one the device is on this machine.
 */
public abstract class ExtDevice extends EibObj {
	private static final long serialVersionUID = 1L;

	protected String address;
	protected int port;
	protected int rtLogLevel;
	protected int rtLogDetails;
	protected List<ExtService> services = new ArrayList<ExtService>();

	protected ExtDevice(String name, String descr) {
		super(name, descr);
	}

	/**
	 * The device address, the loopback address when none is set or it cannot be resolved.
	 */
	public InetAddress getAddress() {
		// A blank address counts as none, and the text is trimmed before it is resolved.
		if (address != null && address.trim().length() > 0) {
			try {
				// The text is resolved again on every call, since only the text is kept; a host
				// name may need a lookup each time.
				return InetAddress.getByName(address.trim());
			} catch (UnknownHostException e) {
				// falls back to this machine
			}
		}
		return InetAddress.getLoopbackAddress();
	}

	public String getAddressAsText() {
		return address;
	}

	public void setAddressAsText(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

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

	public Iterator<ExtService> services() {
		// Iterates a copy, so the caller may add or remove services while iterating.
		return new ArrayList<ExtService>(services).iterator();
	}

	/**
	 * Service names are unique within the device and compared case-sensitively; a duplicate leaves
	 * the list unchanged.
	 */
	public void addService(ExtService service) throws EibDuplicateNameException {
		for (ExtService s : services) {
			if (s.getName().equals(service.getName())) {
				throw new EibDuplicateNameException("Service " + service.getName() + " already exists in " + getName());
			}
		}
		services.add(service);
		service.extDevice = this;
		// Without a project, the service gets one later through setProject(), which does not
		// register it.
		if (project != null) {
			service.setProject(project);
			project.register(service);
		}
	}

	public void removeService(ExtService service) {
		// A service that is not in the list is ignored; a removed one is stopped before it loses
		// its device.
		if (services.remove(service)) {
			service.stop();
			service.extDevice = null;
			if (project != null) {
				project.unregister(service);
			}
		}
	}

	/**
	 * Gives the project to the services too (after loading or when the device joins a project).
	 */
	public void setProject(ProjectIface project) {
		super.setProject(project);
		for (ExtService s : services) {
			s.setProject(project);
		}
	}
}
