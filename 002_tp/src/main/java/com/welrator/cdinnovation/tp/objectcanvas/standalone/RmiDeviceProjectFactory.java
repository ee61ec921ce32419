/*
 * Exposes a DeviceProject through DeviceProjectFactoryIface by forwarding each call unchanged to
 * the wrapped project, with no caching or conversion of arguments or results.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import com.welrator.cdinnovation.tp.objectcanvas.standalone.eib.DeviceProjectFactoryIface;
import com.welrator.eib.LoadDefIface;
import com.welrator.eib.ObjId;
import com.welrator.eib.Schedule;
import com.welrator.eib.ctrl.MacroCommand;

import java.util.TimeZone;

public class RmiDeviceProjectFactory implements DeviceProjectFactoryIface
{
	DeviceProject deviceProject;

	/**
	 * Package-private, so only code in this package creates it; a null project is not checked and
	 * fails with NullPointerException on the first forwarded call.
	 */
	RmiDeviceProjectFactory(DeviceProject deviceProject)
	{	
		this.deviceProject = deviceProject;
	}
	
	public int getWidth()
	{
		return deviceProject.getWidth();
	}

	public int getHeight()
	{
		return deviceProject.getHeight();
	}

	public String getStartPage()
	{
		return deviceProject.getStartPage();
	}

	public Double getLongitude()
	{
		return deviceProject.getLongitude();
	}

	public Double getLatitude()
	{
		return deviceProject.getLatitude();
	}

	/**
	 * Time and time zone come from the project rather than from this JVM's clock.
	 */
	public  long getControllerCurrentTimeMillis()
	{
		return deviceProject.getControllerCurrentTimeMillis();
	}

	public  TimeZone getControllerCurrentTimeZone()
	{
		return deviceProject.getControllerCurrentTimeZone();
	}
	
	public LoadDefIface[] getLoadDefs()
	{
		return deviceProject.getLoadDefs();
	}

	public MacroCommand[] getMacroCommands() 
	{
		return deviceProject.getMacroCommands();
	}

	public MacroCommand getMacroCommand(ObjId macroCommandId) 
	{
		return deviceProject.getMacroCommand(macroCommandId);
	}

	/**
	 * Actuator id, schedule type and index are passed through as given; how they are checked is up
	 * to the project.
	 */
	public Schedule[] getSchedules(ObjId actuatorId)
	{
		return deviceProject.getSchedules(actuatorId);
	}

	public Schedule getSchedule(ObjId actuatorId, int scheduleType, int index)
	{
		return deviceProject.getSchedule(actuatorId, scheduleType, index);
	}

	public void delSchedule(ObjId actuatorId, int scheduleType, int index)
	{
		deviceProject.delSchedule(actuatorId, scheduleType, index);
	}

	public void setSchedule(Schedule s)
	{
		deviceProject.setSchedule(s);
	}
}
