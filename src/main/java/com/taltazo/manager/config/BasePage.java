/*
 * Base for router form pages. It copies the page's hidden inputs (session list, group, action
 * mode, action script, current page) into public string fields, and turns option or checkbox
 * element lists into OptionList contents. Subclasses such as FirewallConfig call these loaders on
 * a parsed page and then echo the hidden fields back in buildParams, so the hidden fields must be
 * loaded before a submit. All fields start as empty strings, so an unparsed page sends empty
 * values rather than null.
 */
package com.taltazo.manager.config;

import com.taltazo.manager.base.BaseParser;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class BasePage extends UrlPage {
    /**
     * Names of the hidden inputs. Subclasses in this package use them both as lookup keys and as
     * request parameter names.
     */
    static String currentPageKey = "current_page";
    static String sidListKey = "sid_list";
    static String groupIdKey = "group_id";
    static String actionModeKey = "action_mode";
    static String actionScriptKey = "action_script";

    public String sid;
    public String groupId;
    public String actionMode;
    public String currentPage;
    public String actionScript;

    public BasePage() {
        sid = "";
        groupId = "";
        actionMode = "";
        currentPage = "";
        actionScript = "";
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setActionMode(String actionMode) {
        this.actionMode = actionMode;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getActionScript() {
        return actionScript;
    }

    public void setActionScript(String actionScript) {
        this.actionScript = actionScript;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * A field is overwritten only when its input is found. A missing input leaves the earlier
     * value, so a reused page object can keep values from a previous load.
     */
    public void loadHiddenFields(Elements items) {
        Element element = BaseParser.findElement(items, sidListKey);
        if (element != null) {
            setSid(element.val());
        }
        element = BaseParser.findElement(items, groupIdKey);
        if (element != null) {
            setGroupId(element.val());
        }
        element = BaseParser.findElement(items, actionModeKey);
        if (element != null) {
            setActionMode(element.val());
        }
        element = BaseParser.findElement(items, actionScriptKey);
        if (element != null) {
            setActionScript(element.val());
        }
        element = BaseParser.findElement(items, currentPageKey);
        if (element != null) {
            setCurrentPage(element.val());
        }
    }

    /**
     * Clears the holder, then appends the text and value of each option in document order, so both
     * lists share indices. The selected index is the last option whose HTML contains "selected"
     * anywhere: for options A, B (selected) and C it becomes 1. If no option matches,
     * setSelectedIndex is not called after the clear.
     */
    public void loadSelectOptions(OptionList holder, Elements options) {
        holder.clear();
        int i = 0;
        for (Element option : options) {
            String html = option.toString();
            String text = option.text();
            if (!text.isEmpty()) {
                holder.getTexts().add(text);
            } else {
                holder.getTexts().add("");
            }
            holder.getValues().add(option.val());
            if (html.contains("selected")) {
                holder.setSelectedIndex(i);
            }
            i++;
        }
    }

    /**
     * Returns the value of the last element whose HTML contains "checked". It returns "0" when
     * none matches or the list is empty. For radios valued 1 and 0 with the second checked, the
     * result is "0".
     */
    public String getCheckedValue(Elements elements) {
        String value = "0";
        for (Element element : elements) {
            String html = element.toString();
            value = html.contains("checked")
                    ? element.val()
                    : value;
        }
        return value;
    }

    /**
     * Works like loadSelectOptions, but the marked index is the last option whose HTML contains
     * "checked".
     */
    public void loadCheckOptions(OptionList holder, Elements options) {
        holder.clear();
        int i = 0;
        for (Element option : options) {
            String html = option.toString();
            String text = option.text();
            if (!text.isEmpty()) {
                holder.getTexts().add(text);
            } else {
                holder.getTexts().add("");
            }
            holder.getValues().add(option.val());
            if (html.contains("checked")) {
                holder.setSelectedIndex(i);
            }
            i++;
        }
    }
}
