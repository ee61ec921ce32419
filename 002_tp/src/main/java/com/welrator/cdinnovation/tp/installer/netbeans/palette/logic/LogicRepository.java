/*
 * Collects every logic device type known to CtrlFactory into palette items, once, when the single
 * instance is created during class initialisation. It walks each group name and each device
 * description within it, building a LogicPaletteItem from the description's group, name, text and
 * display name. The items keep that iteration order.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette.logic;

import com.welrator.eib.ctrl.CtrlFactory;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class LogicRepository {
    private static final Logger log = Logger.getLogger(LogicRepository.class);

    private static final LogicRepository instance = new LogicRepository();    
    
    private ArrayList elements = new ArrayList();

    public static LogicRepository getInstance(){
        return instance;
    }
    
    private LogicRepository() {
        initRepository();
    }
    
    private void initRepository(){
        log.debug("Init Logic Palette");
        Iterator groups = CtrlFactory.getDeviceGroupNames();
        while(groups.hasNext()){
            String group = (String)groups.next();
            Iterator devices = CtrlFactory.getDeviceDescriptions(group);
            while(devices.hasNext()){
                CtrlFactory.DeviceDescr dd =(CtrlFactory.DeviceDescr) devices.next();
                elements.add(new LogicPaletteItem(dd.getGroup(),dd.getName(),dd.getDesc(),dd.getDisplayName()));
            }
        }
    }
    
    /**
     * Returns a new array on each call, so callers cannot change the stored list through it.
     */
    public LogicPaletteItem[] getAll(){
        return (LogicPaletteItem[]) elements.toArray(new LogicPaletteItem[elements.size()]);
    }
    
}
