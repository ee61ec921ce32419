/*
 * Builds the AWT setup window around a SetupPanel and carries out the commands it sends: restart
 * or power-off after confirmation, switching to the macro editor, scheduler or run view, and
 * editing the password or location. One static frame is tracked, and the switch actions show the
 * target frame before disposing this one. main gets a project from startGracefully, which also
 * opens the shell server, then shows the frame. stopGracefully flushes storage, hides the window,
 * then stops and closes the project of this frame or of the canvas frame; the restart and
 * power-off actions and the app-stop shell command all use it.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasFrameAWT;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.SetLatitudeLongitudeDialog;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.SetPasswordDialog;
import com.welrator.cdinnovation.tp.timer.TpTimer;
import com.welrator.console.Command;
import com.welrator.console.Shell;
import com.welrator.console.SocketShellServer;
import com.welrator.eibbus.EibAddr;
import com.welrator.embed.gui.NotifyDialog;
import com.welrator.embed.gui.Setup;
import com.welrator.embed.gui.SetupPanel;
import com.welrator.splash.Splash;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class MainFrame extends Frame implements ActionListener
{
	private static final Logger log = Logger.getLogger(MainFrame.class);
	
	static {
		if(!Logger.getRootLogger().getAllAppenders().hasMoreElements()){
			Logger.getRootLogger().addAppender(
					new ConsoleAppender(new PatternLayout("%-4r [%t] %-5p %c %x - %m%n")));
			Logger.getRootLogger().setLevel(Level.DEBUG);
		}
	}
	
	private static final long serialVersionUID = 7550264331480624717L;

	/**
	 * This is the single frame used by newInstance, getInstance and delInstance; main assigns it
	 * directly.
	 */
	protected static MainFrame instance;

	protected SetupPanel setupPanel = null;

	protected DeviceProject project = new DeviceProject();
	
	/**
	 * This is the page index handed to the canvas frame's reset when "Run" is chosen; it defaults
	 * to 0.
	 */
	protected int backToPage = 0;
	
	/**
	 * Both are created lazily by startShellServer and shared by all frames; shellServer stays null
	 * while no server is bound.
	 */
	protected static Command appStopCmd = null;
	protected static SocketShellServer shellServer = null; 
	
	/**
	 * Hides, empties and disposes the current frame, then clears the reference; when no frame
	 * exists nothing happens, so repeated calls do no harm.
	 */
	public static synchronized void delInstance() {
		if (instance != null) {
			instance.setVisible(false);
			instance.removeAll();
			instance.dispose();
			instance = null;
		}
	}

	/**
	 * A null project is logged and rethrown; otherwise any earlier frame is disposed first, then a
	 * new one gets the project and is sized from its width and height.
	 */
	public static synchronized MainFrame newInstance(DeviceProject project) {
		if(project == null) {
			try {
				// The exception is thrown inside try so that the fatal log entry carries the stack
				// of this call.
				throw new NullPointerException("project == null");
			}catch(NullPointerException e) {
				log.fatal("new MacroFrame is requested, with DeviceProject=null!!!! this is BUG!!!",e);
				throw e;				
			}
		}
		delInstance();
		instance = new MainFrame();
		instance.setProject(project);
		instance.setSize(project.getWidth(), project.getHeight());
		return instance; 
	}

	/**
	 * The argument is used only when no frame exists; an existing frame keeps its own project.
	 */
	public static synchronized MainFrame getInstance(DeviceProject project) {
		if (instance == null) {
			return newInstance(project);
		}
		return instance;
	}
	
	private MainFrame()
	{
		super("Maestro Setup");

		// initGUI runs before pack so that pack sizes the frame around the setup panel.
		setUndecorated(ObjectCanvasFrameAWT.UNDECORATED);
		setBackground(Color.WHITE);

		initGUI();

		pack();

		// On close the timer is shut down and the current project is stopped and closed (failures
		// are logged at debug only); then the canvas, macro and schedule singletons and this frame
		// are disposed.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				TpTimer.shutdownTimer();
				try{
					log.debug("Stopping project "+project+" name "+project.getEibProjectName());
					project.stop();
					project.closeProject();
				}catch(Throwable t) {
					log.debug("Error stopping ",t);
				}
				ObjectCanvasFrameAWT.delInstance();
				MacroFrame.delInstance();
				ScheduleFrame.delInstance();
				setVisible(false);
				dispose();
			}
		});
	}

	public void initGUI()
	{
		log.info("Init");

		setupPanel = new SetupPanel(Setup.getInstance());
		setupPanel.addActionListener(this);
		
		add(setupPanel);
	}

	public DeviceProject getProject() {
		return project;
	}

	/**
	 * A non-null project is also made Setup's current EIB project, and the panel fields are
	 * reloaded from it; a null project is only stored.
	 */
	public void setProject(DeviceProject project) {
		this.project = project;
		if(project != null) {
			Setup.setCurrentProject(project.getEibProject());
			if(setupPanel != null)
				setupPanel.refreshFields(true);
		}		
	}

	public int getBackToPage() {
		return backToPage;
	}

	public void setBackToPage(int backToPage) {
		this.backToPage = backToPage;
	}

	/**
	 * Commands are matched case-insensitively and a null command is ignored; each confirmed action
	 * goes ahead only when the dialog returns 4.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if(cmd == null)
			return;
		
		log.debug("Action Performed:" + cmd);

		if("Recalibrate".equalsIgnoreCase(cmd)) {
			int res = NotifyDialog.showDialog(this, 
					1, 
					"Please Confirm",
					"Recalibrate Touch-Screen on Next Restart?",
					12);		
			if(res == 4) {
				Setup.lctrlRecalibrate(null);
			}
				
		}else if("Restart".equalsIgnoreCase(cmd))
		{
			int res = NotifyDialog.showDialog(this, 
											2, 
											"Please Confirm", 
											"Restart Device Now?", 
											12);		
			if(res == 4) {
				//TODO output some Restart notification
				Setup.lctrlReboot(10);
				
				stopGracefully();
				
				if(log.isDebugEnabled()) log.debug("App-Stop: Exit JVM.");
				System.exit(0);
			}
		}
		else if("PowerOff".equalsIgnoreCase(cmd))
		{
			int res = NotifyDialog.showDialog(this, 
											2, 
											"Please Confirm", 
											"Power-Off Device Now?", 
											12);		
			if(res == 4) {
				//TODO output some Power-Off notification
				Setup.lctrlPoweroff(10);
				
				stopGracefully();
				
				if(log.isDebugEnabled()) log.debug("App-Stop: Exit JVM.");
				System.exit(0);
			}
			
		}else if("MacroEditor".equalsIgnoreCase(cmd))
		{
			// The macro editor always gets a new frame, while the scheduler reuses an existing
			// one; calledFromMainFrame makes closing it return here, and setProject replaces
			// whatever project it held.
			MacroFrame instance = MacroFrame.newInstance(project);
			instance.reset(null, 0);
			instance.setVisible(true);
			delInstance();
				
		}else  if("Scheduler".equalsIgnoreCase(cmd))
		{
			ScheduleFrame instance = ScheduleFrame.getInstance(project);
			instance.calledFromMainFrame = true;
			instance.setProject(project);
			instance.reset(0);
			instance.setVisible(true);
			delInstance();
				
		}else if("Run".equalsIgnoreCase(cmd))
		{
			ObjectCanvasFrameAWT ocf = ObjectCanvasFrameAWT.getInstance(project);
			ocf.reset(backToPage);
			ocf.setVisible(true);
			delInstance();
		}else if("SetPassword".equalsIgnoreCase(cmd) || "SetLatitudeLongitude".equalsIgnoreCase(cmd)) {
			try {
				if("SetPassword".equalsIgnoreCase(cmd)) {
					SetPasswordDialog d = new SetPasswordDialog("Set Password", project.getCurrentPassword(), this);
					if(d.okPressed()) project.setCurrentPassword(d.getNewPassord());
				}else {
					// Coordinates are stored as signed doubles and the dialog shows them as
					// direction plus magnitude. For example, a stored longitude of -8.5 opens as
					// WEST 8.5, and WEST 8.5 with OK saves -8.5 again; the defaults are 23.3 and
					// 42.7.
					double lo = Setup.getInstance().getDouble("LOCALE_LONGTITUDE", 23.3), la = Setup.getInstance().getDouble("LOCALE_LATITUDE", 42.7);
					SetLatitudeLongitudeDialog d = new SetLatitudeLongitudeDialog(this, "Set Location", null,
							lo < 0 ? SetLatitudeLongitudeDialog.LONGITUDE_WEST : SetLatitudeLongitudeDialog.LONGITUDE_EAST, Math.abs(lo),
							la < 0 ? SetLatitudeLongitudeDialog.LATITUDE_SOUTH : SetLatitudeLongitudeDialog.LATITUDE_NORTH, Math.abs(la));
					if(d.okPressed()) {
						Setup.getInstance().setDouble("LOCALE_LONGTITUDE", (SetLatitudeLongitudeDialog.LONGITUDE_WEST.equals(d.getSelectedLongitudeDirection()) ? -1 : 1) * d.getSelectedLongitude());
						Setup.getInstance().setDouble("LOCALE_LATITUDE", (SetLatitudeLongitudeDialog.LATITUDE_SOUTH.equals(d.getSelectedLatitudeDirection()) ? -1 : 1) * d.getSelectedLatitude());
					}
				}
			}catch(Exception ex) {
				// Failures in either dialog are logged here and not rethrown.
				log.error("Setup action " + cmd + " failed: " + ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Does nothing while a server exists. The socket reuses its address and binds SHELL_PORT, 7000
	 * by default; on a bind failure shellServer stays null, so a later call tries again.
	 */
	public static synchronized void startShellServer() {
		if(shellServer != null) return;
		
		if(appStopCmd == null) appStopCmd = new AppStopCommand();
		
		try {
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(Setup.getInteger(Setup.getConfigData(), "SHELL_PORT", 7000)));
			shellServer = new SocketShellServer(ss);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The reference is cleared even when shutdown throws, so the next startShellServer builds a
	 * new server.
	 */
	public static synchronized void stopShellServer() {
		if(shellServer == null) return;
		
		try{
			shellServer.shutdown();
		}catch(Throwable th) {
			th.printStackTrace();
		}
		shellServer = null;
	}
	
	/**
	 * The shell server and time zone are set up before loading. Load errors are only logged, so
	 * the returned project is never null even if loading failed. The EIB local address (default
	 * 0.0.127) and the EIBnet server flag (default false) are applied after loading.
	 */
	public static DeviceProject startGracefully(String projectFileName) {
		startShellServer();
		Setup.setDefaultTimeZone(Setup.getConfigData());
		
		DeviceProject project = new DeviceProject();
		try {
			Splash.progress("Loading project ...");
			project.loadProject(projectFileName,
					Setup.getString(Setup.getConfigData(), "PSTORAGE", DeviceProject.PERSISTENT_STORAGE_PREFIX)
					);
		}catch(Throwable t) {
			log.debug("Error starting ",t);
		}
		// The splash is closed whether or not loading succeeded.
		Splash.disposeSplash();
		
		Setup.setCurrentProject(project.getEibProject());		
		project.setEibLocalAddress(EibAddr.parseEibAddr(Setup.getString(Setup.getConfigData(), "EIB_ADDRESS", "0.0.127")));
		project.setEibNetServerEnabled(Setup.getBoolean(Setup.getCurrentConfigData(), "EIBNET_SERVER", false));
		
		return project;
	}
	
	/**
	 * Uses this frame's project, or the canvas frame's if there is none. Each step has its own
	 * try, so a failure still lets the later steps run, in this order: flush storage, hide, stop,
	 * close, delete the frame.
	 */
	public static void stopGracefully() {
		
		MainFrame instance = MainFrame.instance;
		DeviceProject prj = instance == null ? null : instance.project;
		if(prj == null) {
			ObjectCanvasFrameAWT instance2 = ObjectCanvasFrameAWT.getInstance();
			prj = instance2 == null ? null : instance2.getProject();
		}
		
		if(prj != null) {
			try {
				if(log.isDebugEnabled()) log.debug("App-Stop: Flush persistent storage.");
				prj.storageFlush(0L);
			}catch(Throwable th) {
				log.fatal("App-Stop: Exception: "+th.getMessage(), th);
			}
		}
		
		try {
			if(log.isDebugEnabled()) log.debug("App-Stop: Hide main window.");
			if(instance != null) {
				instance.setVisible(false);
			}
		}catch(Throwable th) {
			log.fatal("App-Stop: Exception: "+th.getMessage(), th);
		}
		
		if(prj != null) {
			try {
				if(log.isDebugEnabled()) log.debug("App-Stop: Stop device project.");
				prj.stop();
			}catch(Throwable th) {
				log.fatal("App-Stop: Exception: "+th.getMessage(), th);
			}
			try {
				if(log.isDebugEnabled()) log.debug("App-Stop: Close device project.");
				prj.closeProject();
			}catch(Throwable th) {
				log.fatal("App-Stop: Exception: "+th.getMessage(), th);
			}
		}
		
		try {
			if(log.isDebugEnabled()) log.debug("App-Stop: Delete instance.");
			if(instance != null) {
				delInstance();
			}
		}catch(Throwable th) {
			log.fatal("App-Stop: Exception: "+th.getMessage(), th);
		}
	}
	
	/**
	 * Shell command "app-stop": stops the application, shuts the shell server down and exits with
	 * code 0, so the return is never reached.
	 */
	private static class AppStopCommand extends Command
	{
		AppStopCommand(){
			super("app-stop", null, "Gracefully Stop Application!", null);
		}

		@Override
		public int execute(Shell shell, Object[] object) {
			
			stopGracefully();
			stopShellServer();
			
			if(log.isDebugEnabled()) log.debug("App-Stop: Exit JVM.");
			System.exit(0);
			return 0;
		}
		
	}// end of class AppStopCommand
	
	/**
	 * Exactly one argument is expected. With none the JVM exits with -1; with several, a warning
	 * is printed and the first is used. The frame is set directly rather than through newInstance,
	 * so it keeps its packed size instead of the project size.
	 */
	public static void main(String args[])
	{
		if(args.length != 1)
		{
			System.err.println("Please start the viewer with one parameters the path to the zipped project");
			if(args.length == 0) System.exit(-1);
		}

		DeviceProject project = startGracefully(args[0]);

		if (project == null)
		{
			System.err.println("Cannot load the Project! arg[0]='"+args[0]+"'!");
			System.exit(-1);
		}
		
		instance = new MainFrame();
		instance.setProject(project);
		instance.setVisible(true);
	}

}
