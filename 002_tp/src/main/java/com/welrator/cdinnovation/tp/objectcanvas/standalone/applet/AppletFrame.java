package com.welrator.cdinnovation.tp.objectcanvas.standalone.applet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

/**
 * Plays the applet host for TPApplet, as no browser runs applets any more: an AppletStub that
 * gives the project folder URL as the parameter projectAbsoluteURL, then init and start in a frame.
 * Usage: AppletFrame &lt;URL of the project folder, ending with '/'&gt;
 */
@SuppressWarnings("removal")
public class AppletFrame
{
	public static void main(final String[] args) throws Exception
	{
		// args[0] is required and must parse as a URL; it serves as document base, code base and
		// parameter alike.
		final URL base = new URL(args[0]);
		final TPApplet applet = new TPApplet();
		applet.setStub(new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			// Only projectAbsoluteURL is answered; every other parameter is null.
			public String getParameter(String name) { return "projectAbsoluteURL".equals(name) ? args[0] : null; }
			// Applet code that asks for the context gets null.
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		Frame frame = new Frame("TP Applet");
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// stop before destroy, the applet lifecycle order, before the VM exits.
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		// Sized before init so init sees 800x600; init may resize, and the preferred size follows
		// that, so pack fits the frame to it.
		applet.setSize(800, 600);
		applet.init();
		applet.setPreferredSize(applet.getSize());
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		// start comes only after init and once the frame is visible.
		applet.start();
	}
}
