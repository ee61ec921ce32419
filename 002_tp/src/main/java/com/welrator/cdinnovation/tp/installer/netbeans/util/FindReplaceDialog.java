/*
 * Searches the canvas's objects on demand, descending into groups and area containers, and tests
 * each leaf element's texts against the find field. Find All selects each match, lifting a button
 * part to its outermost parent. Replace All searches again, rewrites the texts with a literal
 * pattern and passes the new values to NetbeansUtil.setDataValue in two batches. The match-case
 * box governs both search and replacement.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.canvasobjects.WestCenterEastArea;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.GroupObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Finds the elements of a page (inside groups and button parts too) whose shown text contains a
 * string, selects them, and replaces the string in their texts as one undoable change per kind of
 * text (an image button's per-state texts, other elements' text).
 */
public class FindReplaceDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final ObjectCanvas canvas;
    private final JTextField find = new JTextField(20);
    private final JTextField replace = new JTextField(20);
    private final JCheckBox matchCase = new JCheckBox("Match case");
    private final JLabel status = new JLabel(" ");

    private FindReplaceDialog(Frame owner, String text, ObjectCanvas canvas) {
        // Not modal, so the canvas stays usable while the dialog is open.
        super(owner, "Find / Replace", false);
        this.canvas = canvas;
        // The given text starts as the search string.
        find.setText(text);
        // Three rows of two cells: each label beside its field, then the match-case box beside the
        // status line.
        JPanel fields = new JPanel(new GridLayout(3, 2, 5, 5));
        fields.add(new JLabel("Find"));
        fields.add(find);
        fields.add(new JLabel("Replace with"));
        fields.add(replace);
        fields.add(matchCase);
        fields.add(status);
        JButton findAll = new JButton("Find All");
        JButton replaceAll = new JButton("Replace All");
        JButton close = new JButton("Close");
        findAll.addActionListener(e -> findAll());
        replaceAll.addActionListener(e -> replaceAll());
        close.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(findAll);
        buttons.add(replaceAll);
        buttons.add(close);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    public static void showFindReplace(Frame owner, String text, ObjectCanvas canvas) {
        new FindReplaceDialog(owner, text, canvas).setVisible(true);
    }

    private boolean matches(String text) {
        String s = find.getText();
        // An empty search string matches nothing, so Find All on an empty field reports 0 found
        // and selects nothing.
        if (text == null || s.length() == 0) {
            return false;
        }
        // Without match case both sides are lower-cased, so "Logo" matches a search for "LOG".
        return matchCase.isSelected() ? text.contains(s) : text.toLowerCase().contains(s.toLowerCase());
    }

    /** The texts an element shows: an image button (alone or a button's part) one per state. */
    private static String[] texts(Object o) {
        return o instanceof ImageButtonCanvasObject ? ((ImageButtonCanvasObject) o).getButtonTextAll() : new String[]{((CanvasElement) o).getText()};
    }

    private boolean matches(String[] texts) {
        for (String text : texts) {
            if (matches(text)) {
                return true;
            }
        }
        return false;
    }

    private List<CanvasElement> matching() {
        List<CanvasElement> found = new ArrayList<CanvasElement>();
        collect(canvas.getObjects().toArray(), found);
        return found;
    }

    private void collect(Object[] elements, List<CanvasElement> found) {
        for (Object o : elements) {
            // Containers are only descended into, at any depth, and are never added themselves,
            // even when their own text would match.
            if (o instanceof GroupObject) {
                collect(((GroupObject) o).getElements(), found);
            } else if (o instanceof NorthCenterSouthArea) {
                collect(((NorthCenterSouthArea) o).getAreas(), found);
            } else if (o instanceof WestCenterEastArea) {
                collect(((WestCenterEastArea) o).getAreas(), found);
            } else if (o instanceof CanvasElement && matches(texts(o))) {
                found.add((CanvasElement) o);
            }
        }
    }

    private void findAll() {
        List<CanvasElement> found = matching();
        canvas.deselectAllElements();
        for (CanvasElement element : found) {
            // a part is selected through its button
            while (element instanceof BasicRectangleCanvasObject && ((BasicRectangleCanvasObject) element).getParent() != null) {
                // The loop climbs until there is no parent, so the outermost owner is the one
                // selected.
                element = ((BasicRectangleCanvasObject) element).getParent();
            }
            element.setSelected(true, true);
        }
        canvas.repaint();
        // This counts matching elements, not selections: two matching parts of one button count as
        // 2 while only one button is selected.
        status.setText(found.size() + " found");
    }

    private void replaceAll() {
        // Searches afresh, so replacement acts on the page as it is now, not on the last Find All
        // result.
        List<CanvasElement> found = matching();
        List<Object> buttons = new ArrayList<Object>(), others = new ArrayList<Object>();
        List<Object> buttonTexts = new ArrayList<Object>(), otherTexts = new ArrayList<Object>();
        // Pattern.quote makes the search text literal and (?i) makes it ignore case; searching
        // "a.b" then replaces only "a.b", not "axb".
        String pattern = (matchCase.isSelected() ? "" : "(?i)") + java.util.regex.Pattern.quote(find.getText());
        // Keeps $ and \ in the replacement literal, so replacing with "$1" inserts those two
        // characters.
        String replacement = java.util.regex.Matcher.quoteReplacement(replace.getText());
        for (CanvasElement element : found) {
            String[] texts = texts(element);
            for (int i = 0; i < texts.length; i++) {
                // Every occurrence in every text is replaced; null entries stay null.
                texts[i] = texts[i] == null ? null : texts[i].replaceAll(pattern, replacement);
            }
            // Buttons with their whole text arrays go into one pair of lists, and the rest with
            // their single text into the other; each pair stays index-aligned.
            if (element instanceof ImageButtonCanvasObject) {
                buttons.add(element);
                buttonTexts.add(texts);
            } else {
                others.add(element);
                otherTexts.add(texts[0]);
            }
        }
        // Each call takes the new values and their elements in the same order; the property name
        // and value type differ per kind.
        NetbeansUtil.setDataValue(canvas, "ButtonTextAll", buttonTexts.toArray(), String[].class, true, buttons.toArray());
        NetbeansUtil.setDataValue(canvas, "Text", otherTexts.toArray(), String.class, true, others.toArray());
        status.setText(found.size() + " replaced");
    }
}
