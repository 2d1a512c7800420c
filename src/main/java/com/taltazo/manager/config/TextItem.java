/*
 * Holds a text string with accessors. The integer value starts at 0 and has no accessors.
 */
package com.taltazo.manager.config;

public class TextItem extends BaseModel {
    private String text;
    private int value;
    public TextItem() {
        text = "";
        value = 0;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
