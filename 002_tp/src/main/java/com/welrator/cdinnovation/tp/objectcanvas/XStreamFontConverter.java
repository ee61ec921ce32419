/*
 * Writes a Font as a nested "attributes" map holding its name, style and size as strings, and
 * reads it back by parsing those strings and rebuilding the font through FontManager. When the
 * required type is FontUIResource, the rebuilt font is wrapped in one.
 */
package com.welrator.cdinnovation.tp.objectcanvas;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.extended.FontConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.welrator.cdinnovation.tp.installer.netbeans.util.FontManager;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.plaf.FontUIResource;

public class XStreamFontConverter extends FontConverter {

    public XStreamFontConverter() {
        super();
    }

    /**
     * All three values are written as strings; for example a bold 12-point font gives style "1"
     * and size "12".
     */
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Font font = (Font) source;
        Map attributes = new HashMap(3);
        attributes.put("name", font.getName());
        attributes.put("style", "" + font.getStyle());
        attributes.put("size", "" + font.getSize());
        writer.startNode("attributes");
        context.convertAnother(attributes);
        writer.endNode();
    }

    /**
     * Expects the single "attributes" child written by marshal. A missing style or size key makes
     * Integer.parseInt throw NumberFormatException.
     */
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        reader.moveDown();
        Map attributes = (Map)context.convertAnother(null, Map.class);
        reader.moveUp();
        Font font = FontManager.getFontInstance((String) attributes.get("name"),
                                               Integer.parseInt((String) attributes.get("style")),
                                               Integer.parseInt((String) attributes.get("size")));
        // Exact class comparison, so only a request for FontUIResource itself gets the wrapper;
        // every other type gets the plain font.
        if (context.getRequiredType() == FontUIResource.class) {
            return new FontUIResource(font);

        } else {
            return font;
        }

    }
}
