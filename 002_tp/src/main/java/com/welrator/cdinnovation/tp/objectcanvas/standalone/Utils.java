package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * File and image helpers of the standalone runtime; AWT helpers live in
 * installer.netbeans.util.awt.Utils.
 */
public class Utils {

    private static final Logger log = Logger.getLogger(Utils.class);

    /**
     * Extracts the zip into dir and returns the path of each extracted file as
     * dir + "/" + entry name, in zip order. An entry that would land outside dir (a ".." path) is
     * skipped with a warning. A read or write error stops the extraction; the files extracted until
     * then are returned.
     */
    public static String[] unzip(String zip, String dir) {
        // Paths come back as dir + "/" + entry name, not canonical, and only for files; directory
        // entries are created but not listed.
        List<String> paths = new ArrayList<String>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            // The trailing separator keeps a sibling such as "out2" from passing the prefix test
            // for "out".
            String root = new File(dir).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String path = dir + "/" + entry.getName();
                File target = new File(path);
                // The canonical path resolves ".." and links, so an entry like "../x" lands
                // outside root and is skipped here.
                if (!target.getCanonicalPath().startsWith(root)) {
                    log.warn("Skipping zip entry outside " + dir + ": " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // path always holds a "/" after dir, so the parent is never null; it is created
                // because zips may omit directory entries.
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                paths.add(path);
            }
        } catch (IOException e) {
            // Not rethrown: the caller only sees a shorter array.
            log.error("Error unzipping " + zip + " into " + dir, e);
        }
        return paths.toArray(new String[paths.size()]);
    }

    /**
     * The image at the class path resource path, fully loaded, through the class loader of
     * loadingClass; null (logged) when there is no such resource.
     */
    public static Image loadImage(String path, Class loadingClass) {
        // ClassLoader resource names have no leading '/'; path is taken from the class path root.
        URL url = loadingClass.getClassLoader().getResource(path);
        if (url == null) {
            log.error("Image not found: " + path);
            return null;
        }
        // ImageIcon waits until the image is loaded, so its size is known on return.
        return new ImageIcon(url).getImage();
    }

    public static Frame getTopLevelParent(Component component) {
        return com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.getTopLevelParent(component);
    }

    /** Copies src over dst. */
    public static void copy(File src, File dst) throws IOException {
        // Replaces an existing dst; a missing parent folder of dst is not created and fails with
        // an IOException.
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
