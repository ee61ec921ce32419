package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group;

import static org.junit.Assert.assertNull;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.eib.LoadDef;
import com.welrator.eib.MainGroup;
import com.welrator.eib.SubGroup;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.LocalFileSystem;

/** Deleting a main group also deletes the load of a sub group held by the main group itself. */
public class ProjectGroupNodeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deletingAMainGroupRemovesTheLoadOfItsOwnSubGroup() throws Exception {
        File dir = tmp.getRoot();
        new File(dir, "tpproject").mkdir();
        try (FileWriter w = new FileWriter(new File(dir, "tpproject/project.properties"))) {
            w.write("nbtp.width=800\nnbtp.height=600\n");
        }
        Files.copy(getClass().getResourceAsStream("/com/welrator/cdinnovation/tp/installer/netbeans/EIB/project.eib"),
                new File(dir, "tpproject/project.eib").toPath());
        LocalFileSystem fs = new LocalFileSystem();
        fs.setRootDirectory(dir);
        TPProject project = new TPProject(fs.getRoot(), null);
        OpenProjects.getDefault().open(new Project[]{project}, false);
        OpenProjects.getDefault().setMainProject(project);
        com.welrator.eib.Project eib = project.getEibProject();
        MainGroup light = new MainGroup("Light", "", 1);
        SubGroup lamp = new SubGroup("Lamp", "", 3); // 2-level address 1/3
        light.addSubGroup(lamp);
        eib.addGroup(light);
        eib.addLoadDef(new LoadDef(lamp, 0));

        ProjectGroupNode.deleteMainGroup(light);
        assertNull(eib.getLoadDefByConsumer(lamp));
    }
}
