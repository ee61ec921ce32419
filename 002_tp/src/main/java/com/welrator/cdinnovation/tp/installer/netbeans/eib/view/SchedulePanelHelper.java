/*
 * Keeps a local, editable copy of each load definition's schedules from a remote scheduler and
 * shows them in two tables: one listing load definitions and one listing schedule triggers.
 * Whichever interface is supplied is wrapped as a SchedulerIfaceR, and setting it clears and
 * reloads everything. Edits through addSchedule and updateSchedule, and deletions made by setting
 * a ScheduleData's deleted flag, touch only the local copies. saveData pushes each change to the
 * scheduler, and cancelData rolls changes back. The onLoadDef* methods keep the tables in step as
 * load definitions appear, change or disappear, and the two abstract callbacks tell the subclass
 * which row was selected.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.SimpleSortableTableRow;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.Table;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.util.ColumnSortableVector;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.LoadDefRow;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.eib.DeviceProjectFactoryIface;
import com.welrator.eib.LoadDefIface;
import com.welrator.eib.ObjId;
import com.welrator.eib.Schedule;
import com.welrator.eib.SchedulerIface;
import com.welrator.eib.SchedulerIfaceR;
import com.welrator.eib.TimeAbs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class SchedulePanelHelper
{
	protected static final Logger log = Logger.getLogger(SchedulePanelHelper.class);


	/**
	 * Tracks one schedule through an edit session; the schedule's state (deleted, new, modified)
	 * comes from comparing orig and modified.
	 */
	public static class ScheduleData
	{
		/**
		 * loadDefId, type and index identify the schedule. They are copied out so that delSchedule
		 * and genKey still work after the schedule has been marked deleted.
		 */
		ObjId loadDefId;
		int type;
		int index;

		boolean deleted = false;
		/**
		 * orig is the schedule as last read from or written to the scheduler, and stays null for a
		 * schedule added locally; modified is the working copy shown in the table.
		 */
		Schedule orig = null;
		Schedule modified = null;

		/**
		 * The trigger table row currently showing this schedule, or null when it has no row.
		 */
		TriggerRow triggerRow = null;

		/**
		 * With a null argument every field keeps its default, so the caller must fill in
		 * loadDefId, type, index and modified itself, as addSchedule does.
		 */
		ScheduleData(Schedule sch)
		{
			if(sch != null)
			{
				loadDefId = sch.getLoadDefId();
				type = sch.getType();
				index = sch.getIndex();

		    deleted = false;
        orig = sch;
        // A clone, so edits to modified never change orig and isModified can detect them with
        // equals.
        modified = (Schedule)sch.clone();
			}
		}

		public boolean isDeleted() { return deleted; }
		public boolean isDisabled() { return !getSchedule().getEnabled(); }
		public boolean isNew()
		{
			if(deleted) return false; // Cannot be new and deleted at the same time!
			// New means that nothing was loaded from the scheduler but a working copy exists.
			return (orig == null ? (modified != null ) : false);
		}

		public boolean isModified()
		{
			if(deleted) return false; // Cannot be modified and deleted at the same time!
			return (orig == null ? false : !orig.equals(modified));
		}

		public Schedule getSchedule() { return modified; }
		public void setSchedule(Schedule sch) { modified = sch; }
	}

	private HashMap<ObjId, LoadDefIface> loadDefs = new HashMap<ObjId, LoadDefIface>();
	private HashMap<ObjId, HashMap<String, ScheduleData>> schedules = new HashMap<ObjId, HashMap<String, ScheduleData>>();

	private TimeAbs.CalcSunsetSunrise sssr = null;
	private TimeAbs today = null;
	
	private Table loadDefTable = null;
	private Table triggersTable = null;

	private ColumnSortableVector loadDefList = new ColumnSortableVector();
	private ColumnSortableVector triggersList = new ColumnSortableVector();

	private LoadDefIface selectedLoadDef = null;

  /**
   * Adapts a device project factory to SchedulerIfaceR by forwarding each call; only
   * getLoadDefsArray maps to a method with a different name, getLoadDefs.
   */
  private static class SchedulerIfaceFromDaviceProjectWrapper implements SchedulerIfaceR
  {
    DeviceProjectFactoryIface iface;
    SchedulerIfaceFromDaviceProjectWrapper(DeviceProjectFactoryIface iface)
    {
      this.iface = iface;
    }
    public LoadDefIface[] getLoadDefsArray() throws RemoteException { return iface.getLoadDefs(); }
    public Schedule[] getSchedules(ObjId loadDefId) throws RemoteException { return iface.getSchedules(loadDefId); }
    public void delSchedule(ObjId loadDefId, int type, int index) throws RemoteException { iface.delSchedule(loadDefId, type, index); }
    public void setSchedule(Schedule sch) throws RemoteException { iface.setSchedule(sch); }
    public Double getLatitude() throws RemoteException { return iface.getLatitude(); }
    public Double getLongitude() throws RemoteException { return iface.getLongitude(); }
    public long getControllerCurrentTimeMillis() throws RemoteException { return iface.getControllerCurrentTimeMillis(); }
    public TimeZone getControllerCurrentTimeZone() throws RemoteException { return iface.getControllerCurrentTimeZone(); }
  }

  /**
   * Adapts a SchedulerIface to SchedulerIfaceR by forwarding each call unchanged.
   */
  private static class SchedulerIfaceWrapper implements SchedulerIfaceR
  {
    SchedulerIface iface;
    SchedulerIfaceWrapper(SchedulerIface iface)
    {
      this.iface = iface;
    }
    public LoadDefIface[] getLoadDefsArray() throws RemoteException { return iface.getLoadDefsArray(); }
    public Schedule[] getSchedules(ObjId loadDefId) throws RemoteException { return iface.getSchedules(loadDefId); }
    public void delSchedule(ObjId loadDefId, int type, int index) throws RemoteException { iface.delSchedule(loadDefId, type, index); }
    public void setSchedule(Schedule sch) throws RemoteException { iface.setSchedule(sch); }
    public Double getLatitude() throws RemoteException { return iface.getLatitude(); }
    public Double getLongitude() throws RemoteException { return iface.getLongitude(); }
    public long getControllerCurrentTimeMillis() throws RemoteException { return iface.getControllerCurrentTimeMillis(); }
    public TimeZone getControllerCurrentTimeZone() throws RemoteException { return iface.getControllerCurrentTimeZone(); }
  }

  private SchedulerIfaceR scheduler = null;

  public SchedulePanelHelper()
  {
		initTables();
  }

  /**
   * Compares by reference: passing the same object again does nothing, while any different object
   * (null included) drops all local edits and reloads from the new source.
   */
  public void setSchedulerIface(SchedulerIfaceR scheduler)
  {
    if(this.scheduler != scheduler)
    {
      this.scheduler = scheduler;

      clearData();

      if(scheduler != null) loadData();
    }
  }

  /**
   * Reuses the current wrapper when it already wraps this very interface, so repeated calls with
   * one SchedulerIface do not reload; a different interface gets a new wrapper, which the
   * reference check in the main setter always treats as a change.
   */
  public void setSchedulerIface(SchedulerIface scheduler)
  {
    if(scheduler == null)
    {
      setSchedulerIface((SchedulerIfaceR)null);
    } else
    {
      if(this.scheduler instanceof SchedulerIfaceWrapper)
      {
        if(((SchedulerIfaceWrapper)this.scheduler).iface != scheduler)
        {
          setSchedulerIface(new SchedulerIfaceWrapper(scheduler));
        }
      } else
      {
        setSchedulerIface(new SchedulerIfaceWrapper(scheduler));
      }
    }
  }

  /**
   * Same reuse rule as the SchedulerIface overload, applied to the device project wrapper.
   */
  public void setSchedulerIface(DeviceProjectFactoryIface scheduler)
  {
    if(scheduler == null)
    {
      setSchedulerIface((SchedulerIfaceR)null);
    } else
    {
      if(this.scheduler instanceof SchedulerIfaceFromDaviceProjectWrapper)
      {
        if(((SchedulerIfaceFromDaviceProjectWrapper)this.scheduler).iface != scheduler)
        {
          setSchedulerIface(new SchedulerIfaceFromDaviceProjectWrapper(scheduler));
        }
      } else
      {
        setSchedulerIface(new SchedulerIfaceFromDaviceProjectWrapper(scheduler));
      }
    }
  }

	private static final Font TABLE_FONT = new Font("Arial", Font.PLAIN, 11);

	/**
	 * Runs from the constructor; the static TRIGGER_ICON is already set by then because class
	 * initialization finishes before any instance is built.
	 */
	private void initTables()
	{
		Vector colDefs;

		colDefs = new Vector();
		colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createImageDefinition("Name", TRIGGER_ICON, 170, TABLE_FONT));
		colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTextDefinition("Value", 10, TABLE_FONT));
		colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTextDefinition("Date", 15, TABLE_FONT));
		colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTextDefinition("Days", 80, TABLE_FONT));
		colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTextDefinition("Time", 15, TABLE_FONT));
		colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTextDefinition("Occurrence", 30, TABLE_FONT));
		// The six columns here match the six entries of TriggerRow.strings and of its colour
		// arrays; column 4 is Time, which TriggerRow.compare sorts by fire time.
		triggersTable = com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTable(colDefs, triggersList, 1.5, true, false, false, new boolean[] { true, true, true, true, true, true });

		colDefs = new Vector();
		colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createImageDefinition("Name", LoadDefRow.LOAD_ICON, new Font("Arial", Font.PLAIN, 18)));

		loadDefTable = com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTable(colDefs, loadDefList, 1.0, false, false, false, new boolean[] { true });

		// Keeps selectedLoadDef in step with the load definition table and reports each new
		// selection to the subclass.
		loadDefTable.addItemListener(new ItemListener() // Attach an item listener
    {
      public void itemStateChanged(ItemEvent e)
      {
        if(e.getStateChange() == ItemEvent.SELECTED)
        {
          LoadDefRow selected = (LoadDefRow)loadDefTable.getSelectedObject();
          if (selected != null)
          {
            selectedLoadDef = selected.getLoadDef();
            onLoadDefSelected(selectedLoadDef);
          } else
          {
            selectedLoadDef = null;
          }
        }
        if(e.getStateChange() == ItemEvent.DESELECTED)
        {
          selectedLoadDef = null;
        }
      }
		});

		// Reports only selections; a deselection in the trigger table is not passed on.
		triggersTable.addItemListener(new ItemListener() // Attach an item listener
    {
      public void itemStateChanged(ItemEvent e)
      {
        if(e.getStateChange() == ItemEvent.SELECTED)
        {
          TriggerRow selected = (TriggerRow)triggersTable.getSelectedObject();
          if(selected != null)
          {
            onTriggerSelected(selected.scheduleData);
          }
        }
			}
		});
	}

	public Table getLoadDefTable() { return loadDefTable; }
	public Table getTriggersTable() { return triggersTable; }

	public LoadDefIface getSelectedLoadDef() { return selectedLoadDef; }

	public abstract void onLoadDefSelected(LoadDefIface selectedLoadDef);
	public abstract void onTriggerSelected(ScheduleData sd);

	/**
	 * Discards all local state, including unsaved edits, without calling the scheduler.
	 */
	public void clearData()
	{
		selectedLoadDef = null;
		loadDefTable.removeAllRows();
		triggersTable.removeAllRows();
		loadDefs.clear();
		schedules.clear();
	}

	/**
	 * Rebuilds everything from the scheduler. If a remote call fails part-way, it returns false
	 * and leaves in the tables whatever rows had been added up to that point.
	 */
	public boolean loadData()
	{
		clearData();

		if(scheduler == null) return false;

		try
		{
			Double lat = scheduler.getLatitude();
			Double lon = scheduler.getLongitude();
			// The controller's time zone, falling back to this machine's zone, is used for both
			// sunrise/sunset calculation and the start of today.
			TimeZone tz = scheduler.getControllerCurrentTimeZone();

			if(tz == null)
			{
				tz = TimeZone.getDefault();
			}

			// Fixed fallback coordinates are used when either latitude or longitude is missing.
			if((lat != null) && (lon != null))
			{
				sssr = new TimeAbs.CalcSunsetSunrise(lat, lon, tz);
			} else
			{
				sssr = new TimeAbs.CalcSunsetSunrise(42.7, 23.3, tz); // Default location when none is configured
			}

			// Next fire times are computed from midnight of the current day, not from the current
			// moment.
			today = new TimeAbs(Calendar.getInstance(tz));
			today.setTime(0, 0, 0); // Start of the current day

			LoadDefIface[] lds = scheduler.getLoadDefsArray();

			for(int i = 0; (lds != null) && (i < lds.length); i++)
			{
				if(lds[i] != null)
				{
					loadDefs.put(lds[i].getId(), lds[i]);

					// Load schedules
					Schedule[] sch = scheduler.getSchedules(lds[i].getId());

					HashMap<String, ScheduleData> schd = new HashMap<String, ScheduleData>();

					// Schedules are keyed by Schedule.getKey(); the removal loops later look them
					// up with Schedule.genKey(loadDefId, type, index), so both must give the same
					// string for one schedule.
					for(int j = 0; j < sch.length; j++)
					{
            if(sch[j].getLoadDef() == null) sch[j].setLoadDef(lds[i]); // Attach the load def if missing

						ScheduleData sd = new ScheduleData(sch[j]);
						schd.put(sch[j].getKey(), sd);
					}

					schedules.put(lds[i].getId(), schd);

					// Add to tables
					// Load def row
					loadDefTable.addRow(new LoadDefRow(lds[i]));

					// All schedule rows
					for(ScheduleData sd : schd.values())
					{
						if(!sd.isDeleted())
						{
							// The fire time is computed once here and stored in the row;
							// TriggerRow.update does not recompute it.
							TimeAbs fireTime = sd.getSchedule().getNextFireTime(today, sssr);
							TriggerRow tr = new TriggerRow(lds[i], sd, fireTime);
							sd.triggerRow = tr;
							triggersTable.addRow(tr);
						} // if
					} // for schd
				} // if(lds[i] != null)
			} // for i


			// Rows are added unsorted, so each list is re-sorted once, under its own lock, after
			// all rows are in place.
			synchronized (loadDefList)
			{
				loadDefList.sortFullOnLastIndex();
			}
			synchronized (triggersList)
			{
				triggersList.sortFullOnLastIndex();
			}

			loadDefTable.getDataArea().repaint();
			triggersTable.getDataArea().repaint();

			return true;

		} catch(RemoteException e)
		{
			log.error("Unable to get the load defs & schedules!", e);
			return false;
		}
	}

	/**
	 * Sends each pending change to the scheduler: deleted schedules via delSchedule, new and
	 * modified ones via setSchedule. After each write orig becomes a clone of modified, so isNew
	 * and isModified turn false. If a remote call fails, the writes made before it stay on the
	 * controller and the rest stay pending.
	 */
	public boolean saveData()
	{
		if(scheduler == null) return false;

		try
		{
			for(HashMap<String, ScheduleData> schd : schedules.values())
			{
				Vector<String> deletedKeys = new Vector<String>();

				for(ScheduleData sd : schd.values())
				{
					if(sd.isDeleted())
					{
						scheduler.delSchedule(sd.loadDefId, sd.type, sd.index);
						// Keys are only collected here and removed after the loop, because
						// removing from schd while iterating its values would break the iteration.
						deletedKeys.add(Schedule.genKey(sd.loadDefId, sd.type, sd.index));
					} else if(sd.isNew())
					{
						scheduler.setSchedule(sd.modified);
						sd.orig = (Schedule)sd.modified.clone();
					} else if(sd.isModified())
					{
						scheduler.setSchedule(sd.modified);
						sd.orig = (Schedule)sd.modified.clone();
					}
				}

				for(String key : deletedKeys)
				{
					ScheduleData sd = schd.remove(key);

					if((sd != null) && (sd.triggerRow != null))
					{
						// Finds the row by identity and uses its position in triggersList as the
						// table row index, which relies on the table showing triggersList in the
						// same order.
						for(int i = triggersList.size() - 1; i >= 0; i--)
						{
							if(triggersList.get(i) == sd.triggerRow)
							{
								triggersTable.removeRowsByIndex(new int[] { i });
								sd.triggerRow = null;
								break;
							}
						}
					}
				}
			}
		} catch(RemoteException e)
		{
			log.error("Unable to save the schedules!", e);
			return false;
		}

		synchronized (triggersList)
		{
			triggersList.sortFullOnLastIndex();
		}

		triggersTable.getDataArea().repaint();

		return true;
	}

	/**
	 * Undoes the local edits: deletions are cleared, modified copies go back to orig, and
	 * schedules that exist only locally are removed together with their rows.
	 */
	public void cancelData()
	{
		for(HashMap<String, ScheduleData> schd : schedules.values())
		{
			Vector<String> newKeys = new Vector<String>();

			for(ScheduleData sd : schd.values())
			{
				if(sd.isDeleted())
				{
					// deleted must be cleared first, because isModified always returns false while
					// deleted is set; after clearing it, a schedule that was both edited and
					// deleted is also restored.
					sd.deleted = false;

					if(sd.isModified())
					{
						sd.modified = (Schedule)sd.orig.clone();
						updateSchedule(sd);
					}
				} else if(sd.isNew())
				{
					// isNew means orig is null, so there is nothing to restore; the entry is
					// removed once this loop has finished.
					newKeys.add(Schedule.genKey(sd.loadDefId, sd.type, sd.index));
				} else if(sd.isModified())
				{
					sd.modified = (Schedule)sd.orig.clone();
					updateSchedule(sd);
				}
			}

			for(String key : newKeys)
			{
				ScheduleData sd = schd.remove(key);

				if((sd != null) && (sd.triggerRow != null))
				{
					for(int i = triggersList.size() - 1; i >= 0; i--)
					{
						if(triggersList.get(i) == sd.triggerRow)
						{
							triggersTable.removeRowsByIndex(new int[] { i });
							sd.triggerRow = null;
							break;
						}
					}
				}
			}
		}

		synchronized (triggersList)
		{
			triggersList.sortFullOnLastIndex();
		}

		triggersTable.getDataArea().repaint();
	}

	/**
	 * Adds a load definition that appeared after loading. An id that is already known is ignored,
	 * so repeated notifications add no duplicate rows.
	 */
	public void onLoadDefNew(LoadDefIface loadDef)
	{
		if(loadDefs.containsKey(loadDef.getId())) return;

		loadDefs.put(loadDef.getId(), loadDef);

		// Load schedules
		try
		{
			// Uses the today and sssr values from the last loadData, so loadData must have run at
			// least once before this.
			Schedule[] sch = scheduler.getSchedules(loadDef.getId());

			HashMap<String, ScheduleData> schd = new HashMap<String, ScheduleData>();

			for(int j = 0; j < sch.length; j++)
			{
				if(sch[j].getLoadDef() == null) sch[j].setLoadDef(loadDef); // Attach the load def if missing
				
				ScheduleData sd = new ScheduleData(sch[j]);
				schd.put(sch[j].getKey(), sd);
			}

			schedules.put(loadDef.getId(), schd);

			// Add to tables
			// Load def row
			loadDefTable.addRow(new LoadDefRow(loadDef));

			// All schedule rows
			for(ScheduleData sd : schd.values())
			{
				if(!sd.isDeleted())
				{
					TimeAbs fireTime = sd.getSchedule().getNextFireTime(today, sssr);
					TriggerRow tr = new TriggerRow(loadDef, sd, fireTime);
					sd.triggerRow = tr;
					triggersTable.addRow(tr);
				} // if
			} // for schd
		} catch (RemoteException re)
		{
		}

		synchronized (loadDefList)
		{
			loadDefList.sortFullOnLastIndex();
		}
		loadDefTable.getDataArea().repaint();

		synchronized (triggersList)
		{
			triggersList.sortFullOnLastIndex();
		}
		triggersTable.getDataArea().repaint();
	}

	/**
	 * Removes the load definition's row and the trigger rows of all its schedules; the entry in
	 * schedules is left as it is.
	 */
	public void onLoadDefDel(LoadDefIface loadDef)
	{
		HashMap<String, ScheduleData> schd = schedules.get(loadDef.getId());

		if(schd != null)
		{
			for(ScheduleData sd : schd.values())
			{
				if(sd.triggerRow != null)
				{
					for(int i = triggersList.size() - 1; i >= 0; i--)
					{
						if(triggersList.get(i) == sd.triggerRow)
						{
							triggersTable.removeRowsByIndex(new int[] { i });
							sd.triggerRow = null;
							break;
						}
					}
				}
			}
		}

		// Runs backwards so that removing a row does not shift the indices still to be checked,
		// and removes every row whose id matches.
		for(int i = loadDefList.size() - 1; i >= 0; i--)
		{
			if((((LoadDefRow)loadDefList.get(i)).getLoadDef().getId()).equals(loadDef.getId()))
			{
				loadDefTable.removeRowsByIndex(new int[] { i });
			}
		}

		loadDefs.remove(loadDef.getId());

		loadDefTable.getDataArea().repaint();
		triggersTable.getDataArea().repaint();
	}

	/**
	 * Refreshes the displayed name on the load definition row and on every trigger row of its
	 * schedules, then re-sorts both tables, since the name is a sort key.
	 */
	public void onLoadDefMod(LoadDefIface loadDef)
	{
		for(int i = loadDefList.size() - 1; i >= 0; i--)
		{
			LoadDefRow row = (LoadDefRow)loadDefList.get(i);

			if(row.getLoadDef().getId().equals(loadDef.getId()))
			{
				row.update();
				loadDefTable.rowsUpdated(i, 1);
				break;
			}
		}

		HashMap<String, ScheduleData> schd = schedules.get(loadDef.getId());

		if(schd != null)
		{
			for(ScheduleData sd : schd.values())
			{
				if(sd.triggerRow != null)
				{
					sd.triggerRow.update();
				}
			}
		}

		synchronized (loadDefList)
		{
			loadDefList.sortFullOnLastIndex();
		}
		loadDefTable.getDataArea().repaint();

		synchronized (triggersList)
		{
			triggersList.sortFullOnLastIndex();
		}
		triggersTable.getDataArea().repaint();
	}

	/**
	 * Puts a schedule into the local copy as a clone. When its key already exists, the entry keeps
	 * its orig and so becomes modified, or stays unchanged if equal; a key not seen before gets
	 * orig null and so counts as new.
	 */
	public void addSchedule(Schedule sch)
	{
		HashMap<String, ScheduleData> schd = schedules.get(sch.getLoadDefId());

		if(schd == null)
		{
			schd = new HashMap<String, ScheduleData>();
			schedules.put(sch.getLoadDefId(), schd);
		}

		ScheduleData sd = schd.get(sch.getKey());

		if(sd == null)
		{
			// ScheduleData(null) leaves the identifying fields empty, so they are set from the
			// schedule here.
			sd = new ScheduleData(null);
			sd.loadDefId = sch.getLoadDefId();
			sd.type = sch.getType();
			sd.index = sch.getIndex();

			schd.put(sch.getKey(), sd);
		}

		sd.modified = (Schedule)sch.clone();
    sd.deleted = false; // a re-added schedule is no longer deleted
    
		updateSchedule(sd);
	}

	/**
	 * Returns null when the load definition or the schedule is unknown; the returned entry may be
	 * marked deleted.
	 */
	public ScheduleData getSchedule(ObjId loadDefId, int type, int index)
	{
		HashMap<String, ScheduleData> schd = schedules.get(loadDefId);

		if(schd == null) return null;

		return schd.get(Schedule.genKey(loadDefId, type, index));
	}

	/**
	 * Shows the current state of a ScheduleData in the trigger table: an existing row is refreshed
	 * in place, and a schedule without a row gets a new one unless it is deleted.
	 */
	public void updateSchedule(ScheduleData sd)
	{
		if(sd == null) return;

    if((sd.triggerRow == null) && sd.isDeleted()) return;

		if(sd.triggerRow != null)
		{
			int rowIndex;
			synchronized (triggersList)
			{
				rowIndex = triggersList.indexOf(sd.triggerRow);
			}

			// A row that is no longer in the list (index -1) is skipped rather than added again.
			if(rowIndex >= 0)
			{
				sd.triggerRow.update();
				triggersTable.rowsUpdated(rowIndex, 1);
			}
		} else
		{
			// As in loadData, the fire time is taken from today and sssr, so they must be set
			// before a row is created here.
			TimeAbs fireTime = sd.getSchedule().getNextFireTime(today, sssr);
			TriggerRow tr = new TriggerRow(loadDefs.get(sd.loadDefId), sd, fireTime);
			sd.triggerRow = tr;
			triggersTable.addRow(tr);
			
			synchronized (triggersList)
			{
				triggersList.sortFullOnLastIndex();
			}

			triggersTable.getDataArea().repaint();
		}
	}

	public static class TriggerRow extends SimpleSortableTableRow
	{
		protected LoadDefIface loadDef;
		protected ScheduleData scheduleData;
		protected TimeAbs triggerTime;

		/**
		 * Each colour array has one entry per column; foregrounds alternates black and blue across
		 * the six columns.
		 */
		protected static Color[] foregrounds = new Color[] { Color.black, Color.blue, Color.black, Color.blue, Color.black, Color.blue };
		protected static Color[] foregroundsDel = new Color[] { Color.red, Color.red, Color.red, Color.red, Color.red, Color.red };
		protected static Color[] foregroundsNew = new Color[] { darkGreen, darkGreen, darkGreen, darkGreen, darkGreen, darkGreen };
		protected static Color[] foregroundsMod = new Color[] { Color.blue, Color.blue, Color.blue, Color.blue, Color.blue, Color.blue };
		/**
		 * A disabled schedule is shown with a red name column and the normal colours for the rest.
		 */
		protected static Color[] foregroundsDis = new Color[] { Color.red, Color.blue, Color.black, Color.blue, Color.black, Color.blue };

		protected String[] strings = new String[6];

		public TriggerRow(LoadDefIface loadDef, ScheduleData scheduleData, TimeAbs triggerTime)
		{
			super(null);

			this.loadDef = loadDef;
			this.scheduleData = scheduleData;
			this.triggerTime = triggerTime;

			update();
		}

		/**
		 * Rebuilds the six cell strings from the load definition and the current working copy of
		 * the schedule; the stored trigger time is left unchanged.
		 */
		public void update()
		{
			Schedule sc = getSchedule();

			strings[0] = loadDef.getName();
			strings[1] = sc.getDisplayValue();
			strings[2] = sc.getDisplayDate();
			strings[3] = sc.getDisplayDays();
			strings[4] = sc.getDisplayTime();
			strings[5] = sc.getDisplayOccurence();
		}

		public String[] getStrings()
		{
			return strings;
		}

		public Schedule getSchedule()
		{
			return scheduleData.getSchedule();
		}

		public Color[] getBackgrounds()
		{
			return null;
		}

		/**
		 * Checks states in a fixed order, so the first match wins. For example, a schedule that is
		 * both disabled and edited shows foregroundsDis, and a deleted one is always all red.
		 */
		public Color[] getForegrounds()
		{
			if(scheduleData.isDeleted()) return foregroundsDel;
			if(scheduleData.isNew()) return foregroundsNew;
			if(scheduleData.isDisabled()) return foregroundsDis;
			if(scheduleData.isModified()) return foregroundsMod;

			return foregrounds;
		}

		/**
		 * The Time column sorts by the stored fire time instead of the displayed text; if either
		 * row has no fire time, or for any other column, the default comparison is used.
		 */
		public int compare(Object obj1, Object obj2, int col)
		{
			if((obj1 instanceof TriggerRow) && (obj2 instanceof TriggerRow))
			{
				if(col == 4) // Time
				{
					TimeAbs date1 = ((TriggerRow)obj1).triggerTime;
					TimeAbs date2 = ((TriggerRow)obj2).triggerTime;

					if((date1 != null) && (date2 != null))
					{
						return date1.compareTo(date2);
					}
				}
			}

			return super.compare(obj1, obj2, col);
		}
	}

	/**
	 * Loaded at class initialization; the image path is resolved relative to SchedulePanelHelper's
	 * class loader.
	 */
	private static Image TRIGGER_ICON = Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/triggerRow.gif", SchedulePanelHelper.class);
	private static final Color darkGreen = Color.green.darker();
                                                 
}
