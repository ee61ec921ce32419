/*
 * Builds the NetBeans property-sheet entries shown for objects of an EIB project model. The public
 * entry point takes the first open IDE project, picks a private overload by the object's runtime
 * type, and that overload fills a list with property objects bound to the model object, its node
 * and the project. It returns them as an array in the order they were added. The entries are
 * reflection-backed, choice (tag), checked, type and page-name properties. Shared static Integer
 * arrays supply the choice lists for log levels, log details, serial settings and buffer timings.
 * Anonymous subclasses turn each choice into its displayed label or reject bad new values before
 * they are applied.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.obj.NetworkDevice;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.property.ObjIdPageNameProperty;
import com.welrator.eib.Area;
import com.welrator.eib.Device;
import com.welrator.eib.DeviceObject;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ExtDevice;
import com.welrator.eib.ExtDeviceGlobalCache;
import com.welrator.eib.ExtDeviceIPSocket;
import com.welrator.eib.ExtDeviceSer2Net;
import com.welrator.eib.ExtService;
import com.welrator.eib.ExtServiceSer2Net;
import com.welrator.eib.ExtServiceTCPClient;
import com.welrator.eib.IrCommand;
import com.welrator.eib.IrRemote;
import com.welrator.eib.Line;
import com.welrator.eib.MainGroup;
import com.welrator.eib.MidGroup;
import com.welrator.eib.Namespace;
import com.welrator.eib.Project;
import com.welrator.eib.RtLog;
import com.welrator.eib.SerialComm;
import com.welrator.eib.SerialCommIO;
import com.welrator.eib.SerialCommReceiver;
import com.welrator.eib.SerialCommTransmitter;
import com.welrator.eib.SubGroup;
import com.welrator.eib.Variable;
import com.welrator.eib.ctrl.CtrlComponent;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eibbus.EibAddr;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Node;

/**
 * Holds only static factory methods and holds no per-call state. The logger and the final tag
 * arrays are shared. Anonymous getTags overrides return those arrays themselves rather than
 * copies, so a change to one array would show in every sheet that uses it.
 */
public class EibPropertyGenerator {

    /**
     * Every private overload logs at info level which kind of sheet it is building, once per
     * request, so this logger records each property-sheet build.
     */
    private final static Logger log = Logger.getLogger(EibPropertyGenerator.class);

    /** Returns the property sheet entries for the given eib object, bound to the first open project.
     * Returns an empty array when no project is open or the object type is not supported.
     */
    public static Node.Property[] getPropertyFor(Object eib, BasicNode node) {
        // The open-projects list is checked for null and for being empty before it is indexed.
        // With nothing open, no branch runs and the empty array is returned.
        if (OpenProjects.getDefault().getOpenProjects() != null && OpenProjects.getDefault().getOpenProjects().length > 0) {
            // Only the first open project is used, cast to TPProject, so with several projects
            // open every sheet is bound to that first one whatever project the object belongs to.
            TPProject project = (TPProject) OpenProjects.getDefault().getOpenProjects()[0];
            // The checks run top to bottom and the first instanceof match wins. An object that
            // matches several listed types gets only the earliest branch's sheet, so moving a
            // branch changes which properties such an object shows.
            if (eib instanceof SubGroup) {
                return getPropertyFor((SubGroup) eib, node, project);
            } else if (eib instanceof MidGroup) {
                return getPropertyFor((MidGroup) eib, node, project);
            } else if (eib instanceof MainGroup) {
                return getPropertyFor((MainGroup) eib, node, project);
            } else if (eib instanceof Project) {
                return getPropertyFor((Project) eib, node, project);
            } else if (eib instanceof DeviceObject) {
                return getPropertyFor((DeviceObject) eib, node, project);
            } else if (eib instanceof Device) {
                return getPropertyFor((Device) eib, node, project);
            } else if (eib instanceof Area) {
                return getPropertyFor((Area) eib, node, project);
            } else if (eib instanceof Line) {
                return getPropertyFor((Line) eib, node, project);
            } else if (eib instanceof NetworkDevice) {
                return getPropertyFor((NetworkDevice) eib, node, project);
            } else if (eib instanceof Namespace) {
                return getPropertyFor((Namespace) eib, node, project);
            } else if (eib instanceof Variable) {
                return getPropertyFor((Variable) eib, node, project);
            } else if (eib instanceof UIComponent) {
                return getPropertyFor((UIComponent) eib, node, project);
            } else if (eib instanceof CtrlComponent) {
                // An object matched as a CtrlComponent is cast to EibVirtualDevice and routed to
                // that overload, which keys its page-name entry on getId() rather than a virtual
                // peer id.
                return getPropertyFor((EibVirtualDevice) eib, node, project);
            } else if (eib instanceof ExtDevice) {
                return getPropertyFor((ExtDevice) eib, node, project);
            } else if (eib instanceof ExtService) {
                return getPropertyFor((ExtService) eib, node, project);
            } else if (eib instanceof IrRemote) {
                return getPropertyFor((IrRemote) eib, node, project);
            } else if (eib instanceof IrCommand) {
                return getPropertyFor((IrCommand) eib, node, project);
            } else if (eib instanceof SerialComm) {
                return getPropertyFor((SerialComm) eib, node, project);
            } else if (eib instanceof SerialCommIO) {
                return getPropertyFor((SerialCommIO) eib, node, project);
            }
        }
        // A null object also ends here, because instanceof is false for null in every branch.
        return new Node.Property[0];
    }

    /**
     * Unlike the other overloads, this one builds EibNetworkProperty entries. Each receives the
     * NetworkDevice twice: once as the instance and once as the final argument. Name stays
     * editable, and the sheet has five entries in the order added.
     */
    private static Node.Property[] getPropertyFor(NetworkDevice object, BasicNode node, TPProject project) {
        log.info("Get Property for NetworkDevice");
        ArrayList<EibNetworkProperty> result = new ArrayList<EibNetworkProperty>();
        EibNetworkProperty prop0 = new EibNetworkProperty("NAME", String.class, "Name", "Name", "Name", object, node, project, object);
        result.add(prop0);

        // Firmware version, local time and status are switched to read-only after construction.
        // They stay visible in the sheet, but the editor won't accept a new value for them.
        EibNetworkProperty prop4 = new EibNetworkProperty("firmwareND", String.class, "Firmware Version", "Firmware Version", "FirmwareVersion", object, node, project, object);
        prop4.setWritable(false);
        result.add(prop4);
        EibNetworkProperty prop5 = new EibNetworkProperty("localTimeND", String.class, "Local Time", "Local Time", "LocalTime", object, node, project, object);
        prop5.setWritable(false);
        result.add(prop5);
        EibNetworkProperty prop6 = new EibNetworkProperty("statusND", String.class, "Status", "Status", "Status", object, node, project, object);
        prop6.setWritable(false);
        result.add(prop6);
        // Host is the one entry whose instance is object.getDevice() rather than the
        // NetworkDevice. The NetworkDevice is still passed as the last argument, so the property
        // can reach both. It is left writable.
        EibNetworkProperty prop7 = new EibNetworkProperty("hostND", String.class, "Host", "Host", "HostAddress", object.getDevice(), node, project, object);
        result.add(prop7);

        return result.toArray(new Node.Property[result.size()]);

    }

    /**
     * Builds four entries: name, description, an int address and a hidden reserved slot. Area,
     * MainGroup and MidGroup use the same layout and differ only in the property keys.
     */
    private static Node.Property[] getPropertyFor(Line object, BasicNode node, TPProject project) {
        log.info("Get Property for Line");
        ArrayList<EibReflectionProperty> result = new ArrayList<EibReflectionProperty>();
        EibReflectionProperty prop0 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", object, node, project);
        EibReflectionProperty prop1 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", object, node, project);
        // The address is typed int, so the sheet edits it as a number rather than as text.
        EibReflectionProperty prop2 = new EibReflectionProperty("addrLine", int.class, "Address", "Address", "Addr", object, node, project);
        // The reserved entry is built with no instance and no node, so it isn't tied to any model
        // object.
        EibReflectionProperty prop3 = new EibReflectionProperty("emptyLine", String.class, "Reserved","Reserved", "Reserved", null, null, project);
        
        // With both reading and writing switched off, the reserved entry occupies a row in the
        // sheet but neither shows nor accepts a value.
        prop3.setWritable(false);
        prop3.setReadable(false);
        
        result.add(prop0);
        result.add(prop1);
        result.add(prop2);
        result.add(prop3);
        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Same four-entry layout as Line: name, description, int address under the key addrArea, and a
     * reserved slot with no instance or node.
     */
    private static Node.Property[] getPropertyFor(Area object, BasicNode node, TPProject project) {
        log.info("Get Property for Area");
        ArrayList<EibReflectionProperty> result = new ArrayList<EibReflectionProperty>();
        EibReflectionProperty prop0 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", object, node, project);
        EibReflectionProperty prop1 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", object, node, project);
        EibReflectionProperty prop2 = new EibReflectionProperty("addrArea", int.class, "Address", "Address", "Addr", object, node, project);
        EibReflectionProperty prop3 = new EibReflectionProperty("emptyArea", String.class, "Reserved","Reserved", "Reserved", null, null, project);
        
        // Reading and writing are both turned off, so the reserved entry holds a place without
        // exposing a value.
        prop3.setWritable(false);
        prop3.setReadable(false);
        result.add(prop0);
        result.add(prop1);
        result.add(prop2);
        result.add(prop3);
        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Builds name, description, int address and a reserved slot. The prop numbering starts at 1
     * here, but only the order of the add calls decides the sheet order.
     */
    private static Node.Property[] getPropertyFor(Device object, BasicNode node, TPProject project) {
        log.info("Get Property for Device");
        ArrayList<EibReflectionProperty> result = new ArrayList<EibReflectionProperty>();

        EibReflectionProperty prop1 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", object, node, project);
        EibReflectionProperty prop2 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", object, node, project);
        EibReflectionProperty prop3 = new EibReflectionProperty("addrDevice1", int.class, "Address", "Address", "Addr", object, node, project);
        // The reserved entry has no instance or node, and below it is made neither readable nor
        // writable, matching the Line, Area and group sheets.
        EibReflectionProperty prop4 = new EibReflectionProperty("emptyDevice2", String.class, "Reserved", "Reserved", "Reserved", null, null, project);
        prop4.setWritable(false);
        prop4.setReadable(false);
        
        result.add(prop1);
        result.add(prop2);
        result.add(prop3);
        result.add(prop4);
        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Builds a sheet without description: name, an int number, an EIB type picker and a combined
     * read/write property. The list is typed Node.Property because it mixes three property
     * classes.
     */
    private static Node.Property[] getPropertyFor(DeviceObject object, BasicNode node, TPProject project) {
        log.info("Get Property for DeviceObject");
        ArrayList<Node.Property> result = new ArrayList<Node.Property>();

        EibReflectionProperty prop1 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", object, node, project);
        EibReflectionProperty prop2 = new EibReflectionProperty("numberDeviceObject", int.class, "Number", "Number", "Number", object, node, project);
        // EibTypeProperty is given the key typeDeviceObject. SubGroup uses the same EibType and
        // EibTypeDef arguments, so both offer the same type choice.
        EibTypeProperty prop3 = new EibTypeProperty("typeDeviceObject", "EibType", "EibTypeDef", "EibTypeDef", object, node, project);
        EibReadWriteProperty prop4 = new EibReadWriteProperty("readWriteDeviceObject", "Read/Write", "Read/Write", "Read", "Write", object, node, project);
        result.add(prop1);
        result.add(prop2);
        result.add(prop3);
        result.add(prop4);
        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Name and type are shown read-only. A third entry lists page names found through the
     * component's virtual peer id.
     */
    private static Node.Property[] getPropertyFor(UIComponent object, BasicNode node, TPProject project) {
        log.info("Get Property for UIComponent");
        ArrayList<Node.Property> result = new ArrayList<Node.Property>();

        EibReflectionProperty prop1 = new EibReflectionProperty("NAME", String.class, "UI Component Name", "UI Component Name", "DevName", object, node, project);
        prop1.setWritable(false);
        result.add(prop1);

        EibReflectionProperty prop3 = new EibReflectionProperty("uiCompType", String.class, "UI Component Type", "UI Component Type", "DevTypeName", object, node, project);
        prop3.setWritable(false);
        result.add(prop3);

        ObjIdPageNameProperty prop2;
        try {
            // getVirtualPeerId can throw RemoteException. It is caught and ignored, so on failure
            // the sheet holds only the two read-only entries and nothing is logged.
            prop2 = new ObjIdPageNameProperty(project, object.getVirtualPeerId(), "uiPage", String.class, "UI/Ctrl Page Name(s)", "UI/Controller Page Name(s)");
            result.add(prop2);
        } catch (RemoteException ex) {
            //nop
        }
        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Mirrors the UIComponent sheet, with read-only name and type labelled as Ctrl. Here the
     * page-name lookup uses getId(), which declares no checked exception, so there is no try
     * block.
     */
    private static Node.Property[] getPropertyFor(EibVirtualDevice object, BasicNode node, TPProject project) {
        log.info("Get Property for CtrlComponent - EibVirtualDevice");
        ArrayList<Node.Property> result = new ArrayList<Node.Property>();

        EibReflectionProperty prop1 = new EibReflectionProperty("NAME", String.class, "Ctrl Component Name", "Ctrl Component Name", "DevName", object, node, project);
        prop1.setWritable(false);
        result.add(prop1);

        EibReflectionProperty prop3 = new EibReflectionProperty("ctrlType", String.class, "Ctrl Component Type", "Ctrl Component Type", "DevTypeName", object, node, project);
        prop3.setWritable(false);
        result.add(prop3);

        // The page-name entry is always added, so this sheet always has three entries.
        ObjIdPageNameProperty prop2 = new ObjIdPageNameProperty(project, object.getId(), "ctrlPage", String.class, "Ctrl Page Name(s)", "Ctrl Page Name(s)");
        result.add(prop2);
        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * The parameter named project is the EIB model Project, while eibproject is the IDE project.
     * Swapping them would bind the properties to the wrong object. This sheet has no description
     * entry.
     */
    private static Node.Property[] getPropertyFor(Project project, BasicNode node, TPProject eibproject) {
        log.info("Get Property for Project");
        ArrayList<Node.Property> result = new ArrayList<Node.Property>();

        // The name is editable without any validity or duplicate check, unlike the Namespace and
        // Variable sheets.
        EibReflectionProperty prop1 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", project, node, eibproject);
        result.add(prop1);

        // The log-level choices are the shared logLevelTags in their listed order, each labelled
        // by RtLog.Helper.getLogLevelName. A null tag gives a null label.
        EibTagProperty prop2 = new EibTagProperty("LOGLEVEL", int.class, "Log Level", "Log Level", "RtLogLevel", project, node, eibproject) {

            public Object[] getTags() {
                return logLevelTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                // The cast assumes every stored tag is an Integer; any other type would throw
                // ClassCastException here.
                return RtLog.Helper.getLogLevelName(((Integer) tag).intValue());
            }
        };

        // The detail choices are logDetailTags. The switch below labels 0 to 3 as Minimal, Normal,
        // Extended and Full, and any other stored value, for example 4, shows as Unknown instead
        // of failing.
        EibTagProperty prop3 = new EibTagProperty("LOGDETAILS", int.class, "Log Details", "Log Details", "RtLogDetails", project, node, eibproject) {

            public Object[] getTags() {
                return logDetailTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                int ld = ((Integer) tag).intValue();
                switch (ld) {
                    case 0:
                        return "Minimal";
                    case 1:
                        return "Normal";
                    case 2:
                        return "Extended";
                    case 3:
                        return "Full";
                }
                return "Unknown";
            }
        };

        // prop1 was added right after creation, so the final order is name, log level, log
        // details.
        result.add(prop2);
        result.add(prop3);
        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Same layout as Line and Area: name, description, int address under the key addrMain, and a
     * reserved slot.
     */
    private static Node.Property[] getPropertyFor(MainGroup group, BasicNode node, TPProject project) {
        log.info("Get Property for MainGroup");
        ArrayList<EibReflectionProperty> result = new ArrayList<EibReflectionProperty>();
        EibReflectionProperty prop0 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", group, node, project);
        EibReflectionProperty prop1 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", group, node, project);
        EibReflectionProperty prop2 = new EibReflectionProperty("addrMain", int.class, "Address", "Address", "Addr", group, node, project);
        EibReflectionProperty prop3 = new EibReflectionProperty("emptyMainGroup", String.class, "Reserved","Reserved", "Reserved", null, null, project);
        
        // The reserved slot gets no instance or node and is neither readable nor writable.
        prop3.setWritable(false);
        prop3.setReadable(false);
        
        result.add(prop0);
        result.add(prop1);
        result.add(prop2);
        result.add(prop3);
        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Same layout as MainGroup, with the address key addrMid.
     */
    private static Node.Property[] getPropertyFor(MidGroup group, BasicNode node, TPProject project) {
        log.info("Get Property for MidGroup");
        ArrayList<EibReflectionProperty> result = new ArrayList<EibReflectionProperty>();
        EibReflectionProperty prop0 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", group, node, project);
        EibReflectionProperty prop1 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", group, node, project);
        EibReflectionProperty prop2 = new EibReflectionProperty("addrMid", int.class, "Address", "Address", "Addr", group, node, project);
        EibReflectionProperty prop3 = new EibReflectionProperty("emptyMid", String.class, "Reserved","Reserved", "Reserved", null, null, project);
        
        // The reserved slot is hidden exactly as in the MainGroup sheet.
        prop3.setWritable(false);
        prop3.setReadable(false);
        result.add(prop0);
        result.add(prop1);
        result.add(prop2);
        result.add(prop3);
        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Builds six entries: name, description, address, EIB type, log level and log message format.
     * This is the only group sheet with type and logging entries.
     */
    private static Node.Property[] getPropertyFor(SubGroup group, BasicNode node, TPProject project) {
        log.info("Get Property for SubGroup");
        ArrayList<Node.Property> result = new ArrayList<Node.Property>();
        EibReflectionProperty prop0 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", group, node, project);
        EibReflectionProperty prop1 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", group, node, project);
        EibReflectionProperty prop2 = null;
        // EibAddr.getGA2Mode() is read once, while the sheet is built. The address entry then uses
        // Addr or AddrGA2 for as long as that sheet lives. After a mode switch it only changes
        // when the properties are requested again.
        if (!EibAddr.getGA2Mode()) {
            prop2 = new EibReflectionProperty("addrSub", int.class, "Address", "Address", "Addr", group, node, project);
        } else {
            prop2 = new EibReflectionProperty("addrSub", int.class, "Address", "Address", "AddrGA2", group, node, project);
        }
        EibTypeProperty prop3 = new EibTypeProperty("typeGroup", "EibType", "EibTypeDef", "EibTypeDef", group, node, project);
        // The log level uses the shared logLevelTags and RtLog.Helper labels. Unlike Project, this
        // sheet has no log-details entry, but it does have a free-text log message format.
        EibTagProperty prop4 = new EibTagProperty("LOGLEVEL", int.class, "Log Level", "Log Level", "RtLogLevel", group, node, project) {

            public Object[] getTags() {
                return logLevelTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                return RtLog.Helper.getLogLevelName(((Integer) tag).intValue());
            }
        };
        EibReflectionProperty prop5 = new EibReflectionProperty("LOGFMT", String.class, "Log Message", "Logger Message", "RtLogFormatter", group, node, project);

        result.add(prop0);
        result.add(prop1);
        result.add(prop2);
        result.add(prop3);
        result.add(prop4);
        result.add(prop5);
        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Builds only two entries, a checked name and a plain description.
     */
    private static Node.Property[] getPropertyFor(Namespace namespace, BasicNode node, TPProject project) {
        log.info("Get Property for Namespace");
        ArrayList<EibReflectionProperty> result = new ArrayList<EibReflectionProperty>();

        // check returns an error message when the new name is rejected, or null when it passes
        // both tests. String.valueOf turns a null value into the text "null" before the name test.
        EibReflectionProperty prop0 = new EibReflectionCheckedProperty("NAME", String.class, "Name", "Name", "Name", namespace, node, project) {

            protected String check(Object value) {
                String newName = String.valueOf(value);
                if (!Variable.isNameValid(newName)) {
                    return "Invalid Namespace Name!\nName must contains only valid characters [_A-Za-z0-9]!";
                }
                // instance is the object the property was built for. The duplicate test runs only
                // when the name actually changes, so keeping the current name is never reported as
                // a clash with itself. A namespace with no project gets only the character test.
                if (instance instanceof Namespace) {
                    Namespace ns = (Namespace) instance;
                    if (!newName.equals(ns.getName())) {
                        Project p = ns.getProject();
                        if (p != null) {
                            // The uniqueness scope is the whole project: a new name is rejected if
                            // p.getNamespace finds any namespace already registered under it.
                            if (p.getNamespace(newName) != null) {
                                return "Dublicate Namespace Name in Project!";
                            }
                        }
                    }
                }
                return null;
            }
        };

        EibReflectionProperty prop1 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", namespace, node, project);
        result.add(prop0);
        result.add(prop1);
        return result.toArray(new Node.Property[result.size()]);
    }
    /**
     * The order of this array is the order the level choices are offered, not numeric order;
     * labels come from RtLog.Helper.getLogLevelName.
     */
    private static final Integer[] logLevelTags = new Integer[]{0, -1, -2, -3, 1, 2, 3, 4, 5};
    /**
     * Values 0 to 3, matching the four labels the LOGDETAILS getTagString overrides produce.
     */
    private static final Integer[] logDetailTags = new Integer[]{0, 1, 2, 3};

    /**
     * Builds eight entries in this order: checked name, description, type, initial value,
     * send-on-startup, drop-equal, log level and log message format.
     */
    private static Node.Property[] getPropertyFor(Variable variable, BasicNode node, TPProject project) {
        log.info("Get Property for Variable");
        ArrayList<Node.Property> result = new ArrayList<Node.Property>();
        EibReflectionProperty prop0 = new EibReflectionCheckedProperty("NAME", String.class, "Name", "Name", "Name", variable, node, project) {

            // Same two tests as the Namespace name. The uniqueness scope is the variable's own
            // namespace: a name already used by another variable in that namespace is rejected,
            // while the same name in a different namespace is allowed.
            protected String check(Object value) {
                String newName = String.valueOf(value);
                if (!Variable.isNameValid(newName)) {
                    return "Invalid Variable Name!\nName must contains only valid characters [_A-Za-z0-9]!";
                }
                if (instance instanceof Variable) {
                    Variable var = (Variable) instance;
                    // An unchanged name skips the lookup; without this, ns.getVariable would find
                    // the variable itself and report a duplicate.
                    if (!newName.equals(var.getName())) {
                        Namespace ns = var.getNamespace();
                        if (ns != null) {
                            if (ns.getVariable(newName) != null) {
                                return "Dublicate Variable Name in Namespace!";
                            }
                        }
                    }
                }
                return null;
            }
        };
        EibReflectionProperty prop1 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", variable, node, project);
        VarDefProperty prop2 = new VarDefProperty("TYPE", "Type", "Variable Type", "Type", variable, node, project);
        // VariableProperty receives both the InitValue and the Type names, so the initial-value
        // entry is given access to the variable's type as well.
        VariableProperty prop3 = new VariableProperty("VALUE", "Value", "Initial Value", "InitValue", "Type", variable, node, project);
        // Both flags are boolean properties, so the sheet shows them as true/false values.
        EibReflectionProperty prop4 = new EibReflectionProperty("SENDONINIT", boolean.class, "Send", "Send On Startup", "SendOnStartup", variable, node, project);
        EibReflectionProperty prop5 = new EibReflectionProperty("DROPEQUAL", boolean.class, "Drop", "Drop Equal Data", "DropEqualData", variable, node, project);
        EibTagProperty prop6 = new EibTagProperty("LOGLEVEL", int.class, "Log Level", "Log Level", "RtLogLevel", variable, node, project) {

            public Object[] getTags() {
                return logLevelTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                return RtLog.Helper.getLogLevelName(((Integer) tag).intValue());
            }
        };
        EibReflectionProperty prop7 = new EibReflectionProperty("LOGFMT", String.class, "Log Message", "Logger Message", "RtLogFormatter", variable, node, project);

        result.add(prop0);
        result.add(prop1);
        result.add(prop2);
        result.add(prop3);
        result.add(prop4);
        result.add(prop5);
        result.add(prop6);
        result.add(prop7);
        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Builds the four common entries for every external device: name, description, log level and
     * log details. An address entry, and for one subtype a port entry, is added after them.
     */
    private static Node.Property[] getPropertyFor(ExtDevice device, BasicNode node, TPProject project) {
        log.info("Get Property for ExtDevice");
        ArrayList<Node.Property> result = new ArrayList<Node.Property>();
        EibReflectionProperty prop0;
        prop0 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", device, node, project);
        EibReflectionProperty prop1 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", device, node, project);
        EibTagProperty prop2 = new EibTagProperty("LOGLEVEL", int.class, "Log Level", "Log Level", "RtLogLevel", device, node, project) {

            public Object[] getTags() {
                return logLevelTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                return RtLog.Helper.getLogLevelName(((Integer) tag).intValue());
            }
        };
        // The detail labels are the same 0 to 3 mapping used in the Project sheet, with Unknown
        // for any other value.
        EibTagProperty prop3 = new EibTagProperty("LOGDETAILS", int.class, "Log Details", "Log Details", "RtLogDetails", device, node, project) {

            public Object[] getTags() {
                return logDetailTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                int ld = ((Integer) tag).intValue();
                switch (ld) {
                    case 0:
                        return "Minimal";
                    case 1:
                        return "Normal";
                    case 2:
                        return "Extended";
                    case 3:
                        return "Full";
                }
                return "Unknown";
            }
        };

        EibReflectionProperty prop4 = null, prop5 = null;
        // The three subtype tests are independent ifs. If an object matched more than one, a later
        // test would overwrite prop4 with an identical address entry, so the result is the same.
        if (device instanceof ExtDeviceGlobalCache) {
            prop4 = new EibReflectionProperty("ADDRESS", String.class, "Address", "IP Address", "AddressAsText", device, node, project);
        }
        if (device instanceof ExtDeviceIPSocket) {
            prop4 = new EibReflectionProperty("ADDRESS", String.class, "Address", "IP Address", "AddressAsText", device, node, project);
        }
        // A Ser2Net device gets an editable address and control port only when getAddress() does
        // not report a loopback address. With a loopback address, the sheet keeps just the four
        // common entries.
        if (device instanceof ExtDeviceSer2Net && !((ExtDeviceSer2Net) device).getAddress().isLoopbackAddress()) {
            prop4 = new EibReflectionProperty("ADDRESS", String.class, "Address", "IP Address", "AddressAsText", device, node, project);
            prop5 = new EibReflectionProperty("PORT", int.class, "Port", "Control Port", "Port", device, node, project);
        }

        result.add(prop0);
        result.add(prop1);
        result.add(prop2);
        result.add(prop3);
        // Address and port are added only when set and after the common entries, so they always
        // appear last.
        if (prop4 != null) {
            result.add(prop4);
        }
        if (prop5 != null) {
            result.add(prop5);
        }
        return result.toArray(new Node.Property[result.size()]);
    }
    /**
     * Baud choices are offered in ascending order and displayed as plain numbers.
     */
    private static final Integer[] serialBaudTags = new Integer[]{300, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200};
    /**
     * Flow-control codes 0, 1 and 2 are labelled None, RTS/CTS and Xon/Xoff by the FLOWCTRL
     * property.
     */
    private static final Integer[] serialFlowCtrlTags = new Integer[]{0, 1, 2};
    /**
     * Parity codes 0, 1 and 2 are labelled None, Odd and Even by the PARITY property.
     */
    private static final Integer[] serialParityTags = new Integer[]{0, 1, 2};
    /**
     * The stored codes are 0 and 2. Code 0 is labelled "1 stopbit", so the value stored is not the
     * number of stop bits shown.
     */
    private static final Integer[] serialStopBitsTags = new Integer[]{0, 2};
    /**
     * Only 7 and 8 are offered as choices, though the DATABITS label switch also names 5 and 6 if
     * such a value is already stored.
     */
    private static final Integer[] serialDataBitsTags = new Integer[]{7, 8};

    /**
     * Builds name, description, log level and log details for every service. Extra entries follow
     * depending on the service subtype.
     */
    private static Node.Property[] getPropertyFor(ExtService service, BasicNode node, TPProject project) {
        log.info("Get Property for ExtService");
        ArrayList<Node.Property> result = new ArrayList<Node.Property>();
        EibReflectionProperty prop0 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", service, node, project);
        result.add(prop0);
        EibReflectionProperty prop1 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", service, node, project);
        result.add(prop1);
        EibTagProperty prop2 = new EibTagProperty("LOGLEVEL", int.class, "Log Level", "Log Level", "RtLogLevel", service, node, project) {

            public Object[] getTags() {
                return logLevelTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                return RtLog.Helper.getLogLevelName(((Integer) tag).intValue());
            }
        };
        EibTagProperty prop3 = new EibTagProperty("LOGDETAILS", int.class, "Log Details", "Log Details", "RtLogDetails", service, node, project) {

            public Object[] getTags() {
                return logDetailTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                int ld = ((Integer) tag).intValue();
                switch (ld) {
                    case 0:
                        return "Minimal";
                    case 1:
                        return "Normal";
                    case 2:
                        return "Extended";
                    case 3:
                        return "Full";
                }
                return "Unknown";
            }
        };
        result.add(prop2);
        result.add(prop3);
        // The two subtype tests are independent. A TCP client adds a remote port. A Ser2Net
        // service adds baud, parity, stop bits, data bits and flow control, in that order.
        if (service instanceof ExtServiceTCPClient) {
            EibReflectionProperty prop = new EibReflectionProperty("PORT", int.class, "Port", "Remote TCP port", "Port", service, node, project);
            result.add(prop);
        }
        if (service instanceof ExtServiceSer2Net) {
            EibTagProperty prop = new EibTagProperty("BAUDRATE", int.class, "Baud Rate", "Baud Rate", "Baud", service, node, project) {

                public Object[] getTags() {
                    return serialBaudTags;
                }

                public String getTagString(Object tag) {
                    if (tag == null) {
                        return null;
                    }
                    // Baud is shown as its bare number; for example, the tag 9600 is shown as
                    // "9600".
                    return String.valueOf(tag);
                }
            };
            result.add(prop);
            // The local variable is reused for each new anonymous property. This is fine because
            // each earlier one has already been added to the result.
            prop = new EibTagProperty("PARITY", int.class, "Parity", "Parity Control", "Parity", service, node, project) {

                public Object[] getTags() {
                    return serialParityTags;
                }

                public String getTagString(Object tag) {
                    if (tag == null) {
                        return null;
                    }
                    // The tag is cast to Integer; any stored code other than 0, 1 or 2 shows as
                    // Unknown.
                    switch (((Integer) tag).intValue()) {
                        case 0:
                            return "None";
                        case 1:
                            return "Odd";
                        case 2:
                            return "Even";
                    }
                    return "Unknown";
                }
            };
            result.add(prop);
            prop = new EibTagProperty("STOPBITS", int.class, "Stop Bits", "Stop Bits", "Stopbits", service, node, project) {

                public Object[] getTags() {
                    return serialStopBitsTags;
                }

                public String getTagString(Object tag) {
                    if (tag == null) {
                        return null;
                    }
                    // Maps the stored code to a label. For example, a stored 2 reads "2 stopbits",
                    // a stored 0 reads "1 stopbit", and a stored 1 reads Unknown.
                    switch (((Integer) tag).intValue()) {
                        case 0:
                            return "1 stopbit";
                        case 2:
                            return "2 stopbits";
                    }
                    return "Unknown";
                }
            };
            result.add(prop);
            prop = new EibTagProperty("DATABITS", int.class, "Data Bits", "Data Bits", "Databits", service, node, project) {

                public Object[] getTags() {
                    return serialDataBitsTags;
                }

                public String getTagString(Object tag) {
                    if (tag == null) {
                        return null;
                    }
                    switch (((Integer) tag).intValue()) {
                        case 5:
                            return "5 databits";
                        case 6:
                            return "6 databits";
                        case 7:
                            return "7 databits";
                        case 8:
                            return "8 databits";
                    }
                    return "Unknown";
                }
            };
            result.add(prop);
            // Flow control is the last serial entry, so it appears after data bits in the sheet.
            prop = new EibTagProperty("FLOWCTRL", int.class, "Flow", "Flow Control", "Flow", service, node, project) {

                public Object[] getTags() {
                    return serialFlowCtrlTags;
                }

                public String getTagString(Object tag) {
                    if (tag == null) {
                        return null;
                    }
                    switch (((Integer) tag).intValue()) {
                        case 0:
                            return "None";
                        case 1:
                            return "RTS/CTS";
                        case 2:
                            return "Xon/Xoff";
                    }
                    return "Unknown";
                }
            };
            result.add(prop);
        }
        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Builds name, description, an attached-service picker, log level and log details for an IR
     * remote.
     */
    private static Node.Property[] getPropertyFor(IrRemote remote, BasicNode node, TPProject project) {
        log.info("Get Property for IrRemote");
        ArrayList<Node.Property> result = new ArrayList<Node.Property>();
        EibReflectionProperty prop0 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", remote, node, project);
        result.add(prop0);
        EibReflectionProperty prop1 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", remote, node, project);
        result.add(prop1);
        EibTagProperty prop2 = new EibTagProperty("PARAM1", ExtService.class, "Service", "Attached Service", "Service", remote, node, project) {

            // The choices are recomputed on every call. The method walks the remote's project
            // services and keeps those that isServiceCompatible accepts, in iteration order. It
            // needs getProject() to return the owning project. It returns a fresh Object[] built
            // from a raw Vector.
            public Object[] getTags() {
                IrRemote irr = (IrRemote) instance;
                Vector res = new Vector();
                Iterator iter = irr.getProject().getExtServices();
                while (iter.hasNext()) {
                    ExtService srv = (ExtService) iter.next();
                    if (irr.isServiceCompatible(srv)) {
                        res.add(srv);
                    }
                }
                return res.toArray();
            }

            // A null tag means no service is attached and reads "Not Connected". Otherwise the
            // label is the device name, a dash and the service name; for example, device "Rack"
            // with service "Serial1" reads "Rack - Serial1".
            public String getTagString(Object tag) {
                if (tag == null) {
                    return "Not Connected";
                }

                ExtService service = (ExtService) tag;
                return service.getExtDevice().getName() + " - " + service.getName();
            }
        };
        result.add(prop2);

        EibTagProperty prop3 = new EibTagProperty("LOGLEVEL", int.class, "Log Level", "Log Level", "RtLogLevel", remote, node, project) {

            public Object[] getTags() {
                return logLevelTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                return RtLog.Helper.getLogLevelName(((Integer) tag).intValue());
            }
        };
        // The log-details labels repeat the same 0 to 3 mapping used by Project, ExtDevice and
        // ExtService.
        EibTagProperty prop4 = new EibTagProperty("LOGDETAILS", int.class, "Log Details", "Log Details", "RtLogDetails", remote, node, project) {

            public Object[] getTags() {
                return logDetailTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                int ld = ((Integer) tag).intValue();
                switch (ld) {
                    case 0:
                        return "Minimal";
                    case 1:
                        return "Normal";
                    case 2:
                        return "Extended";
                    case 3:
                        return "Full";
                }
                return "Unknown";
            }
        };
        result.add(prop3);
        result.add(prop4);

        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Builds name, description, the IR command text, minimum retransmits, a continuous-sending
     * flag, two checked delays, log level and log message format.
     */
    private static Node.Property[] getPropertyFor(IrCommand command, BasicNode node, TPProject project) {
        log.info("Get Property for IrCommand");
        ArrayList<Node.Property> result = new ArrayList<Node.Property>();
        EibReflectionProperty prop0 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", command, node, project);
        result.add(prop0);
        EibReflectionProperty prop1 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", command, node, project);
        result.add(prop1);
        EibReflectionProperty prop2 = new EibReflectionProperty("PARAM1", String.class, "Command", "Text representation of the IR command.", "TextCommand", command, node, project);
        result.add(prop2);

        EibReflectionProperty prop3 = new EibReflectionProperty("PARAM2", int.class, "Min.Retrans", "Min. Retransmits of the command.", "MinRetransmit", command, node, project);
        result.add(prop3);

        EibReflectionProperty prop4 = new EibReflectionProperty("PARAM3", boolean.class, "Cont.", "Continous Sending of the command.", "PressRelease", command, node, project);
        result.add(prop4);

        // Rejects any value that is not a Number. Otherwise the value is truncated by intValue and
        // must lie in 0 to 5000 inclusive. For example, 5000 passes, while 5001 and -1 return the
        // message. A Double of 12.9 is tested as 12. null means the value is accepted.
        EibReflectionProperty prop5 = new EibReflectionCheckedProperty("BEFORESENDTIMEOUT", int.class, "Delay Before Send", "Delay Before Send Command in milliseconds (0=no delay)", "TimeoutBeforeSend", command, node, project) {

            protected String check(Object value) {
                if (!(value instanceof Number)) {
                    return "Must be number of milliseconds between 0 and 5000";
                }
                int i = ((Number) value).intValue();
                if ((i < 0) || (i > 5000)) {
                    return "Must be number of milliseconds between 0 and 5000";
                }
                return null;
            }
        };
        result.add(prop5);
        // The after-send delay has exactly the same bounds and messages as the before-send delay
        // above.
        EibReflectionProperty prop6 = new EibReflectionCheckedProperty("AFTERSENDTIMEOUT", int.class, "Delay After Send", "Delay After Send Command in milliseconds", "TimeoutAfterSend", command, node, project) {

            protected String check(Object value) {
                if (!(value instanceof Number)) {
                    return "Must be number of milliseconds between 0 and 5000";
                }
                int i = ((Number) value).intValue();
                if ((i < 0) || (i > 5000)) {
                    return "Must be number of milliseconds between 0 and 5000";
                }
                return null;
            }
        };
        result.add(prop6);
        EibTagProperty prop7 = new EibTagProperty("LOGLEVEL", int.class, "Log Level", "Log Level", "RtLogLevel", command, node, project) {

            public Object[] getTags() {
                return logLevelTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                return RtLog.Helper.getLogLevelName(((Integer) tag).intValue());
            }
        };
        EibReflectionProperty prop8 = new EibReflectionProperty("LOGFMT", String.class, "Log Message", "Logger Message", "RtLogFormatter", command, node, project);
        // Log level and message format are added last, and this sheet has no log-details entry.
        result.add(prop7);
        result.add(prop8);

        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Buffer sizes are displayed with a " bytes" suffix; for example, 1024 reads "1024 bytes".
     */
    private static final Integer[] bufferSizeTags = new Integer[]{128, 256, 512, 1024, 2048, 4096};
    /**
     * A timeout of 0 reads "Disabled"; every other choice is shown in milliseconds, for example
     * 250 reads "250 ms".
     */
    private static final Integer[] bufferTimeoutTags = new Integer[]{0, 250, 500, 1000, 2000, 5000};
    // fast idle delay in steps of 100 ms, 0 disables it
    private static final Integer[] fastIdleTimeoutTags = new Integer[]{0, 1, 2, 3, 4, 5};

    /**
     * Builds entries in this order: name, description, attached service, buffer size and buffer
     * timeout, then the four expressions, fast-idle delay, idle-always flag, log level and log
     * details.
     */
    private static Node.Property[] getPropertyFor(SerialComm sc, BasicNode node, TPProject project) {
        log.info("Get Property for SerialComm");
        ArrayList<Node.Property> result = new ArrayList<Node.Property>();
        EibReflectionProperty prop0 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", sc, node, project);
        result.add(prop0);
        EibReflectionProperty prop1 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", sc, node, project);
        result.add(prop1);
        EibTagProperty prop2 = new EibTagProperty("PARAM1", ExtService.class, "Service", "Attached Service", "Service", sc, node, project) {

            // Same filtering as the IrRemote service picker. It lists only the project's services
            // that this serial link reports as compatible, recomputed on each call.
            public Object[] getTags() {
                SerialComm sc = (SerialComm) instance;
                Vector res = new Vector();
                Iterator iter = sc.getProject().getExtServices();
                while (iter.hasNext()) {
                    ExtService srv = (ExtService) iter.next();
                    if (sc.isServiceCompatible(srv)) {
                        res.add(srv);
                    }
                }
                return res.toArray();
            }

            // A null tag reads "Not Connected"; otherwise the label is the device name, a dash and
            // the service name.
            public String getTagString(Object tag) {
                if (tag == null) {
                    return "Not Connected";
                }

                ExtService service = (ExtService) tag;
                return service.getExtDevice().getName() + " - " + service.getName();
            }
        };
        result.add(prop2);

        EibTagProperty prop2_1 = new EibTagProperty("BUFFERSIZE", int.class, "Buffer Size", "Buffer Size", "BufferSize", sc, node, project) {

            public Object[] getTags() {
                return bufferSizeTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                return String.valueOf(tag) + " bytes";
            }
        };
        result.add(prop2_1);

        EibTagProperty prop2_2 = new EibTagProperty("BUFFERTIMEOUT", int.class, "Buffer Timeout", "Buffer Timeout", "BufferTimeout", sc, node, project) {

            public Object[] getTags() {
                return bufferTimeoutTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                // The label checks for a Number first, so a zero stored as any numeric type reads
                // "Disabled". Any other value is suffixed with " ms".
                if ((tag instanceof Number) && (((Number) tag).intValue() == 0)) {
                    return "Disabled";
                }
                return String.valueOf(tag) + " ms";
            }
        };
        result.add(prop2_2);

        EibReflectionProperty prop3 = new EibReflectionProperty("EXPRI", String.class, "Init Expr", "Init Expression", "ExprInit", sc, node, project);
        EibReflectionProperty prop4 = new EibReflectionProperty("EXPRC", String.class, "Connect Expr", "On-Connect Expression", "ExprConnect", sc, node, project);
        EibReflectionProperty prop5 = new EibReflectionProperty("EXPRL", String.class, "Idle Expr", "Idle Expression", "ExprIdle", sc, node, project);
        EibReflectionProperty prop6 = new EibReflectionProperty("EXPRF", String.class, "Fast Idle Expr", "Fast Idle Expression", "ExprFIdle", sc, node, project);
        EibTagProperty prop7 = new EibTagProperty("EXPRFD", int.class, "Fast Idle Delay", "Fast Idle Delay", "FIdleDelay", sc, node, project) {

            public Object[] getTags() {
                return fastIdleTimeoutTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                // The stored value counts 100 ms steps. For example, 3 is shown as 3 * 100 = "300
                // ms", 0 reads "Disabled", and a non-numeric tag reads "Unknown".
                if (tag instanceof Number) {
                    if (((Number) tag).intValue() == 0) {
                        return "Disabled";
                    }
                    return String.valueOf(((Number) tag).intValue() * 100) + " ms";
                }
                return "Unknown";
            }
        };
        // The flag is a boolean entry, added after the fast-idle delay.
        EibReflectionProperty prop7_2 = new EibReflectionProperty("IALWAYS", boolean.class, "Idle Always", "Execute Idle Expr not only when protocol is connected.", "IdleAlways", sc, node, project);

        // The expression entries are created first but added here, after the service and buffer
        // entries, which fixes their position in the sheet.
        result.add(prop3);
        result.add(prop4);
        result.add(prop5);
        result.add(prop6);
        result.add(prop7);
        result.add(prop7_2);

        EibTagProperty prop8 = new EibTagProperty("LOGLEVEL", int.class, "Log Level", "Log Level", "RtLogLevel", sc, node, project) {

            public Object[] getTags() {
                return logLevelTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                return RtLog.Helper.getLogLevelName(((Integer) tag).intValue());
            }
        };
        EibTagProperty prop9 = new EibTagProperty("LOGDETAILS", int.class, "Log Details", "Log Details", "RtLogDetails", sc, node, project) {

            public Object[] getTags() {
                return logDetailTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                int ld = ((Integer) tag).intValue();
                switch (ld) {
                    case 0:
                        return "Minimal";
                    case 1:
                        return "Normal";
                    case 2:
                        return "Extended";
                    case 3:
                        return "Full";
                }
                return "Unknown";
            }
        };
        // Log level and log details close the SerialComm sheet, after the expression entries.
        result.add(prop8);
        result.add(prop9);
        return result.toArray(new Node.Property[result.size()]);
    }

    /**
     * Builds a checked name and description for every serial I/O. Receiver or transmitter entries
     * follow, and log level and message format come last.
     */
    private static Node.Property[] getPropertyFor(SerialCommIO scio, BasicNode node, TPProject project) {
        log.info("Get Property for SerialCommIO");
        ArrayList<Node.Property> result = new ArrayList<Node.Property>();
        EibReflectionProperty prop0 = new EibReflectionCheckedProperty("NAME", String.class, "Name", "Name", "Name", scio, node, project) {

            // Uses the same character test as variables. Uniqueness is checked with ns.getVariable
            // in the I/O's namespace, so a new I/O name is rejected if that namespace already has
            // a variable by the name. Keeping the current name skips the lookup.
            protected String check(Object value) {
                String newName = String.valueOf(value);
                if (!Variable.isNameValid(newName)) {
                    return "Invalid I/O Name!\nName must contains only valid characters [_A-Za-z0-9]!";
                }
                if (instance instanceof SerialCommIO) {
                    SerialCommIO var = (SerialCommIO) instance;
                    if (!newName.equals(var.getName())) {
                        Namespace ns = var.getNamespace();
                        if (ns != null) {
                            if (ns.getVariable(newName) != null) {
                                return "Dublicate I/O Name in Namespace!";
                            }
                        }
                    }
                }
                return null;
            }
        };
        result.add(prop0);
        EibReflectionProperty prop1 = new EibReflectionProperty("DESCR", String.class, "Description", "Description", "Descr", scio, node, project);
        result.add(prop1);
        // The receiver and transmitter tests are independent ifs. An object matching both would
        // get both groups of entries, and one matching neither gets only name, description and the
        // logging entries.
        if (scio instanceof SerialCommReceiver) {
            EibReflectionProperty prop2 = new EibReflectionProperty("EXPR", String.class, "Expression", "Result Expression", "ResultExpression", scio, node, project);
            result.add(prop2);
            // The filter entry edits the PacketMatcher text, which the description labels as a
            // regular-expression filter.
            EibReflectionProperty prop3 = new EibReflectionProperty("FILTER", String.class, "Filter", "Packet/Packet-Header RegExp Filter", "PacketMatcher", scio, node, project);
            result.add(prop3);
            EibReflectionProperty prop4 = new EibReflectionProperty("HDREXPR", String.class, "Header Exp", "Packet Length Expr Filter", "HeaderExpression", scio, node, project);
            result.add(prop4);
            // A reserved slot with no instance or node, hidden by switching off both reading and
            // writing, ends the receiver entries.
            EibReflectionProperty prop5 = new EibReflectionProperty("emptyLine", String.class, "Reserved", "Reserved", "Reserved", null, null, project);
            prop5.setWritable(false);
            prop5.setReadable(false);
            result.add(prop5);
        }
        if (scio instanceof SerialCommTransmitter) {
            EibReflectionProperty prop2 = new EibReflectionProperty("EXPR", String.class, "Expression", "Send Expression", "PacketExpression", scio, node, project);
            result.add(prop2);

            // The transmitter's type is edited with the same VarDefProperty used for variables.
            VarDefProperty prop3 = new VarDefProperty("TYPE", "Type", "Transmitter Variable Type", "Type", scio, node, project);
            result.add(prop3);

            // The transmitter delays use the same check as IrCommand: non-numbers and values
            // outside 0 to 5000 inclusive are rejected, and the value is truncated with intValue
            // first.
            EibReflectionProperty prop4 = new EibReflectionCheckedProperty("BEFORESENDTIMEOUT", int.class, "Delay Before Send", "Delay Before Send Command in milliseconds (0=no delay)", "TimeoutBeforeSend", scio, node, project) {

                protected String check(Object value) {
                    if (!(value instanceof Number)) {
                        return "Must be number of milliseconds between 0 and 5000";
                    }
                    int i = ((Number) value).intValue();
                    if ((i < 0) || (i > 5000)) {
                        return "Must be number of milliseconds between 0 and 5000";
                    }
                    return null;
                }
            };
            result.add(prop4);
            // The after-send delay has the same bounds, so 0 and 5000 are accepted and 5001 is
            // not.
            EibReflectionProperty prop5 = new EibReflectionCheckedProperty("AFTERSENDTIMEOUT", int.class, "Delay After Send", "Delay After Send Command in milliseconds", "TimeoutAfterSend", scio, node, project) {

                protected String check(Object value) {
                    if (!(value instanceof Number)) {
                        return "Must be number of milliseconds between 0 and 5000";
                    }
                    int i = ((Number) value).intValue();
                    if ((i < 0) || (i > 5000)) {
                        return "Must be number of milliseconds between 0 and 5000";
                    }
                    return null;
                }
            };
            result.add(prop5);
        }

        // The logging entries are added after the subtype entries, so they are last for receivers,
        // for transmitters and for any other I/O.
        EibTagProperty prop6 = new EibTagProperty("LOGLEVEL", int.class, "Log Level", "Log Level", "RtLogLevel", scio, node, project) {

            public Object[] getTags() {
                return logLevelTags;
            }

            public String getTagString(Object tag) {
                if (tag == null) {
                    return null;
                }
                return RtLog.Helper.getLogLevelName(((Integer) tag).intValue());
            }
        };
        EibReflectionProperty prop7 = new EibReflectionProperty("LOGFMT", String.class, "Log Message", "Logger Message", "RtLogFormatter", scio, node, project);
        result.add(prop6);
        result.add(prop7);
        return result.toArray(new Node.Property[result.size()]);
    }
}
