package com.welrator.eib;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A load of the project: a group address (SubGroup) or a variable that macros and schedules set
 * to a value, with the type, range and step the panels offer for it. It keeps the schedules of
 * the load by key (Schedule.genKey). Setting the load to a value delivers the value to the
 * consumer's IODef, as a link from a producer would.
 */
public class LoadDef extends EibObj implements LoadDefIface {
	private static final long serialVersionUID = 1L;

	protected EibVirtualDevice consumer;
	protected int type;
	protected Integer min;
	protected Integer max;
	protected Double step;
	/**
	 * A TreeMap, so getSchedules() lists the schedules in key order.
	 */
	protected Map<String, Schedule> schedules = new TreeMap<String, Schedule>();

	/**
	 * The public constructors limit the consumer to a group address or a variable.
	 */
	public LoadDef(SubGroup consumer, int type) {
		this((EibVirtualDevice) consumer, type);
	}

	public LoadDef(Variable consumer, int type) {
		this((EibVirtualDevice) consumer, type);
	}

	private LoadDef(EibVirtualDevice consumer, int type) {
		// Takes the consumer's name at creation, with no description.
		super(consumer.getName(), null);
		this.consumer = consumer;
		setType(type);
		// Range and step defaults follow the type given here; a later setType() leaves them as
		// they are.
		min = Helper.getDefaultMinForType(type);
		max = Helper.getDefaultMaxForType(type);
		step = Helper.getDefaultStepForType(type);
	}

	/**
	 * The group address or variable the load sets.
	 */
	public EibVirtualDevice getConsumer() {
		return consumer;
	}

	/**
	 * Sets the load to the value: delivers it to the consumer's (first) consumer IODef.
	 */
	public void send(Number value) {
		// Only the first IODef with the CONSUMER flag gets the value, with hint 0; a consumer
		// without such an IODef gets nothing.
		for (Iterator<EibVirtualDevice.IODef> it = consumer.getIODefsIterator(); it.hasNext();) {
			EibVirtualDevice.IODef def = it.next();
			if (def.isConsumer()) {
				def.deliver(0, value);
				return;
			}
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public Number getStep() {
		return step;
	}

	public void setStep(Double step) {
		this.step = step;
	}

	/**
	 * The schedule with that key, null if none.
	 */
	public synchronized Schedule getSchedule(String key) {
		// Attached again on each get, since a loaded schedule has no load def reference.
		return attach(schedules.get(key));
	}

	/**
	 * Stores the schedule under its key, replacing the one there.
	 */
	public synchronized void setSchedule(Schedule schedule) {
		// The key is read when the schedule is stored, so a schedule whose key changes later stays
		// under the old key.
		schedules.put(schedule.getKey(), attach(schedule));
	}

	/**
	 * Removes the schedule with that key; returns it, or null if there was none.
	 */
	public synchronized Schedule removeSchedule(String key) {
		// The removed schedule keeps its reference to this load def.
		return schedules.remove(key);
	}

	/**
	 * The schedules of this load, by key.
	 */
	public synchronized Schedule[] getSchedules() {
		// Returns an array copy, so the caller can go through the schedules without holding the
		// lock.
		Schedule[] all = schedules.values().toArray(new Schedule[schedules.size()]);
		for (Schedule s : all)
			attach(s);
		return all;
	}

	/** The load def reference of a schedule is not saved: set it again. */
	private Schedule attach(Schedule s) {
		if (s != null)
			s.setLoadDef(this);
		return s;
	}
}
