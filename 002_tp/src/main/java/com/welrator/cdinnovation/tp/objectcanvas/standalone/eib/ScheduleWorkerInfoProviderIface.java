/*
 * Declares the queries a schedule worker's provider answers: scheduled loads as a raw Set or
 * array, the Load behind one, and longitude and latitude.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.eib;

import com.welrator.eib.Load;

import java.util.Set;

public interface ScheduleWorkerInfoProviderIface {
    public Set getScheduledLoadsSet();

    public ScheduledLoad[] getScheduledLoads();

    public Load getLoad(ScheduledLoad schedLoad);

    public Double getLongitude();

    public Double getLatitude();
}
