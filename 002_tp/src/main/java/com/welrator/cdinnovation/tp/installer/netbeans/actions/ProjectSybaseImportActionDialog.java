/*
 * Modal dialog in which the user picks a Sybase engine executable and an ETS database file, then
 * chooses one of the projects stored in that database to import. Both paths are kept in the user
 * Preferences node for this package, so the dialog restores them when it reopens and, if both are
 * set, loads the project list at once. The constructor builds the UI and ends with
 * setVisible(true); because the dialog is modal, it returns only after the dialog closes, and the
 * caller then reads okPressed, cancelPressed and getSelectedProject. Choosing a database file
 * calls resetProjectSelection, which opens a connection, fills the drop-down with project names
 * and closes the connection.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.VerticalFlowLayout;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.ExampleFileFilter;
import com.welrator.eib.Project;
import com.welrator.eib.Projects;
import com.welrator.eib.SybaseImport;

import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.util.Iterator;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

public class ProjectSybaseImportActionDialog extends JDialog implements ActionListener, ItemListener {
    private static final Logger log = Logger.getLogger(ProjectSybaseImportActionDialog.class);
    /**
     * Preferences keys for the last chosen executable and database paths; renaming either string
     * orphans the values saved under the old key.
     */
    public static final String REGISTRY_SYBASE_EXE_PATH = "sybase_exe_path_gaga";
    public static final String REGISTRY_SYBASE_DB_PATH = "sybase_db_path";
    /**
     * okB starts disabled and is enabled only while a real project, not the placeholder item, is
     * selected in the Choice.
     */
    private Button okB, cancelB, selectExeB, selectDbB;
    private Label sybaseExe = new Label(NbBundle.getMessage(ProjectSybaseImportAction.class, "CTL_TPImportSybase_SelectExeSybaseLabelNotSelected"));
    private Label sybaseDBFile = new Label(NbBundle.getMessage(ProjectSybaseImportAction.class, "CTL_TPImportSybase_SelectSybaseDbLabelNotSelected"));
    private Choice sybaseProjectsChoice = new Choice();
    private JPanel selectSybaseExePanel = new JPanel();
    private JPanel selectSybaseDBFilePanel = new JPanel();
    private JPanel importProjectPanel = new JPanel();
    private boolean cancelPressed;
    /**
     * okPressed is set as soon as Import is clicked, even if no loaded project matches the chosen
     * name, so callers must also check getSelectedProject for null.
     */
    private boolean okPressed;
    private Project selectedProject = null;
    /**
     * Result of the last loadProjects call; the OK handler uses it to map the chosen name back to
     * a Project object.
     */
    private Projects projects = null;
    public static final Font DIALOG_BUTTONS_FONT = new Font("Arial", Font.PLAIN, 13);

    public ProjectSybaseImportActionDialog(Frame parent) {
        super(parent, NbBundle.getMessage(ProjectSybaseImportAction.class, "CTL_TPImportSybase_DialogTitle"), true);
        // Closing the window from its frame counts as cancel, so the caller sees the same state as
        // after the Cancel button.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelPressed = true;
                setVisible(false);
                dispose();
            }
        });
        JPanel middlePane = new JPanel();
        middlePane.setLayout(new VerticalFlowLayout());
        sybaseExe.setFont(DIALOG_BUTTONS_FONT);
        sybaseDBFile.setFont(DIALOG_BUTTONS_FONT);

        // The default is an empty string, so a blank or unset value leaves the "not selected" text
        // in the label.
        String sybaseExeLast = Preferences.userNodeForPackage(getClass()).get(REGISTRY_SYBASE_EXE_PATH, "");
        if ((sybaseExeLast != null) && (sybaseExeLast.trim().length() > 0)) {
            sybaseExe.setText(sybaseExeLast);
        }
        String sybaseDBFileLast = Preferences.userNodeForPackage(getClass()).get(REGISTRY_SYBASE_DB_PATH, "");
        if ((sybaseDBFileLast != null) && (sybaseDBFileLast.trim().length() > 0)) {
            sybaseDBFile.setText(sybaseDBFileLast);
        }
        Label message =
                new Label(NbBundle.getMessage(ProjectSybaseImportAction.class, "CTL_TPImportSybase_SelectExeSybaseLabel"));
        message.setFont(new Font("Arial", Font.BOLD, 13));
        middlePane.add(message);
        selectSybaseExePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 5));
        selectExeB = new Button(NbBundle.getMessage(ProjectSybaseImportAction.class, "BUTT_Change"));
        selectExeB.setFont(new Font("Arial", Font.PLAIN, 16));
        selectExeB.addActionListener(this);
        selectSybaseExePanel.add(sybaseExe);
        selectSybaseExePanel.add(selectExeB);
        middlePane.add(selectSybaseExePanel);

        message =
                new Label(NbBundle.getMessage(ProjectSybaseImportAction.class, "CTL_TPImportSybase_SelectSybaseDbLabel"));
        message.setFont(new Font("Arial", Font.BOLD, 13));
        middlePane.add(message);
        selectSybaseDBFilePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 5));
        selectDbB = new Button(NbBundle.getMessage(ProjectSybaseImportAction.class, "BUTT_Change"));
        selectDbB.setFont(new Font("Arial", Font.PLAIN, 16));
        selectDbB.addActionListener(this);
        selectSybaseDBFilePanel.add(sybaseDBFile);
        selectSybaseDBFilePanel.add(selectDbB);
        middlePane.add(selectSybaseDBFilePanel);
        add("Center", middlePane);

        importProjectPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 7, 4));
        message =
                new Label(NbBundle.getMessage(ProjectSybaseImportAction.class, "CTL_TPImportSybase_SelectDbProjectLabel"));
        message.setFont(DIALOG_BUTTONS_FONT);
        importProjectPanel.add(message);
        sybaseProjectsChoice.setFont(DIALOG_BUTTONS_FONT);
        sybaseProjectsChoice.addItemListener(this);
        importProjectPanel.add(sybaseProjectsChoice);
        okB = new Button(NbBundle.getMessage(ProjectSybaseImportAction.class, "BUTT_Import"));
        okB.setEnabled(false);
        okB.setFont(new Font("Arial", Font.PLAIN, 16));
        okB.addActionListener(this);
        importProjectPanel.add(okB);
        cancelB = new Button(NbBundle.getMessage(ProjectSybaseImportAction.class, "BUTT_Cancel"));
        cancelB.setFont(new Font("Arial", Font.PLAIN, 16));
        cancelB.addActionListener(this);
        importProjectPanel.add(cancelB);
        add("South", importProjectPanel);

        // The placeholder is added first so the Choice starts on it, which keeps Import disabled
        // until the user picks a project.
        this.sybaseProjectsChoice.add(NbBundle.getMessage(ProjectSybaseImportAction.class,
                "CTL_TPImportSybase_SelectProjectItem"));
        // Projects are only loaded here when both saved paths are non-blank, because the
        // connection needs both the engine and the database file.
        if ((sybaseExeLast != null) && (sybaseExeLast.trim().length() > 0) && (sybaseDBFileLast != null) &&
                (sybaseDBFileLast.trim().length() > 0)) {
            resetProjectSelection(sybaseDBFileLast, sybaseExeLast);
        }
        pack();
        Utils.center(this);
        // Blocks until the dialog is hidden, since the dialog was created modal.
        setVisible(true);
    }

    /**
     * Reads the stored preference rather than the label, so it returns "" if no executable was
     * ever chosen.
     */
    public String getSybaseExeFile() {
        return Preferences.userNodeForPackage(getClass()).get(REGISTRY_SYBASE_EXE_PATH, "");
    }

    public String getSybaseDbFile() {
        return Preferences.userNodeForPackage(getClass()).get(REGISTRY_SYBASE_DB_PATH, "");
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelB) {
            cancelPressed = true;
            setVisible(false);
            dispose();
        } else if (e.getSource() == okB) {
            okPressed = true;
            // The loop does not break, so if two projects share a name ignoring case (say "Home"
            // and "HOME"), the one iterated last is chosen.
            String selectedProjectName = sybaseProjectsChoice.getSelectedItem();
            if ((projects != null) && (selectedProjectName != null)) {
                for (Iterator prjIter = projects.getProjects(); prjIter.hasNext(); ) {
                    Project p = (Project) prjIter.next();
                    if (selectedProjectName.equalsIgnoreCase(p.getName())) {
                        selectedProject = p;
                    }
                }
            }
            setVisible(false);
            dispose();
        } else if (e.getSource() == selectExeB) {
            log.info("select new Sybase EXE called.");
            JFileChooser jfc = new JFileChooser();
            jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            ExampleFileFilter filter = new ExampleFileFilter();
            filter.addExtension("exe");
            filter.setDescription("SybaseRT8/RT9: rteng8.exe/dbeng9.exe");
            jfc.setFileFilter(filter);
            // The chooser starts from the saved path; with nothing saved this is new File("").
            jfc.setCurrentDirectory(new File(Preferences.userNodeForPackage(getClass())
                    .get(REGISTRY_SYBASE_EXE_PATH, "")));
            int result = jfc.showDialog(WindowManager.getDefault().getMainWindow(), "Ok");
            // Only an existing regular file is accepted; cancelling the chooser leaves both the
            // label and the stored preference unchanged.
            if ((result == JFileChooser.APPROVE_OPTION) && (jfc.getSelectedFile() != null) &&
                    (jfc.getSelectedFile().isFile())) {
                sybaseExe.setText(jfc.getSelectedFile().getPath());
                pack();
                // The path is saved immediately, so it persists even if the dialog is later
                // cancelled.
                Preferences.userNodeForPackage(getClass()).put(REGISTRY_SYBASE_EXE_PATH, jfc.getSelectedFile().getPath());
            }
        } else if (e.getSource() == selectDbB) {
            log.info("select new Sybase DB file called.");
            // A database can only be opened together with an executable, so picking a database is
            // refused until an executable path is stored.
            String sybaseExeFile = Preferences.userNodeForPackage(getClass()).get(REGISTRY_SYBASE_EXE_PATH, "");
            if ((sybaseExeFile == null) || (sybaseExeFile.trim().length() == 0)) {
                NetbeansUtil.showInformationDialog(
                        "SybaseRT8/RT9 executable Missing! Please select the SybaseRT8/RT9 executable first.");
                return;
            }
            JFileChooser jfc = new JFileChooser();
            jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            ExampleFileFilter filter = new ExampleFileFilter();
            filter.addExtension("db");
            filter.setDescription("ETS[2/3] DB: eib.db");
            jfc.setFileFilter(filter);
            jfc.setCurrentDirectory(new File(Preferences.userNodeForPackage(getClass()).get(REGISTRY_SYBASE_DB_PATH, "")));
            int result = jfc.showDialog(WindowManager.getDefault().getMainWindow(), "Ok");
            if ((result == JFileChooser.APPROVE_OPTION) && (jfc.getSelectedFile() != null) &&
                    (jfc.getSelectedFile().isFile())) {
                sybaseDBFile.setText(jfc.getSelectedFile().getPath());
                pack();
                Preferences.userNodeForPackage(getClass()).put(REGISTRY_SYBASE_DB_PATH, jfc.getSelectedFile().getPath());
                // Reloads the project list from the newly chosen file, using the stored executable
                // path read above.
                resetProjectSelection(jfc.getSelectedFile().getPath(), sybaseExeFile);
            }
        }
    }

    public void itemStateChanged(ItemEvent e) {
        // Matches the item text against the placeholder ignoring case; a project whose name equals
        // the placeholder text would therefore keep Import disabled.
        if (!e.getItem().toString().equalsIgnoreCase(NbBundle
                .getMessage(ProjectSybaseImportAction.class, "CTL_TPImportSybase_SelectProjectItem"))) {
            log.debug("Project Selected => enable 'Import' button.");
            okB.setEnabled(true);
        } else {
            okB.setEnabled(false);
        }
    }

    /**
     * Rebuilds the Choice from the database: clears it, re-adds the placeholder so the list is
     * never empty, and disables Import because the selection falls back to the placeholder.
     */
    private void resetProjectSelection(String dbFilePath, String sybaseExe) {
        okB.setEnabled(false);
        this.sybaseProjectsChoice.removeAll();
        this.sybaseProjectsChoice.add(NbBundle.getMessage(ProjectSybaseImportAction.class,
                "CTL_TPImportSybase_SelectProjectItem"));
        SybaseImport sybaseImport = new SybaseImport();
        try {
            // A fresh connection is made for each reload and closed once the names are read, so no
            // connection outlives this call.
            Connection conn = SybaseImport.getSybaseConnection(sybaseExe, dbFilePath);
            if (conn != null) {
                log.debug("Connection is created!");
                this.projects = sybaseImport.loadProjects(conn);
                if (this.projects != null) {
                    for (Iterator prjIter = this.projects.getProjects(); prjIter.hasNext(); ) {
                        Project p = (Project) prjIter.next();
                        // Items are added in the order the project iterator returns them;
                        // duplicate names show up as separate entries.
                        this.sybaseProjectsChoice.addItem(p.getName());
                    }
                }
                conn.close();
            } else {
                log.error("Unable to create Sybase database connection!");
                NetbeansUtil.showInformationDialog(
                        "Unable to create database connection! Check parameters ant try again!");
                // Returning here skips the final pack, leaving the dialog size as it was with only
                // the placeholder item present.
                return;
            }
        } catch (Exception e) {
            log.error("Error during importing ETS DB", e);
            NetbeansUtil.showInformationDialog("Error during importing ETS DB! Error:" + e.getMessage());
        }

        // Resizes the dialog so the Choice is wide enough for the longest project name.
        pack();
    }

    public boolean cancelPressed() {
        return this.cancelPressed;
    }

    public boolean okPressed() {
        return this.okPressed;
    }

    /**
     * Null after cancel, or after Import if no loaded project name matched the selected item.
     */
    public Project getSelectedProject() {
        return this.selectedProject;
    }
}
