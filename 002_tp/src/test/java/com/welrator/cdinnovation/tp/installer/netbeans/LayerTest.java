/*
 * Reads the module's layer.xml as an XMLFileSystem for each test instance. registered() collects
 * the class names the layer's .instance files give, grouped by top folder, and sources() finds
 * module classes of a kind by matching regexes over the source tree. The tests compare these two
 * sets and follow the layer's references (shadows, settings, window refs). They also check MIME
 * mapping, templates, the default lookup and project loading. The nested Layer provider puts the
 * layer into the system filesystem, which is what the lookup tests read.
 */
package com.welrator.cdinnovation.tp.installer.netbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProjectFactory;
import com.welrator.cdinnovation.tp.objectcanvas.XStreamCanvasSeriliazable;
import com.welrator.cdinnovation.tp.objectcanvas.XStreamFontConverter;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.spi.project.ProjectFactory;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.LocalFileSystem;
import org.openide.filesystems.Repository;
import org.openide.filesystems.XMLFileSystem;
import org.openide.loaders.DataFolder;
import org.openide.util.lookup.Lookups;

/**
 * The module layer: every action, loader and service class of the module is registered, every
 * class and file it names exists, and the platform reads it as the module needs.
 */
public class LayerTest {

    private static final String PKG = "com.welrator.cdinnovation.tp.installer.netbeans";
    /**
     * Relative to the working directory, so the tests must run from the module folder.
     */
    private static final File SRC = new File("src/main/java");

    private final XMLFileSystem layer;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public LayerTest() throws Exception {
        layer = new XMLFileSystem(LayerTest.class.getResource("/com/welrator/cdinnovation/tp/installer/netbeans/layer.xml"));
    }

    /** Top folder of the layer to the classes its .instance files name. */
    private Map<String, Set<String>> registered() {
        // Keys are top folders such as "Actions", "Loaders" and "Services". Each value is a sorted
        // set of class names.
        Map<String, Set<String>> map = new HashMap<String, Set<String>>();
        Enumeration<? extends FileObject> all = layer.getRoot().getChildren(true);
        while (all.hasMoreElements()) {
            FileObject fo = all.nextElement();
            if (!fo.hasExt("instance")) {
                continue;
            }
            Object cls = fo.getAttribute("instanceClass");
            String top = fo.getPath().substring(0, fo.getPath().indexOf('/'));
            // Without an instanceClass attribute, the class comes from the file name with dashes
            // turned into dots. For example, "com-welrator-x-Foo.instance" gives
            // "com.welrator.x.Foo".
            map.computeIfAbsent(top, k -> new TreeSet<String>()).add(cls != null ? (String) cls : fo.getName().replace('-', '.'));
        }
        return map;
    }

    /** Concrete module classes whose declaration matches, e.g. "extends BasicPaletteItem". */
    private static Set<String> sources(String declaration) throws Exception {
        return sources(declaration, false);
    }

    private static Set<String> sources(String declaration, boolean noArgConstructor) throws Exception {
        Set<String> found = new TreeSet<String>();
        // Only "public class" or "public final class" declarations match, so abstract classes are
        // left out. Group 2 holds the class name, and \b stops a declared base name from matching
        // a longer one.
        Pattern p = Pattern.compile("public (final )?class (\\w+) " + declaration + "\\b");
        for (File f : (Iterable<File>) Files.walk(new File(SRC, PKG.replace('.', '/')).toPath()).map(x -> x.toFile())::iterator) {
            // Files that are not Java sources get empty text and so never match.
            String text = f.getName().endsWith(".java") ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
            Matcher m = p.matcher(text);
            // an action needs a public no-argument constructor to be registered at all
            if (m.find() && (!noArgConstructor || text.contains("public " + m.group(2) + "()"))) {
                // The path relative to SRC minus ".java" (5 characters), with slashes turned into
                // dots, gives the fully qualified name.
                String rel = SRC.toURI().relativize(f.toURI()).getPath();
                found.add(rel.substring(0, rel.length() - 5).replace('/', '.'));
            }
        }
        return found;
    }

    private static void assertRegistered(Set<String> expected, Set<String> registered) {
        // An empty expected set means the regex found nothing. That fails the test, so the
        // comparison below can never pass vacuously.
        assertTrue("not registered: " + expected, !expected.isEmpty());
        // Only classes missing from the layer fail the test. Extra registrations are allowed.
        Set<String> missing = new TreeSet<String>(expected);
        missing.removeAll(registered);
        assertEquals("classes missing from the layer", new TreeSet<String>(), missing);
    }

    @Test
    public void layerNamesEveryActionLoaderAndServiceClass() throws Exception {
        Map<String, Set<String>> reg = registered();
        Set<String> all = new HashSet<String>();
        for (Set<String> s : reg.values()) {
            all.addAll(s);
        }
        // Module classes must have a source file under SRC. Any other class must load, and
        // Class.forName throws if it cannot.
        for (String cls : all) {
            if (cls.startsWith(PKG)) {
                assertTrue("no source for " + cls, new File(SRC, cls.replace('.', '/') + ".java").isFile());
            } else {
                Class.forName(cls);
            }
        }
        assertRegistered(sources("extends (CallableSystemAction|LookupSensitiveAction|AbstractAction|BasicZoomAction)", true), reg.get("Actions"));
        assertRegistered(sources("extends (UniFileLoader|TPDataLoader)"), reg.get("Loaders"));
        assertRegistered(sources("extends BasicPaletteItem"), reg.get("Services"));
        // Palette items and the project factory are both expected in the Services folder.
        assertRegistered(sources("implements ProjectFactory"), reg.get("Services"));
        assertEquals("org.netbeans.spi.project.ProjectFactory", layer.findResource(
                "Services/Hidden/com-welrator-cdinnovation-tp-installer-netbeans-project-TPProjectFactory.instance").getAttribute("instanceOf"));

        Enumeration<? extends FileObject> files = layer.getRoot().getChildren(true);
        while (files.hasMoreElements()) {
            FileObject fo = files.nextElement();
            // A shadow must point at an existing layer file. A settings file must name a module
            // class through getDefault. A window ref's component id needs a matching settings file
            // under Windows2/Components.
            if (fo.hasExt("shadow")) {
                assertNotNull("shadow of nothing: " + fo.getPath(), layer.findResource((String) fo.getAttribute("originalFile")));
            } else if (fo.hasExt("settings")) {
                Matcher m = Pattern.compile("<instance class=\"([\\w.]+)\" method=\"getDefault\"/>").matcher(fo.asText());
                assertTrue(fo.getPath(), m.find() && new File(SRC, m.group(1).replace('.', '/') + ".java").isFile());
            } else if (fo.hasExt("wstcref")) {
                Matcher m = Pattern.compile("<tc-id id=\"(\\w+)\"/>").matcher(fo.asText());
                assertTrue(fo.getPath(), m.find() && layer.findResource("Windows2/Components/" + m.group(1) + ".settings") != null);
            }
        }
    }

    @Test
    public void extensionsMapToTheMimeTypesOfTheLoaders() throws Exception {
        // Empty files in a memory filesystem, so the MIME type comes from the file name alone.
        FileObject dir = FileUtil.createMemoryFileSystem().getRoot();
        String[][] cases = {{"Page_1.tp", "TPDataLoader"}, {"SHEET.MDS", "MDSDataLoader"}, {"project.eib", "EibProjectDataLoader"}};
        for (String[] c : cases) {
            String mime = FileUtil.getMIMEType(dir.createData(c[0]));
            // The loader's class name with dots turned into dashes must be a factory under the
            // folder of that MIME type.
            assertNotNull(c[0] + " as " + mime, layer.findResource("Loaders/" + mime + "/Factories/" + (PKG + ".loader." + c[1]).replace('.', '-') + ".instance"));
        }
    }

    @Test
    public void newProjectsPagesAndSheetsStartEmpty() throws Exception {
        XStream xstream = new XStream(new Xpp3Driver());
        xstream.allowTypesByWildcard(new String[] {"com.welrator.**", "java.awt.**"});
        xstream.registerConverter(new XStreamFontConverter());
        String[] paths = {"TP/Empty.tp", "MDS/Empty.mds", "Templates/Page", "Templates/Sheet"};
        for (String path : paths) {
            FileObject fo = layer.findResource(path);
            // A template folder holds its template as its first child, and that child must be
            // marked with template = TRUE.
            if (fo.isFolder()) {
                fo = fo.getChildren()[0];
                assertEquals(path, Boolean.TRUE, fo.getAttribute("template"));
            }
            XStreamCanvasSeriliazable canvas = (XStreamCanvasSeriliazable) xstream.fromXML(fo.asText("UTF-8"));
            // Each template must parse as a page with no elements and a positive width.
            assertTrue(path, canvas.getCanvasElements().isEmpty() && canvas.getWidth() > 0);
        }
        assertTrue(layer.findResource("EIB/project.eib").asText("UTF-8").contains("<eib-project>"));
    }

    /** Puts the module layer into the system filesystem as the platform does (registered in the test resources). */
    public static final class Layer extends Repository.LayerProvider {
        @Override
        protected void registerLayers(Collection<? super URL> context) {
            context.add(Layer.class.getResource("/com/welrator/cdinnovation/tp/installer/netbeans/layer.xml"));
        }
    }

    @Test
    public void paletteItemsAreFoundThroughTheLookup() throws Exception {
        // The platform's Lookup.getDefault() holds the instances of the layer's Services folder.
        Set<String> found = new TreeSet<String>();
        // Unlike the subset checks above, this set must equal the palette item sources exactly.
        for (PaletteItem item : Lookups.forPath("Services").lookupAll(PaletteItem.class)) {
            found.add(item.getClass().getName());
        }
        assertEquals(sources("extends BasicPaletteItem"), found);
    }

    @Test
    public void aNewProjectOpensThroughTheFactoryWithItsStartPage() throws Exception {
        // The project is created in a fresh temporary folder on disk.
        LocalFileSystem fs = new LocalFileSystem();
        fs.setRootDirectory(tmp.getRoot());
        // Name "Demo", start page "Empty", page size 640 × 480.
        DataFolder made = TPProjectFactory.createNewTPProject("Demo", DataFolder.findFolder(fs.getRoot()), "Empty", 640, 480);
        // the factory the layer registers for the platform's ProjectManager
        ProjectFactory factory = Lookups.forPath("Services").lookup(ProjectFactory.class);
        assertTrue(factory.isProject(made.getPrimaryFile()));
        TPProject project = (TPProject) factory.loadProject(made.getPrimaryFile(), null);
        // The start page is kept relative to the project folder and must resolve there as a file.
        assertEquals("pages/Empty.tp", project.getStartPage());
        assertNotNull(project.getProjectDirectory().getFileObject(project.getStartPage()));
        assertEquals(640, project.getWidth());
    }
}
