/*
 * Builds an eib Project with an on/off button linked both ways to a sub group and two page-flip
 * buttons, then saves it. The project is packed with a properties file and XStream-serialised
 * pages into a zip, which DeviceProject loads and runs. The test checks the loaded pages and the
 * RMI-published DeviceProjectFactoryIface. Through the viewer frame it checks that a touch sets
 * the group value, a group value sets the button back, and page-flip touches move between pages.
 * The system properties are set before loading, and the finally block tears down the frame and the
 * runtime.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.xstream.XStream;
import com.welrator.cdinnovation.tp.buttons.OnOffButton;
import com.welrator.cdinnovation.tp.buttons.PageFlipButton;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.XStreamCanvasSeriliazable;
import com.welrator.cdinnovation.tp.objectcanvas.XStreamFontConverter;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasAWT;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasFrameAWT;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.eib.DeviceProjectFactoryIface;
import com.welrator.eib.MainGroup;
import com.welrator.eib.MidGroup;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;
import com.welrator.eib.VLink;
import com.welrator.eib.ui.ButPageFlip;
import com.welrator.eibbus.data.EibTypeDef;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A project zip as the installer makes it, run by DeviceProject in device mode and shown by the
 * viewer frame: presses go through RunUIToolAWT as touches do.
 */
public class RuntimeTest {

    /**
     * The folder holds the config file, the saved .eib, the zip and the persistent-storage folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Serialises the given objects as one page the way a saved page is stored: an XStream with the
     * font converter, wrapping the list in XStreamCanvasSeriliazable with the fixed settings
     * shown. The result is the page's XML as UTF-8 bytes.
     */
    private static byte[] page(Object... elements) throws Exception {
        XStream x = new XStream();
        x.registerConverter(new XStreamFontConverter());
        return x.toXML(new XStreamCanvasSeriliazable(new LinkedList<Object>(Arrays.asList(elements)), Color.white, Color.gray,
                50, 50, false, false, false, 800, 600, false, false, false, false, null, 0, 0, false)).getBytes("UTF-8");
    }

    /**
     * Sends a button-1 press and then a release at the same point straight to the canvas's UI
     * tool, so the element under (x, y) receives a full touch.
     */
    private static void touch(ObjectCanvasAWT c, int x, int y) {
        c.getUITool().mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        c.getUITool().mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test(timeout = 60000)
    public void zipRunsItsStartPageAButtonSwitchesItsGroupAndAPageFlipTurnsThePage() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Binding a socket to port 0 and closing it yields a free port number for the RMI
        // registry.
        int rmiPort;
        try (ServerSocket s = new ServerSocket(0)) {
            rmiPort = s.getLocalPort();
        }
        File conf = tmp.newFile("tp-device.conf");
        // The config switches logging off; tp.device.conf points the runtime at it and is set
        // before DeviceProject is created.
        Files.write(conf.toPath(), "LOGGER_TYPE=\"NONE\"\n".getBytes("UTF-8"));
        System.setProperty("tp.device.conf", conf.getPath());
        System.setProperty(Project.RMI_PORT_PROPERTY, "" + rmiPort);

        // the model: an on/off peer linked both ways to group address 1/2/3, two page-flip peers
        Project p = new Project("demo");
        // The canvas passed here serves only to build the button; the page serialised below
        // carries the button itself.
        OnOffButton onOff = (OnOffButton) OnOffButton.getNewInstance(10, 10, 100, 200, p, null, new ObjectCanvas(800, 600, true, false));
        onOff.setInputType(1);
        MainGroup main = new MainGroup("m", "", 1);
        MidGroup mid = new MidGroup("mid", "", 2);
        SubGroup g = new SubGroup("g", "", 3, EibTypeDef.Helper.get(1001));
        main.addMidGroup(mid);
        mid.addSubGroup(g);
        p.addGroup(main);
        // The first link sends the button's onoff.out to the group, and the second feeds the group
        // back into onoff.in, so a group value changes the button's state. The empty string names
        // the group's IODef.
        p.addVLink(new VLink(onOff.getPeerID(), "onoff.out", g.getId(), ""));
        p.addVLink(new VLink(g.getId(), "", onOff.getPeerID(), "onoff.in"));
        // Each page-flip gets a fresh ButPageFlip peer from the project. next leads to Second.tp
        // and back leads to Start.tp, and both sit at (300, 10), so one touch point hits whichever
        // is on the shown page.
        PageFlipButton next = new PageFlipButton(300, 10, 120, 40, p, p.newUIComponent(ButPageFlip.class).getVirtualPeerId());
        next.setFlipToPage("pages/Second.tp");
        PageFlipButton back = new PageFlipButton(300, 10, 120, 40, p, p.newUIComponent(ButPageFlip.class).getVirtualPeerId());
        back.setFlipToPage("pages/Start.tp");
        File eib = tmp.newFile("project.eib");
        // The project is saved before zipping, so the zip carries the peers and links created
        // above.
        p.saveProject(eib.getPath());

        // the zip: <folder>/<file>; a broken page is left out, the start page comes first
        String name = "rt" + System.nanoTime();
        // The nanoTime suffix gives each run a distinct zip name.
        File zip = new File(tmp.getRoot(), name + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // project.properties names Start.tp as the start page and sets the size 800 by 600,
            // while Broken.tp holds text that is not a valid page.
            Object[][] entries = {
                { "tpproject/project.properties", "nbtp.start_page=pages/Start.tp\nnbtp.width=800\nnbtp.height=600\n".getBytes("UTF-8") },
                { "tpproject/project.eib", Files.readAllBytes(eib.toPath()) },
                { "pages/Broken.tp", "<no-page".getBytes("UTF-8") },
                { "pages/Second.tp", page(back) },
                { "pages/Start.tp", page(onOff, next) } };
            for (Object[] e : entries) {
                out.putNextEntry(new ZipEntry((String) e[0]));
                out.write((byte[]) e[1]);
                out.closeEntry();
            }
        }

        // UNDECORATED is a static flag, so it is set before the frame is created.
        ObjectCanvasFrameAWT.UNDECORATED = true;
        DeviceProject dp = new DeviceProject();
        // The second path is a folder under the temporary root, given as the runtime's persistent
        // storage.
        dp.loadProject(zip.getPath(), new File(tmp.getRoot(), "pstorage").getPath());
        try {
            // Broken.tp is skipped without stopping the load, so two pages remain and its index is
            // -1.
            assertEquals(2, dp.getPagesCount());
            assertEquals(-1, dp.getPageIndex("pages/Broken.tp"));
            assertTrue(dp.isRunning());
            // The runtime registers itself in an RMI registry on the chosen port; the remote
            // height of 600 matches nbtp.height.
            DeviceProjectFactoryIface remote = (DeviceProjectFactoryIface) LocateRegistry.getRegistry("127.0.0.1", rmiPort)
                    .lookup(DeviceProjectFactoryIface.RMI_REGISTERED_NAME);
            assertEquals(600, remote.getHeight());

            ObjectCanvasFrameAWT frame = ObjectCanvasFrameAWT.newInstance(dp);
            ObjectCanvasAWT c = frame.getCurrentPage();
            // The page name carries a folder prefix from unpacking, hence endsWith.
            assertTrue(frame.getCurrentPageName().endsWith("pages/Start.tp"));
            // Element 0 is onOff, the first object passed to page(onOff, next).
            OnOffButton shown = (OnOffButton) c.getObjects().get(0);

            // (50, 20) lies inside the on/off button created at (10, 10). The touch sends TRUE
            // through onoff.out to the group, and the link back sets the button's state to 1.
            touch(c, 50, 20);
            SubGroup running = (SubGroup) dp.getEibProject().get(g.getId());
            assertEquals(Boolean.TRUE, running.getIODef("").getValue());
            assertEquals(1, shown.getState());
            // Delivering FALSE on the group's IODef, as a value arriving from the bus would,
            // reaches onoff.in and turns the button's state to 0.
            running.getIODef("").deliver(0, Boolean.FALSE);
            assertEquals(0, shown.getState());

            // (350, 20) hits the next button at (300, 10), so the frame flips to Second.tp at
            // index 1.
            touch(c, 350, 20);
            assertEquals(1, frame.getCurrentPageIndex());
            // With two pages there is no index 2, so gotoPage leaves the frame on index 1.
            frame.gotoPage(2);
            assertEquals(1, frame.getCurrentPageIndex());
            // A second touch at the same point returns the frame to index 0.
            touch(c, 350, 20);
            assertEquals(0, frame.getCurrentPageIndex());
        } finally {
            // The frame instance is removed first, then the runtime is stopped and its project
            // closed, even when an assertion has failed.
            ObjectCanvasFrameAWT.delInstance();
            dp.stop();
            dp.closeProject();
        }
    }
}
