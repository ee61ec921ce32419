/*
 * Presents an integer attribute of canvas objects as a choice among the tags strings. The stored
 * integer is an index into tags, read through NetbeansUtil.getDataValue with method and written
 * through NetbeansUtil.setDataValue. Several instances can share one property, and reading then
 * gives their common tag, or an empty string when they differ. The _states flag, set briefly under
 * synchronization by useCurrentAllStates and clearAllStates, redirects writes to the method name
 * with All appended.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.canvasobjects.WestCenterEastArea;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.openide.nodes.PropertySupport;

public class TagIntegerProperty extends PropertySupport implements CanvasElementProperty
{
	protected static final Logger log = Logger.getLogger(TagIntegerProperty.class);
	protected String[] tags;
	protected String method, id;
	protected boolean states;
	/**
	 * True only during one setValue call made from useCurrentAllStates or clearAllStates, and
	 * reset in a finally block.
	 */
	protected boolean _states = false;
	/**
	 * Objects whose values this property reads and writes. Most methods read instances.length, so
	 * it must be non-null there.
	 */
	protected Object[] instances = null;
	protected ObjectCanvas holder;
	protected PropertyGroups.Group group;
	protected String description;
	protected String name;

	public TagIntegerProperty(String id, String displayName, String description, boolean canWrite, String[] tags, String method,
			boolean states, Object[] instances, ObjectCanvas holder, PropertyGroups.Group group)
	{
		// The value type is String, because the sheet shows the tag text rather than the integer.
		super(id, String.class, displayName, description, true, canWrite);
		name = displayName;
		this.description = description;
		this.tags = tags;
		this.method = method;
		this.id = id;
		this.states = states;
		this.instances = instances;
		this.holder = holder;
		this.group = group;
	}

	@Override
	public String getDisplayName()
	{
		return name;
	}

	public void setDisplayName(String name)
	{
		this.name = name;
	}

	@Override
	public PropertyGroups.Group getGroup()
	{
		return group;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public String getMethod()
	{
		return method;
	}

	@Override
	public void setInstances(Object[] instances)
	{
		this.instances = instances;
	}

	@Override
	public void useCurrentAllStates()
	{
		if (!canWrite())
		{
			log.info("Use Current failed cannot write");
			return;
		}
		// Acts only for a single selected rectangle, rewriting its current tag through the All
		// variant of the method.
		if (instances.length == 1)
		{
			if (instances[0] instanceof BasicRectangleCanvasObject)
			{
				try
				{
					synchronized (this)
					{
						BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) instances[0];
						_states = true;
						try
						{
							setValue(getValue(rect));
						}
						finally
						{
							_states = false;
						}
					}
				}
				catch (Exception ex)
				{
					log.error("Error ", ex);
				}
			}
		}
	}

	@Override
	public void applyAllAreas()
	{
		if (!canWrite())
		{
			log.info("Apply All Areas failed cannot write");
			return;
		}
		if (instances.length == 1)
		{
			Object next = instances[0];
			if (next instanceof BasicRectangleCanvasObject)
			{
				BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) next;
				// This local shadows the instances field and holds the sibling areas of the parent
				// container.
				BasicRectangleCanvasObject[] instances = null;
				if (rect.getParent() != null && rect.getParent() instanceof NorthCenterSouthArea)
				{
					instances = ((NorthCenterSouthArea) rect.getParent()).getAreas();
				}
				if (rect.getParent() != null && rect.getParent() instanceof WestCenterEastArea)
				{
					instances = ((WestCenterEastArea) rect.getParent()).getAreas();
				}
				if (instances != null)
				{
					// Writes the rectangle's current index to every area of its parent. Nothing
					// happens when the parent is neither container type.
					NetbeansUtil.setDataValue(holder, method, new Object[]
							{
									new Integer(getIntValue(getValue(rect)))
							}, Integer.TYPE, false, instances);
				}
			}
		}
	}

	@Override
	public void clear()
	{
		log.info("Clear id=" + id + " type=" + getValueType());
		if (!canWrite())
		{
			log.info("Clear failed cannot write");
			return;
		}
		try
		{
			synchronized (this)
			{
				_states = false;
				// An empty string not found in tags maps to index tags.length in getIntValue.
				setValue("");
			}
		}
		catch (Exception ex)
		{
			log.error("Error ", ex);
		}
	}

	@Override
	public void clearAllStates()
	{
		log.info("Clear all states id=" + id + " type=" + getValueType());
		if (!canWrite())
		{
			log.info("Clear all states failed cannot write");
			return;
		}
		if (states)
		{
			try
			{
				synchronized (this)
				{
					_states = true;
					try
					{
						setValue("");
					}
					finally
					{
						_states = false;
					}
				}
			}
			catch (Exception ex)
			{
				log.error("Error ", ex);
			}
		}
	}

	@Override
	public CanvasElementProperty createNewInstace(Object[] instances)
	{
		// Copies every setting except the instances, which come from the merged elements; the id
		// gets an invalid prefix.
		return new TagIntegerProperty("invalid" + id, name, description, canWrite(), tags, method, states, instances, holder, group);
	}

	@Override
	public Object getFirstInstance()
	{
		if (instances == null || instances.length == 0)
		{
			return null;
		}
		return instances[0];
	}

	@Override
	public Object getValue(CanvasElement e)
	{
		return getValue(new Object[]
				{
						e
				});
	}

	/**
	 * @return the supportClear
	 */
	public boolean supportClear()
	{
		return false;
	}

	/**
	 * @return the supportMultiArea
	 */
	public boolean supportMultiArea()
	{
		// Multi-area support needs exactly one rectangle inside a NorthCenterSouthArea or
		// WestCenterEastArea, plus write access.
		if (instances.length == 1)
		{
			if (instances[0] instanceof BasicRectangleCanvasObject)
			{
				BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) instances[0];
				if (rect.getParent() != null && (rect.getParent() instanceof NorthCenterSouthArea || rect.getParent() instanceof WestCenterEastArea))
				{
					return canWrite();
				}
			}
		}
		return false;
	}

	/**
	 * @return the supportStates
	 */
	public boolean supportStates()
	{
		if (instances.length == 1)
		{
			return states && canWrite();
		}
		return false;
	}

	public PropertyEditor getPropertyEditor()
	{
		// A new editor over the same tags is created on every call.
		return new TagEditorString(tags, true);
	}

	@Override
	public Object getValue() throws IllegalAccessException, InvocationTargetException
	{
		return getValue(instances);
	}

	/**
	 * Returns the tag for the shared index, or an empty string when the instances disagree or none
	 * has a value. A stored value at or above tags.length is reduced by it once. With three tags,
	 * a stored 4 reads as index 1, giving tags[1].
	 */
	private Object getValue(Object[] instances)
	{
		int value = -1;
		int curValue = -1;
		for (int i = 0; i < instances.length; i++)
		{
			Object instance = instances[i];
			Object _value = NetbeansUtil.getDataValue(instance, method);
			if (_value != null)
			{
				value = ((Integer) _value).intValue();
				if (value >= tags.length)
				{
					value -= tags.length;
				}
				if (curValue == -1)
				{
					curValue = value;
				}
				else
				{
					if (curValue != value)
					{
						return "";
					}
				}
			}
		}
		if (curValue != -1)
		{
			return tags[curValue];
		}
		return "";
	}

	@Override
	public void setValue(Object obj) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		log.info("setValue id=" + id + " type=" + getValueType() + " value=" + obj);

		// A single ObjectCanvas instance is always written through the plain method, whatever
		// _states holds.
		if (instances != null && instances.length == 1 && instances[0] instanceof ObjectCanvas)
		{
			NetbeansUtil.setDataValue(holder, method, new Object[]
					{
							new Integer(getIntValue(obj))
					}, Integer.TYPE, true, instances);
		}
		else
		{
			if (!_states)
			{
				NetbeansUtil.setDataValue(holder, method, new Object[]
						{
								new Integer(getIntValue(obj))
						}, Integer.TYPE, true, instances);
			}
			else
			{
				// While _states is set, the method name gets All appended; for example, Align
				// becomes AlignAll.
				NetbeansUtil.setDataValue(holder, method + "All", new Object[]
						{
								new Integer(getIntValue(obj))
						}, Integer.TYPE, true, instances);
			}
		}
	}

	/**
	 * Returns the index of the first tag equal to obj, or tags.length when none matches. With tags
	 * [a, b, c], b gives 1 and an unknown value gives 3.
	 */
	private int getIntValue(Object obj)
	{
		int value = 0;
		for (int i = 0; i < tags.length; i++)
		{
			if (tags[i].equals(obj))
			{
				break;
			}
			value++;
		}
		return value;
	}
}
