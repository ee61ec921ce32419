package com.welrator.eib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An IR remote control: its commands (IrCommand), sent through a service of an IR gateway, and
 * a hidden namespace holding one variable per command.
 */
public class IrRemote extends NamespaceOwner {
	private static final long serialVersionUID = 1L;

	protected List<IrCommand> commands = new ArrayList<IrCommand>();
	protected ExtService service;
	protected int rtLogLevel;
	protected int rtLogDetails;

	public IrRemote(String name, String descr) {
		super(name, descr);
	}

	/**
	 * Gives the project to the namespace, the commands and their variables, and makes them known
	 * to it.
	 */
	public void setProject(ProjectIface project) {
		super.setProject(project);
		namespace.attach(project, commands);
	}

	public Iterator<IrCommand> commands() {
		return new ArrayList<IrCommand>(commands).iterator();
	}

	/**
	 * Adds a command and its variable, named like it, to the remote.
	 */
	public void addCommand(IrCommand cmd) throws EibDuplicateNameException {
		// The namespace is the name check: any variable already in it with that name refuses the
		// command.
		if (namespace.getVariable(cmd.getName()) != null) {
			throw new EibDuplicateNameException("IR command " + cmd.getName() + " already exists in " + getName());
		}
		// The variable takes the command's description too.
		Variable var = new Variable(cmd.getName(), cmd.getDescr());
		namespace.addVariable(var);
		commands.add(cmd);
		cmd.remote = this;
		cmd.variable = var;
		// The command gets the remote's project even when it is null; it is registered only when
		// there is a project.
		cmd.setProject(project);
		if (project != null) {
			project.register(cmd);
		}
	}

	public void removeCommand(IrCommand cmd) {
		if (commands.remove(cmd)) {
			// Only the namespace entry goes; the command keeps its variable reference.
			if (cmd.variable != null) {
				namespace.removeVariable(cmd.variable);
			}
			cmd.remote = null;
			if (project != null) {
				project.unregister(cmd);
			}
		}
	}

	/**
	 * IR commands go to the TCP services of IR gateways.
	 */
	public boolean isServiceCompatible(ExtService service) {
		// Both the service type and its device's type must match, so a TCP service of any other
		// device is refused.
		return service instanceof ExtServiceTCPClient && service.getExtDevice() instanceof ExtDeviceGlobalCache;
	}

	public ExtService getService() {
		return service;
	}

	public void setService(ExtService service) {
		// The service is not checked against isServiceCompatible() here.
		this.service = service;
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
}
