/*
 * Mutable record of one photo: its id, name, the path the grid loads, and a selection flag.
 */
package com.branovex.backgrounderaser.model;

/**
 * One photo of the picker grid.
 */
public class Image {
    public long id;
    public String name;
    public String path;
    public boolean isSelected;

    public Image(long id, String name, String path, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
    }
}
