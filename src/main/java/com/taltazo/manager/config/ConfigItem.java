/*
 * Holds one editable router setting: a numeric type code, a key used as the form field name, an
 * index for display order, a label, a current value and, for types 3 and 7, an OptionList. Only
 * the three-argument constructor creates that OptionList, so an item built with the no-argument
 * constructor needs setOptionHolder before getValue is called for those types. FirewallConfig
 * fills items through setValue, setLabel and setComment, and reads getValue when it builds request
 * parameters.
 */
package com.taltazo.manager.config;

public class ConfigItem {
    private String name;

    /**
     * Numeric item type, read through getElementType. getType and setType work on the separate
     * elementType string instead.
     */
    private int type;
    private int index;
    private String description;
    private String value;
    private String defaultValue;
    private String comment;
    private OptionList optionHolder;

    private String label;
    private String key;

    /**
     * When nonzero, this reverses the meaning of isChecked.
     */
    private int flag;
    private String elementType;
    private String hint;

    private String onValue;
    private String offValue;

    private String raw;
    private String options;
    // the page function a button row calls, and the prompt shown before it runs
    private String action = "";
    private String content = "";

    public ConfigItem() {
        this.name = null;

        type = 0;
        index = 0;

        description = "";
        value = "";
        defaultValue = "";
        comment = "";
        optionHolder = null;

        label = "";
        key = "";
        flag = 0;
        elementType = "";

        hint = "";
        onValue = "";
        offValue = "";
        raw = "";
        options = "";
    }

    public ConfigItem(int type, String key, int index) {
        this();
        this.type = type;
        this.key = key;
        this.index = index;
        // Only types 3 and 7 get an OptionList. For every other type getOptionHolder returns null.
        if (type == 3 || type == 7) {
            optionHolder = new OptionList();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOffValue() {
        return offValue;
    }

    public void setOffValue(String offValue) {
        this.offValue = offValue;
    }

    public String getOnValue() {
        return onValue;
    }

    public void setOnValue(String onValue) {
        this.onValue = onValue;
    }

    /**
     * Returns the string stored by setOptions.
     */
    public String getRaw() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getType() {
        return elementType;
    }

    public void setType(String elementType) {
        this.elementType = elementType;
    }

    /**
     * With flag 0, the item is checked when the value is "1". Any other flag reverses this, so
     * flag 1 with value "0" counts as checked. For types 3 and 7 this goes through getValue and so
     * tests the selected option's value.
     */
    public boolean isChecked() {
        return flag == 0 ? getValue().equals("1") : !getValue().equals("1");
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public void setKey(String key) {
        this.key = key;
    }

    // Android input type for editing: 2 (number) for type 5, 129 (text password) for type 2, else 1 (text)
    public int getKind() {
        if (type != 5) {
            if (type == 2) {
                return 129;
            }
            return 1;
        }
        return 2;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return label;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getElementType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    /**
     * For types 3 and 7 the stored value is replaced by the list's selected value on every read, so
     * setValue has no lasting effect on select and radio items.
     */
    public String getValue() {
        if (type == 3 || type == 7) {
            value = optionHolder.getSelectedValue();
        }
        return value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Returns the text stored by setComment. FirewallConfig puts there the key of the switch an
     * item depends on.
     */
    public String getDependency() {
        return comment;
    }

    public OptionList getOptionHolder() {
        return optionHolder;
    }

    public void setOptionHolder(OptionList optionHolder) {
        this.optionHolder = optionHolder;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setElementType(int type) {
        this.type = type;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The value read from the router's page, which getValue then returns.
     */
    public void setCurrentValue(String value) {
        this.value = value;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
