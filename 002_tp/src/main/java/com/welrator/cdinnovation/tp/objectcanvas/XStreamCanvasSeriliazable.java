/*
 * Holds a snapshot of canvas settings as plain fields: the element list, background and line
 * colours, grid size and flags, canvas size, background image layout and a button-type display
 * flag. Values enter only through the full constructor and leave only through getters, since there
 * are no setters. The no-argument constructor leaves every field at its default (null, 0 or
 * false).
 */
package com.welrator.cdinnovation.tp.objectcanvas;

import java.awt.Color;
import java.util.LinkedList;

public final class XStreamCanvasSeriliazable {
    /**
     * Raw list that the constructor stores by reference, so later changes to the caller's list
     * show here.
     */
    protected LinkedList canvasElements;
    protected Color backgroundColor;
    protected Color lineColor;
    protected int gridWidth;
    protected int gridHeight;
    protected boolean snapToGrid;
    protected boolean editBackgroundLayer;
    protected boolean showGridLines;
    protected int width;
    protected int height;

    protected boolean fullSizeImage;
    protected boolean keepRation;
    protected boolean fillWidth;
    protected boolean fillHeight;
    /**
     * File name of the background image; it is null after the no-argument constructor.
     */
    protected String imageFileName;
    protected int imageHorizontalAlignment;
    protected int imageVerticalAlignment;
    protected boolean showButtonType;

    public XStreamCanvasSeriliazable() {
    }

    /**
     * Parameter order differs from field order: showGridLines comes before editBackgroundLayer.
     * Callers must follow the parameter order, or the two flags are swapped.
     */
    public XStreamCanvasSeriliazable(LinkedList canvasElements,
             Color backgroundColor,
             Color lineColor,
             int gridWidth,
             int gridHeight,
             boolean snapToGrid,
             boolean showGridLines,
             boolean editBackgroundLayer,
             int width,
             int height,
             boolean fullSizeImage,
             boolean keepRation,
             boolean fillWidth,
             boolean fillHeight,
             String imageFileName,
             int imageHorizontalAlignment,
             int imageVerticalAlignment,
             boolean showButtonType) {
        this.canvasElements = canvasElements;
        this.backgroundColor = backgroundColor;
        this.lineColor = lineColor;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        this.snapToGrid = snapToGrid;
        this.editBackgroundLayer = editBackgroundLayer;
        this.showGridLines = showGridLines;
        this.width = width;
        this.height = height;

        this.fullSizeImage = fullSizeImage;
        this.keepRation = keepRation;
        this.fillWidth = fillWidth;
        this.fillHeight = fillHeight;
        this.imageFileName = imageFileName;
        this.imageHorizontalAlignment = imageHorizontalAlignment;
        this.imageVerticalAlignment = imageVerticalAlignment;
        this.showButtonType = showButtonType;
    }

    public boolean isShowButtonType() {
        return showButtonType;
    }

    public boolean isFullSizeImage() {
        return fullSizeImage;
    }

    public boolean isKeepRation() {
        return keepRation;
    }

    public boolean isFillWidth() {
        return fillWidth;
    }

    public boolean isFillHeight() {
        return fillHeight;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public int getImageHorizontalAlignment() {
        return imageHorizontalAlignment;
    }

    public int getImageVerticalAlignment() {
        return imageVerticalAlignment;
    }

    public LinkedList getCanvasElements() {
        return canvasElements;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public int getGridHeight() {
        return gridHeight;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public boolean isSnapToGrid() {
        return snapToGrid;
    }

    public boolean isShowGridLines() {
        return showGridLines;
    }

    /**
     * The getter's spelling differs from the field name, so callers must use this spelling.
     */
    public boolean isEditBackgroudLayer() {
        return editBackgroundLayer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
