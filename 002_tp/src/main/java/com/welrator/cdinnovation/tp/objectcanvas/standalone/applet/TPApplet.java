package com.welrator.cdinnovation.tp.objectcanvas.standalone.applet;

import com.welrator.cdinnovation.tp.buttons.MacroButton;
import com.welrator.cdinnovation.tp.canvasobjects.BarHorizontalCanvasObject;
import com.welrator.cdinnovation.tp.canvasobjects.BarVerticalCanvasObject;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.MacroPanelSingleMacro;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.SchedulePanel;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasAWT;
import com.welrator.cdinnovation.tp.timer.TpTimer;
import com.welrator.embed.gui.NotifyDialog;
import com.welrator.embed.gui.SetupIface;
import com.welrator.embed.gui.SetupPanel;
import com.welrator.fontconfig.FcHttpLoader;
import com.welrator.fontconfig.FcManager;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JApplet;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Execute a project on an Object Canvas as an Applet to be inserted into an
 * web-page with a AppletContainer
 * 
 * 
 */
public class TPApplet extends JApplet {

	private static final Logger log = Logger.getLogger(TPApplet.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Index of currently shown canvas page
	 */
	protected int currentPageIndex = -1;
	/**
	 * Container panel for different GUI components
	 */
	protected ObjectCanvasAWT objectCanvas;
	/**
	 * Scheduler Screen
	 */
	protected SchedulePanel scheduler;
	/**
	 * Macro editor screen!
	 */
	protected MacroPanelSingleMacro macroEditor;
	/**
	 * Project object saved here!
	 */
	protected AppletProject project;
	/**
	 * Setup page
	 */
	protected SetupPanel setup;

	/**
	 * Calculated path to image based resources, based on codebase path or
	 * project absolute url.
	 */
	public static String ProjectBaseURL;
	/**
	 * static init - appender config
	 */
	static {
		// The console appender is only added when no appender exists yet, so a logging setup made
		// elsewhere is kept.
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			Logger.getRootLogger().addAppender(
					new ConsoleAppender(new PatternLayout("%-4r [%t] %-5p %c %x - %m%n")));
			Logger.getRootLogger().setLevel(Level.ERROR);
			// The level is ERROR, so this info line is filtered out by the level set just above.
			log.info("Logger is configured and started!");
		}
		/*
		 * init the global reference to project dir
		 */
		ProjectBaseURL = "";
	}

	@Override
	public void init() {
		/* standalone object canvas implementation static members initialization, please note we set up static ones!
		 */
		ObjectCanvasAWT.USE_INDEPENDENT_IMAGE = true;
		// These are static, so every canvas in the same JVM is affected, not just this applet.
		ObjectCanvasAWT.USE_VOLATILE_IMAGE = false;

		log.debug("tp-applet init() called!");

		// set the base project-path if configured
		if (getParameter("projectRelativeURL") != null && getParameter("projectRelativeURL").trim().length() > 0) {
			// A relative URL is appended to the codebase and takes precedence over an absolute
			// one. When neither is given, the base stays "".
			ProjectBaseURL = getCodeBase().toString() + getParameter("projectRelativeURL");
		} else if (getParameter("projectAbsoluteURL") != null && getParameter("projectAbsoluteURL").trim().length() > 0) {
			ProjectBaseURL = getParameter("projectAbsoluteURL");
		}

		/*
		 * Init HTTP based font manager to goto the root server
		 */
		try {
			FcManager manager = FcManager.getInstance();
			String fontsBaseUrl = this.getDocumentBase().getProtocol() + "://" + this.getDocumentBase().getHost();
			if (this.getDocumentBase().getPort() > 0)
				fontsBaseUrl += ":" + this.getDocumentBase().getPort();
			fontsBaseUrl += "/fonts";
			log.info("Try to initialize remote-http font manager with URL " + fontsBaseUrl);
			manager.load(new FcHttpLoader(fontsBaseUrl), null);
		} catch (Exception e) {
			// A font manager failure is only logged, and the applet goes on loading.
			log.error("Unable to initialize remote-http font manager! Error Message: " + e.getMessage(), e);
		}

		/* create applet project keeper object - single object for whole applet */
		project = new AppletProject();
		/*
		 * do actual project loading and initialization of all components necessary for project work!
		 */
		try {
			// A failed project load is logged, and the panels are still built, so later calls may
			// work on an incomplete project.
			project.loadProject(ProjectBaseURL);
		} catch (Throwable e) {
			log.error("Error starting " + e.getMessage(), e);
		}

		// set the container layout to null, so all elements can be
		// absolute-positioned!
		this.setLayout(null);

		// The size is read before gotoPage(0) resizes the applet to the project size, so the
		// panels get the applet's original size.
		final Dimension size = this.getSize();
		final Rectangle bounds = new Rectangle(0, 0, size.width, size.height);

		// create a canvas and add it to the panel
		objectCanvas = new ObjectCanvasAWT();
		objectCanvas.setSize(size);
		objectCanvas.setUITool(new AppletUITool(objectCanvas, this));

		// initialize the scheduler
		scheduler = new SchedulePanel(this);
		scheduler.setSize(size);
		// Panels are created before gotoPage(0), which hides the scheduler and setup and needs
		// them to be non-null.
		scheduler.projectActivated(project.getDeviceProjectFactory());
		scheduler.setVisible(false);

		// initialize the macro editor panel
		macroEditor = new MacroPanelSingleMacro(this);
		macroEditor.setSize(size);
		macroEditor.setVisible(false);

		// initialize the setup panel
		setup = new SetupPanel(project.getSetupIface());
		setup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e == null)
					return;

				// A null event is ignored, so onSetupAction never receives a null command from
				// here.
				onSetupAction(e.getActionCommand());
			}
		});
		setup.setSize(size);
		setup.setVisible(false);

		// add a page to the object canvas
		gotoPage(0);

		// add the object canvas to the panel
		this.add(objectCanvas);
		this.add(scheduler);
		this.add(macroEditor);
		this.add(setup);

		// set the correct bounds for all components (needed?)
		objectCanvas.setBounds(bounds);
		scheduler.setBounds(bounds);
		macroEditor.setBounds(bounds);
		setup.setBounds(bounds);

	}

	@Override
	public void start() {
		log.debug("tp-applet start() called!");

		/*
		 * after start execution make sure all controls and components placed
		 * into correct place
		 */
		final Dimension size = this.getSize();
		final Rectangle bounds = new Rectangle(0, 0, size.width, size.height);
		objectCanvas.setBounds(bounds);
		scheduler.setBounds(bounds);
		macroEditor.setBounds(bounds);
		setup.setBounds(bounds);
	}

	/**
	 * stop the device-project and clean up all used resources (except static resources like Fonts, Configuration)
	 */
	@Override
	public void destroy() {
		log.debug("tp-applet destroy() called!");

		/*
		 * shut down the timer before releasing the project
		 */
		TpTimer.shutdownTimer();

		try {
			if (project != null) {
				/*
				 * make sure canvas objects know - they will clean up all state and resources
				 */
				LinkedList objects = objectCanvas.getObjects();
				// Only BasicRectangleCanvasObject entries get onHide before the project is closed.
				// Any failure is only logged at debug level.
				for (int i = 0; i < objects.size(); i++) {
					Object o = objects.get(i);
					if (o instanceof BasicRectangleCanvasObject) {
						((BasicRectangleCanvasObject) o).onHide();
					}
				}
				/*
				 * release all the resources obtained by applet project
				 */
				project.closeProject();
			}
		} catch (Throwable e) {
			log.debug("Error stopping ", e);
		}
	}

	/**
	 * Do the action for setup panel button push
	 * 
	 * @param cmd
	 *            - command string (button caption)
	 */
	private void onSetupAction(String cmd) {
		if (cmd == null)
			return;

		SetupIface setupIface = project.getSetupIface();
		if (setupIface == null)
			return;

		log.debug("Setup Action Performed:" + cmd);
		// Commands are matched ignoring case. Unknown commands do nothing.
		if ("Recalibrate".equalsIgnoreCase(cmd)) {
			int res = NotifyDialog.showDialog(1, "Please Confirm",
					"Recalibrate Touch-Screen on Next Restart?",
					12);
			// The dialog result is compared with 4. The recalibrate request is only sent in that
			// case.
			if (res == 4) {
				try {
					setupIface.ctrlRecalibrate(null);
				} catch (RemoteException r) {
					// TODO show alert
					log.error(r);
				}
			}
		} else if ("Restart".equalsIgnoreCase(cmd)) {
			int res = NotifyDialog.showDialog(2, "Please Confirm", "Restart Device Now?",
					12);
			if (res == 4) {
				try {
					setupIface.ctrlReboot(10);
					setupIface.stopGracefully();

				} catch (RemoteException r) {
					// TODO show alert
					log.error(r);
				}
				if (log.isDebugEnabled())
					log.debug("App-Stop: Exit JVM.");
				// The JVM exits even if the reboot or stop call failed with a RemoteException.
				System.exit(0);
			}
		} else if ("PowerOff".equalsIgnoreCase(cmd)) {
			int res = NotifyDialog.showDialog(2, "Please Confirm", "Power-Off Device Now?",
					12);
			if (res == 4) {
				try {
					setupIface.ctrlPoweroff(10);
					setupIface.stopGracefully();

				} catch (RemoteException r) {
					// TODO show alert
					log.error(r);
				}

				if (log.isDebugEnabled())
					log.debug("App-Stop: Exit JVM.");
				System.exit(0);
			}
		} else if ("MacroEditor".equalsIgnoreCase(cmd)) {
			/*
			 * MacroEditor command is ignored here
			 */
		} else if ("Scheduler".equalsIgnoreCase(cmd)) {
			setup.setVisible(false);
			// remember the page from
			int tmp = this.currentPageIndex;
			// The index is cleared so the scheduler's back page becomes -1, and is then restored
			// so the canvas page stays current.
			this.currentPageIndex = -1;
			gotoPage("Scheduler page");
			this.currentPageIndex = tmp;
		} else if ("Run".equalsIgnoreCase(cmd)) {
			setup.setVisible(false);
			// jump to the page from we came from
			if (setup.getFromPageIndex() >= 0) {
				// A negative from-page index falls back to page 0.
				gotoPage(setup.getFromPageIndex());
			} else
				gotoPage(0);
		}
	}

	/**
	 * Change the current canvas page.
	 * 
	 * @param index
	 *            The page-index to jump to.
	 */
	public void gotoPage(int index) {
		if (log.isDebugEnabled())
			log.debug("gotoPage( index=" + index + " ) is called");

		// Any negative index opens the setup panel.
		if (index < 0) {
			// goto the setup-panel
			gotoPage("Setup page");
			return;
		}

		// Indexes from the page count on are rejected.
		if (index >= project.getPagesCount())
			return;

		// already on this page ... nothing todo
		if (index == currentPageIndex) {
			// Asking for the page already shown only makes it visible again. The canvas is not
			// reloaded.
			this.objectCanvas.setVisible(true);
			this.setVisible(true);
			return;
		}

		// The index is stored before loading, so a reload failure still leaves it marked current.
		currentPageIndex = index;

		log.debug("Reload Canvas with page=" + index);
		/* Make jframe and canvas not dirty-repainted in this case ! */
		this.setIgnoreRepaint(true);
		// Repaint is held off while the canvas is refilled and resized, and enabled again
		// afterwards.
		this.objectCanvas.setIgnoreRepaint(true);

		/* Serialize canvas from imported file */
		/* TODO: Modify next call in order to pass valid factory for ui factory impl. */
		this.objectCanvas.setFileName(this.project.getPageName(index));
		this.objectCanvas.setSerializable(this.project.getPage(index), this.project.getUIFactory(), null, this);

		/*
		 * change-points on all Objects should not be visible except temporary
		 * show on move/resize
		 */
		showOnlyTempControlPoint();

		/* adjust applet and frame size due to defined by project data */
		if (this.project != null)
			this.setSize(this.project.getWidth(), this.project.getHeight());

		// re-enable repainting
		this.setIgnoreRepaint(false);
		// Both repaint flags are cleared again here, matching the pair set above.
		this.objectCanvas.setIgnoreRepaint(false);

		// Scheduler screen off
		if (this.scheduler.isVisible())
			this.scheduler.setVisible(false);

		// Setup off
		if (this.setup.isVisible())
			this.setup.setVisible(false);

		// get the canvas visible
		this.objectCanvas.setVisible(true);

	}

	/**
	 * Change the current canvas page.
	 * 
	 * @param page
	 *            The name of the page to jump to. The special names
	 *            "Scheduler page" and "Setup page" show the scheduler and the
	 *            setup screen.
	 */
	public void gotoPage(String page) {
		if (log.isDebugEnabled())
			log.debug("gotoPage( page='" + page + "' ) is called");

		// A project page with the same name takes precedence over the special names below.
		int index = this.project.getPageIndex(page);
		if (index >= 0) {
			gotoPage(index);
			return;
		}

		// Check for special pages by name
		if ("Scheduler page".equalsIgnoreCase(page)) {
			log.debug("Switching to scheduler!");
			// Canvas off
			this.objectCanvas.setVisible(false);

			// Setup off
			this.setup.setVisible(false);

			// create and show the scheduler screen
			this.scheduler.projectActivated(this.project.getDeviceProjectFactory());
			// The back page is the index from before the switch. It is then invalidated so a later
			// gotoPage of that index reloads it.
			this.scheduler.setBackToPage(this.currentPageIndex);
			this.scheduler.setVisible(true);

			// invalidate the current page information
			this.currentPageIndex = -1;
		}

		if ("Setup page".equalsIgnoreCase(page)) {
			log.debug("Switching to setup!");

			// Canvas off
			this.objectCanvas.setVisible(false);

			// Schedule off
			this.scheduler.setVisible(false);

			// show the setup
			setup.setVisible(true);
			this.setup.setPreferredSize(new Dimension(800, 600));
			// The from-page index is read before currentPageIndex is set to -1.
			setup.setFromPageIndex(this.getCurrentPageIndex());
			log.debug("Now Setup page must be visible!");

			// invalidate the current page information
			this.currentPageIndex = -1;
		}

	}

	public void gotoMacroEditorPage(MacroButton macro) {
		log.debug("Goto Macro Editor Page");

		// Canvas off
		this.objectCanvas.setVisible(false);

		this.macroEditor.startEditMacro(this.project.getDeviceProjectFactory(), macro, this.currentPageIndex);
		this.macroEditor.setVisible(true);
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	/**
	 * @return Object Canvas that shown on current page of project running as
	 *         applet
	 */
	public ObjectCanvasAWT getCurrentPage() {
		return objectCanvas;
	}

	/**
	 * Hides the change points of all TP objects on the canvas; only the handle
	 * control points of bar objects stay visible.
	 */
	public void showOnlyTempControlPoint() {
		LinkedList list = this.objectCanvas.getObjects();
		for (int i = 0; i < list.size(); i++) {
			CanvasElement ce = (CanvasElement) list.get(i);
			/*
			 * control points are changed only for TP made objects
			 */
			if (ce instanceof BasicRectangleCanvasObject) {
				((BasicRectangleCanvasObject) ce).showChangepoints(false);
				if (ce instanceof BarVerticalCanvasObject) {
					((BarVerticalCanvasObject) ce).getHandleCtrlPoint().setVisible(true);
				} else if (ce instanceof BarHorizontalCanvasObject) {
					((BarHorizontalCanvasObject) ce).getHandleCtrlPoint().setVisible(true);
				}
			}
		}
	}

	/** Returns an ImageIcon, or null if the path was invalid. */
	static public ImageIcon createAppletImageIcon(String relativePath, String description) {

		try {
			// load the file from ProjectBase (if defined)
			String urlString = ProjectBaseURL + relativePath;
			// The path is appended to ProjectBaseURL and encoded before parsing. Any failure
			// returns null.
			URL url = new URL(AppletProject.urlEncode(urlString));

			BufferedImage image = ImageIO.read(url);

			return new ImageIcon(image);
		} catch (Exception e) {
			log.error("Unable to create buffered input stream for loading and image file:" + relativePath);
			return null;
		}
	}

}
