package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.buttons.LogicElement;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.MDSPaletteTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.table.EibLinksPanel;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;
import com.welrator.eib.VDevice;
import com.welrator.eib.VLink;
import com.welrator.eibbus.EibAddr;

import java.util.Iterator;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.PropertySupport;
import org.openide.util.Utilities;

/**
 * Class {@code EibBaseProperty} is the base class used to represent EIB Building elements as 
 * PropertySource and contains basic methods to support them
 *
 */
public class EibBaseProperty extends PropertySupport.ReadWrite{
	
	/** Default icon for Input List elements */
	public static ImageIcon INPUT_LIST_ICON = new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/input.gif"));
	/** Default icon for Output List elements */
	public static ImageIcon OUTPUT_LIST_ICON = new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/output.gif"));
	/** Default icon for Variable List elements */
	public static ImageIcon VARIABLE_LIST_ICON = new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/variable.gif"));
	
	protected ImageIcon icon;
	
	protected static final Logger log = Logger.getLogger(EibBaseProperty.class);
	protected EibVirtualDevice device;
	  /** usual getter */
	  protected String method;
	  /** instance witch have getter and setter*/
	  protected Object instance;
	  /** editable property*/
	  protected boolean editable;
	  /** Property unique id usually getter method*/
	  protected String id;
	  /** Force Object class as value type in setDataValue*/
	  protected boolean forceObject;
	  /** canvas element witch the property belong*/
	  protected BasicRectangleCanvasObject rect;
	  /** group witch desired to put*/
	  protected PropertyGroups.Group group;
	  
	  protected boolean canDraw = false;

	  /**
	   * Constructor for all property
	   * @param id
	   * @param type
	   * @param name
	   * @param desc
	   * @param method
	   * @param instance
	   * @param editable
	   * @param forceObjectSetter
	   * @param device - of EibVirtualDevice device witch uses this property
	   * @param rect -of BasicRectangleCanvasObject refa it to paint right
	   * @param group
	   * @param icon
	   * @param canDraw
	   */
	  public EibBaseProperty(String id, Class type,
              String name, String desc, String method,Object instance, boolean editable, 
              boolean forceObjectSetter, EibVirtualDevice device, BasicRectangleCanvasObject rect, PropertyGroups.Group group, ImageIcon icon, boolean canDraw )
	  {
		  super( id, type, name, desc);
	    this.method = method;
	    this.instance = instance;

	    this.editable = editable;
	    this.device = device;
	    this.id = id;
	    this.forceObject= forceObjectSetter;
	    this.rect = rect;
	    this.group = group;
	    this.icon = icon;
	    this.canDraw = canDraw;
	  }

	  
	  @Override
	  public Object getValue(String attributeName) {
		  
		  // The icon is returned for the "nameIcon" attribute only when drawing is enabled and an
		  // icon was supplied.
		  if( canDraw && null != this.icon && attributeName.equals("nameIcon") )
			  return this.icon;
		  else
			  return super.getValue(attributeName);
	  }
	  
	  /**
	   * Method that return the property group
	   * @return
	   */
	  public PropertyGroups.Group getGroup() {
		return group;
	}

	  /**
	   * Method that return the property id
	   * @return
	   */
	public String getId() {
		return id;
	}

	/**
	 * Method that return the property instance
	 * @return
	 */
	public Object getInstance(){
	    return instance;
	  }

	  public boolean canWrite(){
	    return editable;
	  }

	  /* (non-Javadoc)
	   * @see org.openide.nodes.PropertySupport.ReadWrite#getValue()
	   * return the readable representation of a link
	   * adjusted for use with Groups and subgroups
	   */
	  public Object getValue(){
		  
		  // This test is true only for an exact EibBaseProperty instance, so subclasses skip the
		  // link summary.
		  if(getClass().isAssignableFrom(EibBaseProperty.class) && this.method.equals("Name")){
			  if(instance instanceof EibVirtualDevice.IODef){
				  EibVirtualDevice.IODef iodef = (EibVirtualDevice.IODef)instance;
				  // The links are read from the main open project, and that project is cast to
				  // TPProject.
				  Project project = ((TPProject)OpenProjects.getDefault().getMainProject()).getEibProject();
				  String result = "";
				  if(iodef.isConsumer()){
					  // A consumer lists its producers, with a SubGroup shown by its group address
					  // and anything else by its display name.
					  Iterator<VLink> links = project.getVLinks(null, iodef);
					  while (links.hasNext()) {
						  VLink vLink = links.next();
						  
						  // Only links made in the property context are listed, and each entry is
						  // followed by a space and a newline.
						  if(EibLinksPanel.PROPERTY_CONTEXT.equals(vLink.getUserContext())){
							  if(vLink.getProducer() != null){
								  if(vLink.getProducer().getVirtualDevice() instanceof SubGroup){
									  result = result + EibAddr.toShortString(((SubGroup)vLink.getProducer().getVirtualDevice()).getGroupAddress());
								  }else{
									  result = result + vLink.getProducerDisplayName();
								  }
								  result = result + " \n";
							  }else{
								  log.error("BUG! vLink without producer!");
							  }
						  }
					}
				  }else if(iodef.isProducer()){
					  // A producer lists its consumers in the same way.
					  Iterator<VLink> links = project.getVLinks(iodef, null);
					  while (links.hasNext()) {
						  VLink vLink = links.next();
						  
						  if(EibLinksPanel.PROPERTY_CONTEXT.equals(vLink.getUserContext())){
							  if(vLink.getConsumer() != null){
								  if(vLink.getConsumer().getVirtualDevice() instanceof SubGroup){
									  result = result + EibAddr.toShortString(((SubGroup)vLink.getConsumer().getVirtualDevice()).getGroupAddress());
								  }else{
									  result = result + vLink.getConsumerDisplayName();
								  }
								  result = result + " \n";
							  }else{
								  log.error("BUG! vLink without condumer!");
							  }
						  }
					}
				  }
				  // A definition that is neither consumer nor producer gets an empty string.
				  return result;
			  }
		  }
		  return NetbeansUtil.getDataValue(instance, method);
	  }

	  /* (non-Javadoc)
	   * @see org.openide.nodes.PropertySupport.ReadWrite#setValue(java.lang.Object)
	   */
	  public void setValue(Object val){
	    log.info("setValue id=" + id + " type=" + getValueType() + " value=" + val);
	    // When forceObject is set, the setter is looked up with an Object parameter instead of the
	    // value type.
	    if(!forceObject){
	      NetbeansUtil.setDataValue(instance, method, getValueType(), val);
	    }else{
	      NetbeansUtil.setDataValue(instance, method, Object.class, val);
	    }
	    // Changes to a VDevice save its init params and mark the project as changed, so the edit
	    // is persisted.
	    if(device != null && device instanceof VDevice){
	      ((VDevice)device).saveInitParams();
	      ((TPProject)OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);
	    }
	    if(method.equals("ID")){
	      MDSPaletteTopComponent.getDefault().updateUITab();
		  updateLogicElement();
	    }
	  }
	  
	  /**
	   * Only logic elements need their hand points rebuilt and the canvas repainted after an ID
	   * change.
	   */
	  protected void updateLogicElement(){
		if(rect instanceof LogicElement){
			LogicElement element = (LogicElement)rect; 
			element.updateHandPoints();
			element.invalidate();
			((ObjectCanvas)rect.getCanvas()).invalidate();
			rect.getCanvas().repaint();
		}
	  }
}
