/*
 * Hosts a SchedulePanel for a DeviceProjectFactoryIface in an AWT frame, with one static instance
 * managed by newInstance, getInstance and delInstance. Callers set the project and call reset,
 * which activates the panel. Closing the window shows the main frame or the canvas frame, chosen
 * by calledFromMainFrame, and then disposes this frame.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.SchedulePanel;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasFrameAWT;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.eib.DeviceProjectFactoryIface;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class ScheduleFrame extends Frame
{
	private static final long serialVersionUID = 1119169235334955259L;

	private static final Logger log = Logger.getLogger(ScheduleFrame.class);

	private static ScheduleFrame instance;

	private DeviceProjectFactoryIface project = null;
	/**
	 * MainFrame sets this before showing the frame; false makes closing return to the canvas
	 * frame.
	 */
	public boolean calledFromMainFrame = false;

	private SchedulePanel panel;

	/**
	 * Public, so a frame built directly is not recorded as the static instance. If reading the
	 * size throws RemoteException, the frame keeps its packed size.
	 */
	public ScheduleFrame(DeviceProjectFactoryIface devProject) {
		super("Scheduler Frame");
		project = devProject;
		setUndecorated(ObjectCanvasFrameAWT.UNDECORATED);
		initGUI();
		pack();
		if(project != null) {
			try {
				setSize(project.getWidth(), project.getHeight());
			} catch (RemoteException e1) {}
		}
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if(calledFromMainFrame)
				{
					// Only a DeviceProject is passed on; any other project type is handed over as
					// null.
					MainFrame.getInstance(project instanceof DeviceProject ? (DeviceProject) project : null).setVisible(true);
				}
				else
				{
					ObjectCanvasFrameAWT.getInstance(project instanceof DeviceProject ? (DeviceProject) project : null).setVisible(true);
				}
				ScheduleFrame.delInstance();
			}
		});
	}

	public void initGUI() {
		log.info("Init");
		setLayout(new BorderLayout());

		panel = new SchedulePanel(project);

		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Resizes to the project dimensions; a RemoteException is logged and the old size kept.
	 */
	public void setProject(DeviceProjectFactoryIface project) {
		this.project = project;
		//TODO TO be checked if it is possible to pack the panels
		//so, that the Dimension of the frame will equal those of the project
		if (project != null) {
			try {
				setSize(project.getWidth(), project.getHeight());
			} catch (RemoteException e) {
				log.error("unable to get the width and height!!!",e);
			}
		}
	}

	/**
	 * Needs the panel from initGUI. The current project and return page go to the panel, then the
	 * layout is invalidated and repainted.
	 */
	public void reset(int backToPage)
	{
		panel.projectActivated(project);
		panel.setBackToPage(backToPage);
		invalidate();
		repaint();
	}

	public static synchronized void delInstance() {
		if (instance != null) {
			instance.setVisible(false);
			instance.removeAll();
			instance.dispose();
			instance = null;
		}
	}

	/**
	 * A null project is rejected before anything else; any existing frame is disposed before the
	 * new one is built.
	 */
	public static synchronized ScheduleFrame newInstance(DeviceProjectFactoryIface project) {
		if (project == null) {
			log.fatal("new ScheduleFrame is requested, with DeviceProject=null!!!! this is BUG!!!");
			throw new NullPointerException("project == null");
		}
		delInstance();
		instance = new ScheduleFrame(project);
		return instance;
	}

	/**
	 * The argument is ignored when a frame exists, which is why MainFrame calls setProject
	 * afterwards.
	 */
	public static synchronized ScheduleFrame getInstance(DeviceProjectFactoryIface project) {
		if (instance == null) {
			return newInstance(project);
		}
		return instance;
	}
}
