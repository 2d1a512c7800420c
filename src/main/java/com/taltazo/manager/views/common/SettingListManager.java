/*
 * Builds and updates a QMUI grouped settings list from plain titles, menu option descriptions or
 * config entries. Sections are created under a tag with addSection, filled by the add methods, and
 * only appear in the list view after attachSection; each row is kept in a map by its key so later
 * updates can find it. The option and config paths read a type code from each entry to choose the
 * row's accessory, input type and colours, and whether taps and switch changes reach the caller.
 * The update methods change the detail text, switch state or visibility of rows already added, and
 * skip keys that have no row.
 */
package com.taltazo.manager.views.common;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.taltazo.manager.R;
import com.taltazo.manager.bean_openwrt.MenuItem;
import com.taltazo.manager.config.ConfigItem;
import com.taltazo.manager.util.FileUtil;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingListManager {
    /**
     * The list view that attached sections are added to and removed from.
     */
    private QMUIGroupListView groupListView;
    /**
     * Rows by key; a later row with the same key replaces the earlier one in the map.
     */
    private HashMap<String, QMUICommonListItemView> itemViews;
    /**
     * Sections by tag, attached or not; a section must be here before items can be added to it.
     */
    private HashMap<String, QMUIGroupListView.Section> sections;
    /**
     * Tags of the sections now in the list view, checked so none is added twice.
     */
    private List<String> attachedSections;
    private Context context = null;

    public SettingListManager(Context context, QMUIGroupListView groupListView) {
        this.context = context;
        this.groupListView = groupListView;
        itemViews = new HashMap<>();
        sections = new HashMap<>();
        attachedSections = new ArrayList<>();
        itemViews.clear();
        sections.clear();
        attachedSections.clear();
    }

    public int getItemCount() {
        return itemViews.size();
    }

    public int getSectionCount() {
        return sections.size();
    }

    /**
     * Builds a manager around a new, empty group list view that the caller still has to place in a
     * layout.
     */
    public static SettingListManager create(Context context) {
        return new SettingListManager(context, new QMUIGroupListView(context));
    }

    public QMUIGroupListView getGroupListView() {
        return groupListView;
    }

    public QMUIGroupListView.Section getSection(String key) {
        return sections.get(key);
    }

    public QMUICommonListItemView getItem(String key) {
        return itemViews.get(key);
    }

    /**
     * Removes the section from the list view and from both collections; its rows stay in
     * itemViews, and attaching the tag again does nothing until addSection makes a new section.
     */
    public void detachSection(String tag) {
        if (sections.containsKey(tag)) {
            sections.get(tag).removeFrom(groupListView);
            sections.remove(tag);
            attachedSections.remove(tag);
        }
    }

    public void attachSection(String tag) {
        // Only a known section that is not yet attached is added, so repeated calls add it once.
        if (!attachedSections.contains(tag) && sections.get(tag) != null) {
            sections.get(tag).addTo(groupListView);
            attachedSections.add(tag);
        }

    }


    /**
     * Only registers the section; it stays out of the list view until attachSection. Reusing a tag
     * replaces the mapped section, and the tag is returned as given.
     */
    public String addSection(String title, String tag) {
        QMUIGroupListView.Section section = QMUIGroupListView.newSection(context).
                setTitle(title);
        sections.put(tag, section);
        return tag;
    }

    /**
     * Creates a row with title and detail text and registers it under key, which is also its view
     * tag. accessoryType uses QMUI's codes: 0 none, 1 chevron, 2 switch. The section tag must
     * already be in sections, or the lookup at the end throws a NullPointerException.
     */
    public QMUICommonListItemView addItem(
            String title, String detail,
            String key,
            int icon, int accessoryType, boolean passwordInput, String section,
            View.OnClickListener clickListener, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        QMUICommonListItemView item = groupListView.createItemView(title);
        item.setTag(key);
        item.getTextView().setTextSize(FileUtil.getAxisTextSize(context, R.dimen.font_size_16));
        item.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(context, R.dimen.font_size_16));
        item.setDetailText(detail);
        item.setAccessoryType(accessoryType);
        // The password variation makes the detail text display masked.
        if (passwordInput) {
            item.getDetailTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        itemViews.put(key, item);
        // When the row has a switch it gets the shared change listener and the key as its tag, so
        // one listener can tell the switches apart.
        if (item.getSwitch() != null) {
            item.getSwitch().setOnCheckedChangeListener(checkedChangeListener);
            item.getSwitch().setTag(key);
        }
        sections.get(section).addItemView(item, clickListener);
        return item;
    }

    /**
     * Builds a row from a menu option. Type codes -1, 0 and 7 get no row, and type 8 is a group
     * whose children each get their own row; null is returned in both cases. Any other code gets a
     * row titled by the option's group and stored under its kind.
     */
    public QMUICommonListItemView addOptionItem(
            MenuItem menuItem, String value, String section,
            View.OnClickListener clickListener, CompoundButton.OnCheckedChangeListener checkedChangeListener) {

        if (menuItem.getTypeCode() == -1 ||
                menuItem.getTypeCode() == 7 ||
                menuItem.getTypeCode() == 0) {
            return null;
        }

        // type 8 holds nested options, each added on its own
        if (menuItem.getTypeCode() == 8) {

            // Each child is added with its own current value rather than the value passed for the
            // group, and the rows it returns are not collected.
            for (MenuItem option : menuItem.getChildren()) {
                addOptionItem(option, option.getCurrentValue(), section, clickListener, checkedChangeListener);
            }

            return null;
        }

        QMUICommonListItemView item = groupListView.createItemView(menuItem.getGroup());
        item.setTag(menuItem.getKind());

        item.getTextView().setTextSize(FileUtil.getAxisTextSize(context, R.dimen.font_size_16));
        item.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(context, R.dimen.font_size_16));

        // An option whose isEnabled() returns true is hidden; otherwise it is shown.
        if (menuItem.isEnabled()) {
            item.setVisibility(View.GONE);
        } else {
            item.setVisibility(View.VISIBLE);
        }

        // Codes 1, 9 and 12 show the value as plain text, 2 as a number and 3 masked; 6 shows the
        // option's display value with a chevron; 11 is drawn red and 13 to 15 green. Any other
        // code keeps only the title.
        switch (menuItem.getTypeCode()) {
            case 1:
            case 9:
            case 12:
                item.setDetailText(value);
                item.setAccessoryType(0);
                item.getDetailTextView().setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 2:
                item.setDetailText(value);
                item.setAccessoryType(0);
                item.getDetailTextView().setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 3:
                item.setDetailText(value);
                item.setAccessoryType(0);
                item.getDetailTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case 6:
                item.setDetailText(menuItem.getDisplayValue());
                item.setAccessoryType(1);
                break;
            // The switch codes read value differently: 4 is on for "1", 5 for "0" and 10 for "on".
            // value must not be null for them.
            case 4:
                item.setAccessoryType(2);
                item.getSwitch().setChecked(value.equals("1"));
                item.getSwitch().setOnCheckedChangeListener(checkedChangeListener);
                item.getSwitch().setTag(menuItem.getKind());
                break;
            case 5:
                item.setAccessoryType(2);
                item.getSwitch().setChecked(value.equals("0"));
                // A type 5 switch reports changes only for simple options; otherwise its listener
                // is cleared.
                if (menuItem.isSimple()) {
                    item.getSwitch().setOnCheckedChangeListener(checkedChangeListener);
                } else {
                    item.getSwitch().setOnCheckedChangeListener(null);
                }
                item.getSwitch().setTag(menuItem.getKind());
                break;
            case 10:
                item.setAccessoryType(2);
                item.getSwitch().setChecked(value.equals("on"));
                item.getSwitch().setOnCheckedChangeListener(checkedChangeListener);
                item.getSwitch().setTag(menuItem.getKind());
                break;
            case 11:
                item.setDetailText(value);
                item.getTextView().setTextColor(Color.RED);
                item.getDetailTextView().setTextColor(Color.RED);
                item.setAccessoryType(0);
                break;
            case 13:
            case 14:
            case 15:
                item.setDetailText(value);
                item.getTextView().setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_GREEN);
                item.getDetailTextView().setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_GREEN);
                item.setAccessoryType(0);
                break;
            default:
                break;
        }

        // Children of a type 8 group end up here one by one, each under its own kind.
        itemViews.put(menuItem.getKind(), item);

        // Rows of options that are not simple are added with no click listener.
        if (menuItem.isSimple()) {
            sections.get(section).addItemView(item, clickListener);
        } else {
            sections.get(section).addItemView(item, null);
        }
        return item;
    }

    /**
     * Like addItem, but takes the config entry, whose element type 4 switches the row to a
     * horizontal layout; nothing is returned, so callers reach the row through getItem(key).
     */
    public void addConfigItem(
            ConfigItem configItem, String title, String detail,
            String key,
            int icon, int accessoryType, boolean passwordInput, String section,
            View.OnClickListener clickListener, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        QMUICommonListItemView item = groupListView.createItemView(title);
        item.getTextView().setTextSize(FileUtil.getAxisTextSize(context, R.dimen.font_size_16));
        item.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(context, R.dimen.font_size_16));
        item.setTag(key);
        item.setDetailText(detail);
        if (configItem.getElementType() == 4) {
            item.setOrientation(LinearLayout.HORIZONTAL);
        }
        item.setAccessoryType(accessoryType);
        if (passwordInput) {
            item.getDetailTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        itemViews.put(key, item);
        if (item.getSwitch() != null) {
            item.getSwitch().setOnCheckedChangeListener(checkedChangeListener);
            item.getSwitch().setTag(key);
        }
        sections.get(section).addItemView(item, clickListener);
    }

    /**
     * Adds one config entry as a row whose form depends on its element type; type 6 gets no row.
     * With a dependency, the row is visible only if the dependency's value ends in "1", so "1" or
     * "01" shows it and "0" hides it; a null dependency leaves it as created.
     */
    public void addConfigItemWithDependency(ConfigItem item, ConfigItem dependency, String sectionKey,
                                            View.OnClickListener clickListener, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        if (item.getElementType() == 6) {
            return;
        }

        // Inside each branch the element type is fixed, so the ternaries resolve to constants. The
        // accessory is 2 here, 1 for type 3 and 0 for type 4, and passwordInput is true only for
        // type 2 in the last branch.
        if (item.getElementType() == 0) {
            // Type 0 is a switch row showing the raw value that reports changes but not taps; the
            // index is passed as the icon argument.
            addItem(item.getTitle(),
                    item.getRaw(),
                    item.getKey(),
                    item.getIndex(),
                    item.getElementType() == 0 ? 2 : 0,
                    item.getElementType() == 2,
                    sectionKey, null, checkedChangeListener);
            if (dependency != null) {
                this.getItem(item.getKey()).setVisibility(dependency.getValue().endsWith("1") ? View.VISIBLE : View.GONE);
            }
        } else if (item.getElementType() == 3) {
            // Type 3 shows the selected option's text with a chevron and reports taps only.
            addItem(item.getTitle(),
                    item.getOptionHolder().getSelectedText(),
                    item.getKey(),
                    item.getIndex(),
                    item.getElementType() == 0 ? 2 : 1,
                    item.getElementType() == 2,
                    sectionKey, clickListener, null);
            if (dependency != null) {
                this.getItem(item.getKey()).setVisibility(dependency.getValue().endsWith("1") ? View.VISIBLE : View.GONE);
            }
        } else if (item.getElementType() == 4) {
            // Type 4 goes through addConfigItem to get its horizontal layout.
            addConfigItem(
                    item,
                    item.getTitle(),
                    item.getRaw(),
                    item.getKey(),
                    item.getIndex(),
                    item.getElementType() == 0 ? 2 : 0,
                    item.getElementType() == 2,
                    sectionKey, clickListener, null
            );
            if (dependency != null) {
                this.getItem(item.getKey()).setVisibility(dependency.getValue().endsWith("1") ? View.VISIBLE : View.GONE);
            }
        } else {
            // Any other type shows the raw value with no accessory; type 2 masks it.
            addItem(item.getTitle(),
                    item.getRaw(),
                    item.getKey(),
                    item.getIndex(),
                    item.getElementType() == 0 ? 2 : 0,
                    item.getElementType() == 2,
                    sectionKey, clickListener, null);
            if (dependency != null) {
                this.getItem(item.getKey()).setVisibility(dependency.getValue().endsWith("1") ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Refreshes a row made by addOptionItem with a new value. It skips the same type codes and any
     * kind with no row; addOptionItem stores no row for a type 8 group itself, so its children
     * have to be updated one by one. Codes not handled in the switch below only get their
     * visibility refreshed.
     */
    public void updateOptionItem(MenuItem menuItem, MenuItem modifier, String value) {

        if (menuItem.getTypeCode() == -1 ||
                menuItem.getTypeCode() == 7 ||
                menuItem.getTypeCode() == 0) {
            return;
        }

        QMUICommonListItemView item = this.getItem(menuItem.getKind());

        if (item == null) {
            return;
        }

        if (menuItem.isEnabled()) {
            item.setVisibility(View.GONE);
        } else {
            item.setVisibility(View.VISIBLE);
        }

        // The switch codes use the same on values as addOptionItem: "1" for 4, "0" for 5 and "on"
        // for 10.
        switch (menuItem.getTypeCode()) {
            case 1:
                item.setDetailText(value);
                break;
            case 2:
                item.setDetailText(value);
                break;
            case 3:
                item.setDetailText(value);
                break;
            case 4:
                item.getSwitch().setChecked(value.equals("1"));
                break;
            case 5:
                item.getSwitch().setChecked(value.equals("0"));
                break;
            case 10:
                item.getSwitch().setChecked(value.equals("on"));
                break;
            case 6:
                item.setDetailText(menuItem.getDisplayValue());
                break;
            default:
                break;
        }

    }

    /**
     * Applies only the isEnabled rule, showing or hiding an existing row without touching its
     * content.
     */
    public void updateOptionVisibility(MenuItem menuItem) {

        if (menuItem.getTypeCode() == -1 ||
                menuItem.getTypeCode() == 7 ||
                menuItem.getTypeCode() == 0) {
            return;
        }

        QMUICommonListItemView item = this.getItem(menuItem.getKind());

        if (item == null) {
            return;
        }

        if (menuItem.isEnabled()) {
            item.setVisibility(View.GONE);
        } else {
            item.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes a row made by addConfigItemWithDependency from the entry's current value and
     * applies the dependency rule again.
     */
    public void updateConfigItem(ConfigItem configItem, ConfigItem dependency) {

        if (configItem.getElementType() == 6) {
            return;
        }

        QMUICommonListItemView item = this.getItem(configItem.getKey());

        if (item == null) {
            return;
        }
        if (configItem.getElementType() == 0) {
            // A type 0 row was built with a switch accessory, so its switch is there; it is on
            // only for the exact value "1".
            item.getSwitch().setChecked(configItem.getValue().equals("1"));
            if (dependency != null) {
                this.getItem(configItem.getKey()).setVisibility(dependency.getValue().endsWith("1") ? View.VISIBLE : View.GONE);
            }
        } else if (configItem.getElementType() == 3) {
            item.setDetailText(configItem.getOptionHolder().getSelectedText());
            if (dependency != null) {
                this.getItem(configItem.getKey()).setVisibility(dependency.getValue().endsWith("1") ? View.VISIBLE : View.GONE);
            }
        } else if (configItem.getElementType() == 7) {
            item.setDetailText(configItem.getOptionHolder().getSelectedText());
            if (dependency != null) {
                this.getItem(configItem.getKey()).setVisibility(dependency.getValue().endsWith("1") ? View.VISIBLE : View.GONE);
            }
        } else {
            // An empty value clears the detail text and shows the comment as a hint.
            if (configItem.getValue().length() == 0) {
                item.setDetailText("");
                item.getDetailTextView().setHint(configItem.getHint());
            } else {
                item.setDetailText(configItem.getValue());
            }
            if (dependency != null) {
                this.getItem(configItem.getKey()).setVisibility(dependency.getValue().endsWith("1") ? View.VISIBLE : View.GONE);
            }
        }
    }
}
