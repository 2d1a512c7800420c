/*
 * Holds a select list as two parallel lists, display texts and submitted values, plus a selected
 * index that starts at 0. getSelectedValue returns "0" when there are no values, but otherwise
 * indexes values without a range check. getSelectedText returns "" when the index is out of range
 * or the entry is null. findIndex searches the texts, not the values, and returns 0 when nothing
 * matches, which looks the same as a match at position 0. clear empties both lists but leaves
 * selectedIndex unchanged. setTexts and setValues keep the caller's list object itself.
 */
package com.taltazo.manager.config;

import java.util.ArrayList;
import java.util.List;

public class OptionList {

        private List<String> texts = new ArrayList<String>();
        private List<String> values = new ArrayList<String>();
        private int selectedIndex = 0;

        public void clear(){
            texts.clear();
            values.clear();
        }

        public String getSelectedValue() {
            if (values.size() == 0) {
                return "0";
            }
            return values.get(selectedIndex);
        }

        public String getSelectedText() {
            if (texts.size() > 0 && texts.size() > selectedIndex && texts.get(selectedIndex) != null)
                return texts.get(selectedIndex);
            return "";
        }

        public List<String> getTexts() {
            return texts;
        }

        public void setTexts(List<String> texts) {
            this.texts = texts;
        }

        public List<String> getValues() {
            return values;
        }

        public int findIndex(String value) {
            for (int i = 0; i < texts.size(); i++) {
                if (texts.get(i).equals(value)) {
                    return i;
                }
            }
            return 0;
        }

        public void setValues(List<String> values) {
            this.values = values;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }
