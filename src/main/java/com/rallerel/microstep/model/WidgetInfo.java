package com.rallerel.microstep.model;

/**
 * Screen position and size of a widget, used to hit-test raw touch coordinates.
 */
public class WidgetInfo {
    /**
     * Four public ints set by the constructor and kept as given, with no checks, so negative sizes
     * are kept too.
     */
    public int positionX, positionY, width, height;

    public WidgetInfo(int positionX, int positionY, int width, int height) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.width = width;
        this.height = height;
    }
}
