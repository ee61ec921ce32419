/*
 * Holds the single list of button palette items, one for each bundle key ending in "PaletteID",
 * with that key's value as the item id. The static store method saves a canvas element as a new
 * template: it writes an XStream XML .tpp file and a PNG preview, both under a random numeric
 * name, in the relative "palette" directory.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette.button;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.XStreamFontConverter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Random;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ButtonRepository {

    private static final Logger log = Logger.getLogger(ButtonRepository.class);
    private static final ResourceBundle bundle = org.openide.util.NbBundle.getBundle(ButtonRepository.class);
    /**
     * Declared after bundle because static fields are initialized in textual order, and the
     * constructor reads bundle through initRepository.
     */
    private static final ButtonRepository instance = new ButtonRepository();
    private static final String STORE_DIR = "palette";
    private static final String TPP_FILE_EXT = ".tpp";
    private static final String PNG_FILE_EXT = ".png";
    private ArrayList elements = new ArrayList();

    public static ButtonRepository getInstance() {
        return instance;
    }

    private ButtonRepository() {
        initRepository();
    }

    /**
     * Items follow the bundle's key enumeration, which has no set order; the same id under two
     * keys gives two items.
     */
    private void initRepository() {
        Enumeration keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (key.endsWith("PaletteID")) {
                String id = bundle.getString(key);
                elements.add(new ButtonPaletteItem(id));
            }
        }
    }

    public ButtonPaletteItem[] getAll() {
        return (ButtonPaletteItem[]) elements.toArray(new ButtonPaletteItem[elements.size()]);
    }

    public static void store(CanvasElement element, ObjectCanvas canvas) {

        Random rand = new Random();

        String storeName;
        File newElementFile;
        File storeDir = new File(STORE_DIR);
        try {

            // pick a random file name until an unused (empty) one is found
            do {
                // Candidate names run from 0 to 9999.
                storeName = Integer.toString(rand.nextInt(10000));
                newElementFile = new File(storeDir, storeName + TPP_FILE_EXT);

                // createNewFile fails with an IOException when the palette directory is missing,
                // which ends the method through the catch.
                newElementFile.createNewFile();

                log.debug("Storage file " + newElementFile.getName() + " created");

            } while (!newElementFile.exists() || newElementFile.length() != 0L);
            // Deselected before rendering, so neither the preview nor the saved XML carries the
            // selection state.
            element.setSelected(false, false);

            BufferedImage imageSrc = canvas.getImage(element, canvas.getGraphics());

            ImageIO.write(imageSrc, "png", new File(storeDir, storeName + PNG_FILE_EXT));

            log.debug("Preview file " + storeName + PNG_FILE_EXT + " created");

            XStream xstream = new com.thoughtworks.xstream.XStream(new Xpp3Driver());
            // Fonts need their own converter to serialize through XStream.
            xstream.registerConverter(new XStreamFontConverter());
            FileWriter fileWriter = new FileWriter(newElementFile);
            xstream.toXML(element, fileWriter);
            fileWriter.close();

            System.out.println("Palette File Created: " + newElementFile.getName() + " (preview: " + storeName + PNG_FILE_EXT + ")!");
        } catch (Exception e) {
            log.error("Error Storing ", e);
        }
    }
}
