/*
 * Holder pairing a dropdown entry's display text with its integer id.
 */
package com.dorvivia.wmpt.view;

public class DropdownItemObject {

    public String text;
    public int id;

    public DropdownItemObject(String text, int id) {
        this.text = text;
        this.id = id;
    }
}
