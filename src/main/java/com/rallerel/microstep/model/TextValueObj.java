/*
 * Plain holder: both public fields are set by the constructor, with no checks, and can be changed
 * later.
 */
package com.rallerel.microstep.model;

/**
 * A text with an int: a list entry (label and value), or for Utils.getStringSpan the substring to
 * colour and how many characters to colour from where it occurs.
 */
public class TextValueObj {
    public String text;
    public int value;

    public TextValueObj(String text, int value) {
        this.text = text;
        this.value = value;
    }
}
