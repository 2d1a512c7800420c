/*
 * Collects one HTML form page parsed with jsoup: each parse method walks a set of elements,
 * appends their texts to its own list and records which element is selected. An element counts as
 * selected when its outer HTML, from toString, contains the substring "selected". The parse
 * methods only append, so calling one twice duplicates its list. The selection they find goes into
 * separate fields: a position, an index, a text, the form name or the form extra. The enabled
 * state is kept as the string "1" or "0" rather than a boolean.
 */
package com.taltazo.manager.config;

import com.taltazo.manager.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FormPage extends BaseModel {

    private String value;
    private String hint;
    private String selectedLabel;
    private String selectedText;
    private String suffix;
    private String formName;
    private String formDefault;
    private String formExtra;
    private String formExtra2;

    /**
     * Only setEnabled writes this, and it writes only "1" or "0"; isEnabled is true only for "1".
     */
    private String enabled = "0";
    private List<String> labels = new ArrayList<String>();
    private List<String> texts = new ArrayList<String>();
    private List<String> indexedLabels = new ArrayList<String>();
    private List<String> choices = new ArrayList<String>();
    private List<String> values = new ArrayList<String>();
    private int selectedPosition;
    private int selectedIndex;

    public List<String> getChoices() {
        return choices;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFormDefault() {
        return formDefault;
    }

    public void setFormDefault(String formDefault) {
        this.formDefault = formDefault;
    }

    public List<String> getValues() {
        return values;
    }

    public String getFormExtra() {
        return formExtra;
    }

    public void setFormExtra(String formExtra) {
        this.formExtra = formExtra;
    }

    public String getFormExtra2() {
        return formExtra2;
    }

    public void setFormExtra2(String formExtra2) {
        this.formExtra2 = formExtra2;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Uses selectedIndex as a list position in indexedLabels, but parseIndexedLabels fills
     * selectedIndex from the selected element's value attribute, so a value outside the list's
     * range throws IndexOutOfBoundsException.
     */
    public String getCurrentLabel() {
        return indexedLabels.get(getSelectedIndex());
    }

    public List<String> getIndexedLabels() {
        return indexedLabels;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    public String getEnabledFlag() {
        return enabled;
    }

    public boolean isEnabled() {
        return enabled.equals("1");
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getSelectedLabel() {
        return selectedLabel;
    }

    public void setSelectedLabel(String selectedLabel) {
        this.selectedLabel = selectedLabel;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException.
     */
    public void setEnabled(Boolean enabled) {
        if (enabled)
            this.enabled = "1";
        else
            this.enabled = "0";
    }

    public List<String> getLabels() {
        return labels;
    }

    public List<String> getTexts() {
        return texts;
    }

    /**
     * Keeps only elements with non-empty text, and counts the selected position from 1 among those
     * kept. For example, texts "", "A" and a selected "B" give labels [A, B] and selectedPosition
     * 2.
     */
    public void parseLabels(Elements Labels) {
        int i = 0;
        Logger.log("ss_method:" + Labels.size());
        for (Element l : Labels) {
            String s = l.toString();
            String t = l.text();
            Logger.log("ss_method:" + t);
            if (!t.isEmpty()) {
                labels.add(t);
                if (s.contains("selected")) {
                    setSelectedLabel(t);
                    // i counts only kept labels, and the +1 makes the stored position 1-based.
                    setSelectedPosition(i + 1);
                }
                i++;
            }

        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Both branches add the element's text, so texts gets exactly one entry per element and stays
     * aligned with element order. The selected position comes from the element's value attribute
     * parsed as an integer, so a non-numeric value throws NumberFormatException. This method and
     * parseLabels both write selectedPosition, so the one called last wins.
     */
    public void parseTexts(Elements Labels) {
        for (Element l : Labels) {
            String s = l.toString();
            String t = l.text();
            if (!t.isEmpty()) {
                texts.add(t);
            } else {
                texts.add("");
            }
            if (s.contains("selected")) {
                setSelectedText(t);
                setSelectedPosition(Integer.valueOf(l.val()));
            }

        }
    }

    /**
     * Unlike parseTexts, this skips elements with empty text, and it checks for a selection only
     * on the elements it keeps. selectedIndex is taken from the value attribute, not from the list
     * position.
     */
    public void parseIndexedLabels(Elements Labels) {
        for (Element l : Labels) {
            String s = l.toString();
            String t = l.text();
            if (!t.isEmpty()) {
                indexedLabels.add(t);
                if (s.contains("selected")) {
                    setSelectedIndex(Integer.valueOf(l.val()));
                }
            }
        }
    }

    /**
     * Adds one entry per element, and puts the selected element's value attribute into formName.
     * If several elements are selected, the last one wins.
     */
    public void parseChoices(Elements Labels) {
        for (Element l : Labels) {
            String s = l.toString();
            String t = l.text();
            if (!t.isEmpty()) {
                choices.add(t);
            } else {
                choices.add("");
            }
            if (s.contains("selected")) {
                setFormName(l.val());
            }
        }
    }

    /**
     * Adds one entry per element, and puts the selected element's value attribute into formExtra.
     */
    public void parseValues(Elements Labels) {
        for (Element l : Labels) {
            String s = l.toString();
            String t = l.text();
            if (!t.isEmpty()) {
                values.add(t);
            } else {
                values.add("");
            }
            if (s.contains("selected")) {
                setFormExtra(l.val());
            }
        }
    }
}
