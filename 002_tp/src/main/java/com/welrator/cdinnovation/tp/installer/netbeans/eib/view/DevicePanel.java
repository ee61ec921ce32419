/*
 * Builds a panel that shows a tree of one network device beside a property sheet, with two buttons
 * that move the persistent storage over the device's SSH connection. The device is read once from
 * the user preferences in the constructor and held in a field, and the tree's single node wraps
 * it. The property sheet is filled with the nodes the explorer manager reports as selected. Both
 * storage transfers first connect, showing a message and stopping when that fails, and then ask in
 * a dialog what to do. The device node rebuilds its properties whenever the set of open projects
 * changes.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.obj.NetworkDevice;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.PrefObj;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.DeviceProject;
import com.welrator.cdinnovation.tp.ssh.RemoteEIBDevice;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.propertysheet.PropertySheet;
import org.openide.explorer.view.BeanTreeView;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

/**
 * Lists the network device saved in the Preferences of this package (key "device"; a new one is
 * made from the settings tp.device.host and tp.device.password when none is saved) with its
 * properties, and moves the project persistent storage between the device and the main project
 * (tpproject/pstorage).
 */
public class DevicePanel extends JPanel implements ExplorerManager.Provider {

    private static final Logger log = Logger.getLogger(DevicePanel.class);

    protected final ExplorerManager manager = new ExplorerManager();
    protected final PropertySheet sheet = new PropertySheet();
    protected NetworkDevice device;

    public DevicePanel() {
        setLayout(new BorderLayout());
        device = loadDevice();
        Children.Array children = new Children.Array();
        children.add(new Node[]{new DeviceNode(device)});
        AbstractNode root = new AbstractNode(children);
        root.setDisplayName("Network Devices");
        manager.setRootContext(root);
        // Keeps the property sheet showing the nodes selected in the tree.
        manager.addPropertyChangeListener(evt -> {
            if (ExplorerManager.PROP_SELECTED_NODES.equals(evt.getPropertyName())) {
                sheet.setNodes(manager.getSelectedNodes());
            }
        });
        // The BeanTreeView finds its manager by looking for the nearest ExplorerManager.Provider
        // among its parents, which is this panel.
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new BeanTreeView(), sheet), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton upload = new JButton("Upload Persistent Storage");
        upload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                uploadStorage();
            }
        });
        JButton download = new JButton("Download Persistent Storage");
        download.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                downloadStorage();
            }
        });
        buttons.add(upload);
        buttons.add(download);
        add(buttons, BorderLayout.SOUTH);
    }

    public ExplorerManager getExplorerManager() {
        return manager;
    }

    protected static NetworkDevice loadDevice() {
        try {
            // Any result that is not a NetworkDevice, including nothing saved, falls through to a
            // new device, and a read failure is logged and does the same. The new device is not
            // written back to the preferences here.
            Object saved = PrefObj.getObject(Preferences.userNodeForPackage(DevicePanel.class), "device");
            if (saved instanceof NetworkDevice) {
                return (NetworkDevice) saved;
            }
        } catch (Exception e) {
            log.error("Cannot read the saved network device", e);
        }
        // Without the system properties, the host and password are empty strings; the user is
        // always root.
        return new NetworkDevice("Touch Panel", new RemoteEIBDevice("root", System.getProperty("tp.device.host", ""),
                System.getProperty("tp.device.password", "")));
    }

    /**
     * The persistent storage file of the main project, or null without a main project.
     */
    protected static File getProjectStorage() {
        Project main = OpenProjects.getDefault().getMainProject();
        return main == null ? null : new File(FileUtil.toFile(main.getProjectDirectory()), "tpproject/pstorage");
    }

    protected boolean connect() {
        // Called before each transfer; on failure the user is told which host was tried and the
        // caller stops.
        if (device.getDevice().connect()) {
            return true;
        }
        NetbeansUtil.showInformationDialog("Cannot connect to the device " + device.getDevice().getHostAddress() + " !");
        return false;
    }

    /**
     * Device to PC: the storage is included into the main project or saved to a chosen file.
     */
    protected void uploadStorage() {
        if (!connect()) {
            return;
        }
        File read = null;
        try {
            // The device's storage is first copied into a temporary file, which the finally block
            // deletes on every path, the early return included.
            read = File.createTempFile("pstorage", null);
            // A failed copy and an empty file are treated alike: both mean there is nothing to
            // upload.
            if (!device.getDevice().copyFromDevice(read.getPath(), DeviceProject.PERSISTENT_STORAGE_PREFIX, null) || read.length() == 0) {
                NetbeansUtil.showInformationDialog("No persistent storage found on the device.");
                return;
            }
            Frame frame = WindowManager.getDefault().getMainWindow();
            UploadPersistentStorageDialog dialog = new UploadPersistentStorageDialog(frame);
            File target = null;
            // Include copies into the main project's storage file, and Save asks for a file with
            // pstorage proposed as its name. Leaving the dialog any other way, or cancelling the
            // chooser, keeps target null, so nothing is written.
            if (dialog.includePressed()) {
                target = getProjectStorage();
                if (target == null) {
                    NetbeansUtil.showInformationDialog("No main project to include the persistent storage into.");
                }
            } else if (dialog.savePressed()) {
                JFileChooser chooser = new JFileChooser();
                chooser.setSelectedFile(new File("pstorage"));
                if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
                    target = chooser.getSelectedFile();
                }
            }
            if (target != null) {
                NetbeansUtil.copy(read, target);
            }
        } catch (Exception e) {
            log.error("Upload of the persistent storage failed", e);
            NetbeansUtil.showInformationDialog("Upload of the persistent storage failed: " + e.getMessage());
        } finally {
            if (read != null) {
                read.delete();
            }
        }
    }

    /**
     * PC to device: the main project's storage overwrites the device's, or the device's is deleted.
     */
    protected void downloadStorage() {
        if (!connect()) {
            return;
        }
        File local = getProjectStorage();
        DownloadPersistentStorageDialog dialog = new DownloadPersistentStorageDialog(WindowManager.getDefault().getMainWindow(),
                local != null && local.isFile());
        // Starts true, so leaving the dialog with neither choice shows no message.
        boolean done = true;
        if (dialog.overwritePressed()) {
            // Both device calls return whether they succeeded; a false result is reported below.
            done = device.getDevice().copy(local.getPath(), DeviceProject.PERSISTENT_STORAGE_PREFIX, null);
        } else if (dialog.deletePressed()) {
            done = device.getDevice().delete(DeviceProject.PERSISTENT_STORAGE_PREFIX);
        }
        if (!done) {
            NetbeansUtil.showInformationDialog("The persistent storage on the device could not be changed.");
        }
    }

    protected static class DeviceNode extends BasicNode {

        public DeviceNode(NetworkDevice device) {
            super(Children.LEAF, Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_device.png"), device, null);
            // the properties are bound to the first open project: build them again when that changes
            OpenProjects.getDefault().addPropertyChangeListener(evt -> {
                if (OpenProjects.PROPERTY_OPEN_PROJECTS.equals(evt.getPropertyName())) {
                    properties = null;
                    firePropertySetsChange(null, null);
                }
            });
        }

        @Override
        public PropertySet[] getPropertySets() {
            // A new sheet is built on every call rather than reused.
            return createSheet().toArray();
        }

        @Override
        public String getDisplayName() {
            // A node without a device shows an empty name.
            return eibReference == null ? "" : ((NetworkDevice) eibReference).getName();
        }
    }
}
