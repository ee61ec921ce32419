package com.welrator.cdinnovation.tp.installer.netbeans.project;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.LocalFileSystem;
import org.openide.util.Lookup;

/** The projects the installer's tests work on: a TP project made in a folder, and a project of another kind. */
public final class TestProjects {

    private TestProjects() {
    }

    /** A TP project in dir, 800 x 600, with the shipped empty project.eib; not opened. */
    public static TPProject newTPProject(File dir) throws Exception {
        new File(dir, "tpproject").mkdir();
        try (FileWriter w = new FileWriter(new File(dir, "tpproject/project.properties"))) {
            w.write("nbtp.width=800\nnbtp.height=600\n");
        }
        Files.copy(TestProjects.class.getResourceAsStream("/com/welrator/cdinnovation/tp/installer/netbeans/EIB/project.eib"),
                new File(dir, "tpproject/project.eib").toPath());
        return new TPProject(folder(dir).getRoot(), null);
    }

    /** A project of another kind than TP, in dir; not opened. */
    public static Project newPlainProject(File dir) throws Exception {
        LocalFileSystem fs = folder(dir);
        return new Project() {
            public FileObject getProjectDirectory() { return fs.getRoot(); }
            public Lookup getLookup() { return Lookup.EMPTY; }
        };
    }

    /** Opens the projects opened before, then the project, and makes the project the main project. */
    public static void openAsMain(Project project, Project... openedBefore) {
        Project[] all = Arrays.copyOf(openedBefore, openedBefore.length + 1);
        all[openedBefore.length] = project;
        OpenProjects.getDefault().open(all, false);
        OpenProjects.getDefault().setMainProject(project);
    }

    private static LocalFileSystem folder(File dir) throws Exception {
        LocalFileSystem fs = new LocalFileSystem();
        fs.setRootDirectory(dir);
        return fs;
    }
}
