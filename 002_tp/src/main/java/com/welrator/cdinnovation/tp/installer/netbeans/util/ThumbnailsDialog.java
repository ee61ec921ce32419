/*
 * Shows a modal AWT dialog for picking a PNG or JPEG image by browsing folders on the left and
 * thumbnails on the right. The folder list is a view over curDirSubdirs, which initCurDirSubdirs
 * rebuilds from curDir; a double-click changes curDir, then rebuilds the list and the thumbnail
 * grid in that order. The constructor builds the UI and then blocks in setVisible(true) until
 * Enter, Cancel or the window close button hides the dialog. Each of these three exits saves the
 * window size and divider position to user Preferences, which the next dialog reads back. Callers
 * then check okPressed or cancelPressed and read the chosen file from the thumbnail components.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.ThumbnailGridLayout;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Utilities;

public class ThumbnailsDialog extends Dialog {

	private static final long serialVersionUID = 3412783307208247132L;
	
	protected static final String TITLE	= "Image Chooser";
	protected static final String jpeg	= "jpeg";
    protected static final String jpg	= "jpg";
    protected static final String gif	= "gif";
    protected static final String png	= "png";
    protected static final Font BUTTONS_FONT = new Font("Arial", Font.PLAIN, 12);
    
    /**
     * Loaded once per class and shared by every folder row that DirCellRenderer draws.
     */
    protected static final Image DIR_ICON = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/explorer.png");

	/**
	 * Folder whose images are shown; null means the file-system roots view, titled "ROOT".
	 */
	protected File curDir = null;
	/**
	 * Folder rows in list order; when curDir is non-null, index 0 holds its parent, which is null
	 * at a root.
	 */
	protected ArrayList curDirSubdirs = new ArrayList();
	
    protected JPanel thumbnailsPanel;
    
    protected JSplitPane splitPane;
    protected JScrollPane thumbnailsPanelScrollPane;
    protected JScrollPane dirsListScrollPane;
    
    private boolean cancelPressed;
    private boolean okPressed;
    
    /**
     * Static, so the "Show Filenames" choice carries over to later dialogs in the same JVM.
     */
    private static boolean drawFielename = false;
    
    /**
     * Read each time a thumbnail is created, so a change takes effect on the next folder load.
     */
    public int THUMBNAIL_IMAGE_HEIGHT_WIDTH = 100;

    private String DIALOG_LAST_WIDTH_KEY = "thumbnails_dialog_width"; 
    private String DIALOG_LAST_HEIGHT_KEY = "thumbnails_dialog_height"; 
    private String DIALOG_LAST_DIVISION_LOCATION_KEY = "thumbnails_dialog_division_location"; 

    /**
     * Returns the lower-cased text after the last dot, or null when there is none.
     */
    private static String getExtension(File f) {

        String ext = null;
        
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // The bounds reject a leading dot (".png" gives null) and a trailing dot ("a." gives
        // null); "photo.JPG" has its dot at 5 and yields "jpg".
        if (i > 0 &&  i < s.length() - 1)
            ext = s.substring(i+1).toLowerCase();        
        
        return ext;
    }
        

	public ThumbnailsDialog(final String title, String dirPath, Frame parent) {
		super(parent, title, true);
		
		curDir = new File(dirPath);
		// Must run before initUI, because the list model reads curDirSubdirs as soon as the JList
		// is built.
		initCurDirSubdirs();
		
		initUI();

		// Needs thumbnailsPanel, which initUI creates.
		initThumbnailsView();
		
		pack();

		// Sizes are stored as decimal strings; a malformed stored value makes Integer.parseInt
		// throw here. Defaults are 600 by 400.
		String widthString = Preferences.userNodeForPackage(ThumbnailsDialog.class).get(this.DIALOG_LAST_WIDTH_KEY, "600");
		String heightString = Preferences.userNodeForPackage(ThumbnailsDialog.class).get(this.DIALOG_LAST_HEIGHT_KEY, "400");

		// Overrides the packed size with the remembered one.
		setSize(Integer.parseInt(widthString), Integer.parseInt(heightString));
		
		addWindowListener(new WindowAdapter() {
	         public void windowClosing(WindowEvent e) {
	        	 Preferences.userNodeForPackage(ThumbnailsDialog.class).put(ThumbnailsDialog.this.DIALOG_LAST_WIDTH_KEY, Integer.toString(ThumbnailsDialog.this.getWidth()));
	        	 Preferences.userNodeForPackage(ThumbnailsDialog.class).put(ThumbnailsDialog.this.DIALOG_LAST_HEIGHT_KEY, Integer.toString(ThumbnailsDialog.this.getHeight()));
	        	 Preferences.userNodeForPackage(ThumbnailsDialog.class).put(ThumbnailsDialog.this.DIALOG_LAST_DIVISION_LOCATION_KEY, Integer.toString(ThumbnailsDialog.this.splitPane.getDividerLocation()));
	        	 
	        	 // Closing the window counts as a cancel, so okPressed stays false.
	        	 ThumbnailsDialog.this.cancelPressed = true;
	        	 ThumbnailsDialog.this.setVisible(false);
	        	 ThumbnailsDialog.this.dispose();	
	         }
		});
		
		// The dialog is modal, so this call blocks until it is hidden, and the constructor returns
		// only after the user has finished.
		setVisible(true);
	}
	
	
	private void initCurDirSubdirs() {
		
		curDirSubdirs.clear();
		
		File[] subDirs = null;
		if(curDir != null) {
			// listFiles returns null for an unreadable folder; only the parent entry is then
			// listed.
			subDirs = curDir.listFiles();
			// Index 0 always gets the parent, even when it is null at a root; DirListModel shows
			// it as "..".
			curDirSubdirs.add(curDir.getParentFile());
			
		} else {
			// No parent entry here, so every row in the roots view is a real directory.
			subDirs = File.listRoots();
		}

		if(subDirs != null) { 
			for(int i=0; i<subDirs.length; i++) if(subDirs[i].isDirectory()) curDirSubdirs.add(subDirs[i]);
		}
	}


	private void initUI() {

		setLayout(new BorderLayout());
		
		DirListModel dirsListModel = new DirListModel();
		final JList dirsList = new JList(dirsListModel);
		dirsList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				
				// Only double-clicks navigate; a single click just selects the row.
				if(e.getClickCount() > 1) {
					int index = dirsList.locationToIndex(e.getPoint());
						
					if(index > -1) {
						// A null entry is the ".." row of a root folder, which leads to the roots
						// view.
						if(ThumbnailsDialog.this.curDirSubdirs.get(index) != null) {
							ThumbnailsDialog.this.curDir = (File)ThumbnailsDialog.this.curDirSubdirs.get(index);
							setTitle(ThumbnailsDialog.this.curDir.getPath());
							
						} else {
							ThumbnailsDialog.this.curDir = null;
							setTitle("ROOT");
						}
						
						Cursor oldCursor = ThumbnailsDialog.this.getCursor();
						// The wait cursor stays up while the folder listing and thumbnail loading
						// below run on the event thread.
						setCursor(new Cursor(Cursor.WAIT_CURSOR));
						
						ThumbnailsDialog.this.initCurDirSubdirs();
						
						// Must follow initCurDirSubdirs so that the JList re-reads the rebuilt
						// rows.
						dirsListModel.fireContentChanged();
						ThumbnailsDialog.this.initThumbnailsView();

						dirsListScrollPane.validate();
						thumbnailsPanelScrollPane.validate();
						
						setCursor(oldCursor);
					}
				}	
			}
		});
		

		dirsList.setCellRenderer(new DirCellRenderer());
		
        dirsListScrollPane = new JScrollPane(dirsList);
        
        thumbnailsPanel = new JPanel(new ThumbnailGridLayout());
		thumbnailsPanelScrollPane = new JScrollPane(thumbnailsPanel);

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, dirsListScrollPane, thumbnailsPanelScrollPane);
		splitPane.setOneTouchExpandable(true);
		
		// Divider position defaults to 100 pixels; like the size, it is parsed with no fallback.
		String dividerLocationString = Preferences.userNodeForPackage(ThumbnailsDialog.class).get(this.DIALOG_LAST_DIVISION_LOCATION_KEY, "100");
		splitPane.setDividerLocation(Integer.parseInt(dividerLocationString));
		
		// Both sides keep at least 100 by 50 so the divider can't hide either pane completely.
		Dimension minimumSize = new Dimension(100, 50);
		dirsListScrollPane.setMinimumSize(minimumSize);
		thumbnailsPanelScrollPane.setMinimumSize(minimumSize);
		
		add(splitPane, BorderLayout.CENTER);
		
		Panel dialogButtonsPanel = new Panel();
		dialogButtonsPanel.setLayout(new BorderLayout());

		Button enter = new Button("Enter");
		enter.setFont(new Font("Arial", Font.PLAIN, 16));
		
		// Enter saves the same three layout keys as Cancel and the close button, but sets
		// okPressed instead.
		enter.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e)  {
            	  Preferences.userNodeForPackage(ThumbnailsDialog.class).put(ThumbnailsDialog.this.DIALOG_LAST_WIDTH_KEY, Integer.toString(ThumbnailsDialog.this.getWidth()));
            	  Preferences.userNodeForPackage(ThumbnailsDialog.class).put(ThumbnailsDialog.this.DIALOG_LAST_HEIGHT_KEY, Integer.toString(ThumbnailsDialog.this.getHeight()));
            	  Preferences.userNodeForPackage(ThumbnailsDialog.class).put(ThumbnailsDialog.this.DIALOG_LAST_DIVISION_LOCATION_KEY, Integer.toString(ThumbnailsDialog.this.splitPane.getDividerLocation()));

            	  ThumbnailsDialog.this.okPressed = true;
            	  ThumbnailsDialog.this.setVisible(false);
            	  ThumbnailsDialog.this.dispose();	
              }                    
		});
		
		Button cancel = new Button("Cancel");
		cancel.setFont(new Font("Arial", Font.PLAIN, 16));

		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)  {
				Preferences.userNodeForPackage(ThumbnailsDialog.class).put(ThumbnailsDialog.this.DIALOG_LAST_WIDTH_KEY, Integer.toString(ThumbnailsDialog.this.getWidth()));
				Preferences.userNodeForPackage(ThumbnailsDialog.class).put(ThumbnailsDialog.this.DIALOG_LAST_HEIGHT_KEY, Integer.toString(ThumbnailsDialog.this.getHeight()));
				Preferences.userNodeForPackage(ThumbnailsDialog.class).put(ThumbnailsDialog.this.DIALOG_LAST_DIVISION_LOCATION_KEY, Integer.toString(ThumbnailsDialog.this.splitPane.getDividerLocation()));
				  
				ThumbnailsDialog.this.cancelPressed = true;
				ThumbnailsDialog.this.setVisible(false);
				ThumbnailsDialog.this.dispose();	
			}                    
		});

		final Checkbox checkDrawFilenames = new Checkbox("Show Filenames");
		if(ThumbnailsDialog.drawFielename)
			checkDrawFilenames.setState(true);
		
		checkDrawFilenames.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED) {
					
					ThumbnailsDialog.drawFielename = e.getStateChange() == ItemEvent.SELECTED;
					
					Component[] thumbnailComponents = thumbnailsPanel.getComponents();
					
					for(int i=0; i<thumbnailComponents.length; i++) {
						// The cast holds because initThumbnailsView adds only ImageThumbnail
						// components to this panel.
						ImageThumbnail next = ((ImageThumbnail)thumbnailComponents[i]);
						next.setDrawFielename(ThumbnailsDialog.drawFielename);
					}
					
					thumbnailsPanel.invalidate();
					thumbnailsPanel.repaint();
					// Re-lays out the scroll pane, since showing names may change the layout.
					thumbnailsPanelScrollPane.validate();
				}
			}
		});

		dialogButtonsPanel.add(BorderLayout.EAST, checkDrawFilenames);
		// Blank label acting as a left spacer that balances the checkbox on the right.
		dialogButtonsPanel.add(BorderLayout.WEST, new Label("              "));
		
		Panel butsCenterPanel = new Panel(new FlowLayout());
		
		butsCenterPanel.add(enter);
		butsCenterPanel.add(cancel);
		
		dialogButtonsPanel.add(BorderLayout.CENTER, butsCenterPanel);
		add(dialogButtonsPanel, BorderLayout.SOUTH);
	}
	
	
	private void initThumbnailsView() {
		
		thumbnailsPanel.removeAll();
		// Clears the old thumbnails before any new ones are added, so a roots view (curDir null)
		// ends up with an empty grid.
		thumbnailsPanel.revalidate();

		if(this.curDir != null) {

			// ImageFilter keeps only png, jpeg and jpg files; a null result (unreadable folder)
			// makes the loop below add nothing.
			File[] imageFiles = this.curDir.listFiles(new ImageFilter());
			
			long startTime = System.currentTimeMillis();
			
			for(int i=0; imageFiles != null && i<imageFiles.length; i++) {
				// The index passed in is the file's position in the filtered listing.
				ImageThumbnail next = new ImageThumbnail(imageFiles[i], i);
				next.setDrawFielename(ThumbnailsDialog.drawFielename);
				next.setPreferredSize(new Dimension(THUMBNAIL_IMAGE_HEIGHT_WIDTH, THUMBNAIL_IMAGE_HEIGHT_WIDTH));
				thumbnailsPanel.add(next);
				
				// stop loading once thumbnail creation takes longer than 25 seconds
				if(System.currentTimeMillis() - startTime > 25000) {
			        NotifyDescriptor.Message error = new NotifyDescriptor.Message("Error: there are too many(or too big) images in the current dir. Unable to load them all!");
			        DialogDisplayer.getDefault().notify(error);
					break;
				}
			}
		}

		thumbnailsPanel.invalidate();
		thumbnailsPanel.repaint();
	}
	
	
	public boolean cancelPressed() {
		return cancelPressed;
	}
	
	
	/**
	 * Returns the path of the first selected thumbnail in panel order, or null when the grid is
	 * empty or nothing is selected.
	 */
	public String getSelectedImagePath() {
		
		Component[] thumbnailComponents = thumbnailsPanel.getComponents();
		
		if(thumbnailComponents == null || thumbnailsPanel.getComponentCount() <= 0)
			return null;
		
		for(int i=0; i<thumbnailComponents.length; i++) {
			ImageThumbnail next = ((ImageThumbnail)thumbnailComponents[i]);
			
			if(next.selected) return ((ImageThumbnail)thumbnailComponents[i]).file.getPath();
		}
		
		return null;
	}
	
	
	/**
	 * Live view over curDirSubdirs with no copy, so any change there must be followed by
	 * fireContentChanged.
	 */
	private class DirListModel extends AbstractListModel {
		
		private static final long serialVersionUID = -4582760027116845456L;

		public int getSize(){
			return curDirSubdirs.size();
			}
		public Object getElementAt(int index){
			
			// Row 0 shows ".." whenever a folder is open, even if its parent is null.
			if(index == 0 && curDir != null)
				return "..";
			
			String name = ((File)curDirSubdirs.get(index)).getName();
			
			// Root directories such as a drive have an empty name, so their path is shown instead.
			if(name == null || name.trim().length() == 0)
				name = ((File)curDirSubdirs.get(index)).getPath();
			
			return name;
		}
		

		public void fireContentChanged(){
			// Notifies listeners that rows from 0 to the current size have changed, after the list
			// has been rebuilt.
			fireContentsChanged(this, 0, curDirSubdirs.size());
		}
	}

	
	private class ImageFilter implements FileFilter{
		
		public boolean accept(File f) {
	        
	        // Folders are listed separately by initCurDirSubdirs, so they never appear as
	        // thumbnails.
	        if (f.isDirectory()) {
	            return false;
	        }
	
	        String extension = ThumbnailsDialog.getExtension(f);
	        if (extension != null) {
	            // Only these three extensions are accepted; getExtension has already lower-cased
	            // the text.
	            if (extension.equalsIgnoreCase(ThumbnailsDialog.png) ||
	                extension.equalsIgnoreCase(ThumbnailsDialog.jpeg) ||
	                extension.equalsIgnoreCase(ThumbnailsDialog.jpg)) {
	            	return true;
	            } else {
	                return false;
	            }
	        }
	
	        return false;
		}
	
	}
	
	
	/**
	 * One JLabel is reused and reconfigured for every row, as ListCellRenderer allows.
	 */
	private class DirCellRenderer extends JLabel implements ListCellRenderer {
		
	    private static final long serialVersionUID = -1244723101049646906L;

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	        String s = value.toString();
	        setText(s);
	        setIcon(new ImageIcon(DIR_ICON));
	        
	        if (isSelected) {
	            setBackground(list.getSelectionBackground());
	            setForeground(list.getSelectionForeground());
	            
	        } else {
	            setBackground(list.getBackground());
	            setForeground(list.getForeground());
	        }
	        
	        setEnabled(list.isEnabled());
	        setFont(list.getFont());

	        // Without opacity the JLabel would not paint the selection background set above.
	        setOpaque(true);
	        return this;
	    } 
	}


	public boolean okPressed() {
		return okPressed;
	}


	/**
	 * Same search as getSelectedImagePath, but returns the File itself.
	 */
	public File getSelectedImageFile() {

		Component[] thumbnailComponents = thumbnailsPanel.getComponents();
		
		if(thumbnailComponents == null || thumbnailsPanel.getComponentCount() <= 0)
			return null;
		
		for(int i=0; i<thumbnailComponents.length; i++) {
			ImageThumbnail next = ((ImageThumbnail)thumbnailComponents[i]);
			
			if(next.selected) return ((ImageThumbnail)thumbnailComponents[i]).file;
		}
		
		return null;
	}


	public static void main (String[] args) {
		
		// Returns only after the modal dialog closes; exit then ends the AWT threads that would
		// otherwise keep the JVM alive.
		new ThumbnailsDialog("gaga", "D:\\Projects\\CDInovation\\project\\eibpics\\build\\resources\\48x\\HotCold", new Frame());
		
		System.exit(0);
	}
}
