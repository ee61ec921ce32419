package com.welrator.cdinnovation.tp.objectcanvas.object;

import static org.junit.Assert.assertEquals;

import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Assume;
import org.junit.Test;

/** Resizing a group by a handle. */
public class GroupObjectTest {

    @Test
    public void aHandleDraggedPastTheCanvasEdgeLeavesTheMembersWhereTheyAre() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless()); // the canvas registers with the palette window
        ObjectCanvas oc = new ObjectCanvas(800, 600, true, true);
        BasicRectangleCanvasObject left = new BasicRectangleCanvasObject("left", 10, 100, 50, 50, 0, null, null);
        BasicRectangleCanvasObject right = new BasicRectangleCanvasObject("right", 100, 100, 50, 50, 0, null, null);
        oc.add(left);
        oc.add(right);
        GroupObject group = oc.groupSelected(new LinkedList(Arrays.asList(left, right)), false);
        Rectangle before = group.getBounds();

        // the left handle, dragged 20 pixels to the left of a group that starts 10 pixels from the edge
        group.moveChangepoint(group.whatChangepointTouched(group.getX(), group.getY() + group.getHeight() / 2), -20, 0);
        assertEquals(before, group.getBounds());
        assertEquals(new Rectangle(10, 100, 50, 50), left.getBounds());
        assertEquals(new Rectangle(100, 100, 50, 50), right.getBounds());
    }
}
