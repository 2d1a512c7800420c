/*
 * Builds a configurable settings page from a JSON description, fills it with current values from a
 * parsed HTML page, and turns it back into form parameters. The constructor turns each row of the
 * JSON "arr" into a ConfigItem keyed by its field name, and the row's position in the array
 * becomes the item's index. fillFromDocument then looks up each item's element in the HTML page,
 * and buildParams posts the item values. Both walk the items through getSortedItems, so they
 * follow the JSON row order even though the items are stored in a HashMap. buildParams reads the
 * values that fillFromDocument or later edits have set, so the expected order is to construct,
 * then fill, then build.
 */
package com.taltazo.manager.config;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.base.BaseParser;
import com.taltazo.manager.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsonPage extends BasePage {
    /**
     * Items keyed by field name. A later row with the same key replaces the earlier item, and the
     * replacement gets the later row's index.
     */
    private HashMap<String, ConfigItem> items = new HashMap<String, ConfigItem>();
    /**
     * Page type from the optional JSON "type" field. Inside the row loop a local variable named
     * type shadows this field.
     */
    private int type = 0;
    private String productId = "";

    /**
     * A null string leaves an empty page with no items. A JSONException, from a missing key, a
     * missing column or a wrongly typed column, stops the parsing at that point, so items already
     * added are kept and later rows are lost.
     */
    public JsonPage(String s) {
        if (s != null) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                this.title = jsonObject.getString("title");
                this.url = jsonObject.getString("url");
                // This statement and the next one are the only writes to the field, since the type
                // used in the row loop is a local variable.
                this.type = 0;
                if (jsonObject.has("type")) {
                    type = jsonObject.getInt("type");
                }
                JSONArray ja = jsonObject.getJSONArray("arr");
                for (int i = 0; i < ja.length(); i++) {
                    JSONArray ja2 = ja.getJSONArray(i);
                    if (ja2 != null) {
                        // Column 0 selects the router mode the row applies to, column 1 is the
                        // label, column 2 the row kind and column 3 the key.
                        int action = ja2.getInt(0);
                        // A row is kept when its mode is 0 or equals the current
                        // MainActivity.routerMode. With routerMode 1, rows marked 0 or 1 are kept
                        // and rows marked 2 are skipped.
                        if (action == 0 || action == MainActivity.routerMode) {
                            // A kind 0 row becomes a type 6 item with an empty value and comment.
                            // fillFromDocument skips type 6 items and buildParams never posts
                            // them.
                            if (ja2.getInt(2) == 0) {
                                String title = ja2.getString(1);
                                String key = ja2.getString(3);
                                ConfigItem item = new ConfigItem(6, key, i);
                                item.setLabel(title);
                                item.setValue("");
                                item.setComment("");
                                item.setFlag(0);
                                items.put(key, item);
                            } else if (ja2.getInt(2) == 1) {
                                String title = ja2.getString(1);
                                String key = ja2.getString(3);
                                String elementType = ja2.getString(4);
                                String comment = "";
                                String value = "";
                                String flag = "";
                                String hint = "";
                                int elementType0 = 0;
                                // Any element-type string not listed below stays at 1, the same
                                // code as "text".
                                int type = 1;
                                if (elementType.equals("switch")) {
                                    type = 0;
                                } else if (elementType.equals("select")) {
                                    type = 3;
                                } else if (elementType.equals("pass")) {
                                    type = 2;
                                } else if (elementType.equals("num")) {
                                    type = 5;
                                } else if (elementType.equals("text")) {
                                    type = 1;
                                } else if (elementType.equals("area")) {
                                    type = 4;
                                } else if (elementType.equals("radio")) {
                                    type = 7;
                                } else if (elementType.equals("textvalue")) {
                                    type = 8;
                                } else if (elementType.equals("unedit")) {
                                    type = 9;
                                } else if (elementType.equals("submit")) {
                                    type = 10;
                                } else if (elementType.equals("trtd")) {
                                    type = 11;
                                } else if (elementType.equals("apply")) {
                                    type = 12;
                                } else if (elementType.equals("submitd")) {
                                    type = 13;
                                } else if (elementType.equals("submitu")) {
                                    type = 14;
                                } else if (elementType.equals("file")) {
                                    type = 15;
                                }
                                // Column 5, when present, is the comment for every type except
                                // "apply" (type 12).
                                if (ja2.length() > 5 && type != 12)
                                    comment = ja2.getString(5);
                                // The submit variants read their value from column 6 and their
                                // flag from column 7. Keys starting with "-n" also read a hint
                                // from column 8, which is stored as the description;
                                // fillFromDocument later copies it in as the current value.
                                if (elementType.equals("submit") || elementType.equals("submitd") || elementType.equals("submitu")) {
                                    value = ja2.getString(6);
                                    flag = ja2.getString(7);
                                    if (key.startsWith("-n"))
                                        hint = ja2.getString(8);
                                }
                                else if (type == 12)
                                    flag = ja2.getString(6);
                                else
                                    elementType0 = comment.length() != 0 && ja2.length() > 6 ? ja2.getInt(6) : 0;
                                // Type 12 takes its flag from column 6 and its options from column
                                // 7. Other types read column 6 as an integer flag only when
                                // the comment is non-empty and the row has more than six columns,
                                // otherwise 0.
                                ConfigItem item = new ConfigItem(type, key, i);
                                // For type 12 the options string comes from column 7, so such a
                                // row needs at least eight columns or a JSONException ends the
                                // parsing.
                                if (type == 12)
                                    item.setOptions(ja2.getString(7));
                                item.setDescription(hint);
                                item.setLabel(title);
                                // The value and flag columns of the submit variants go to action
                                // and content. For other types they stay empty, except that type
                                // 12 has its flag in content.
                                item.setAction(value);
                                item.setContent(flag);
                                item.setComment(comment);
                                item.setFlag(elementType0);
                                // Replaces any item already stored under the same key.
                                items.put(key, item);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // The stack trace is printed and construction completes with whatever items were
                // parsed before the error.
                e.printStackTrace();
            }
        }

    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getType() {
        return type;
    }

    public ConfigItem getItem(String key) {
        return items.get(key);
    }

    /**
     * Copies the map's values into a new list and sorts it by ascending index, which restores the
     * JSON row order. Items that fillFromDocument marked with index -1 sort ahead of all others.
     * Equal indices compare as 0, and Collections.sort is stable, so ties keep the map's iteration
     * order.
     */
    public ArrayList<ConfigItem> getSortedItems() {
        Comparator comp = new Comparator() {
            public int compare(Object o1, Object o2) {
                ConfigItem u1 = (ConfigItem) o1;
                ConfigItem u2 = (ConfigItem) o2;
                return compareItems(u1, u2);
            }

            public int compareItems(ConfigItem item1, ConfigItem item2) {
                return item1.getIndex() > item2.getIndex() ? 1 : (item1.getIndex() < item2.getIndex() ? -1 : 0);
            }
        };
        ArrayList<ConfigItem> list = new ArrayList<ConfigItem>();
        for (ConfigItem p : items.values()) {
            list.add(p);
        }
        Collections.sort(list, comp);
        return list;
    }

    /**
     * Linear scan that returns the first item with the given index, or null. After
     * fillFromDocument, id -1 can match any of the items marked missing, whichever the HashMap
     * yields first.
     */
    public ConfigItem getItemById(int id) {
        for (ConfigItem item : items.values()) {
            if (item.getIndex() == id)
                return item;
        }
        return null;
    }

    /**
     * Fills current values from the page. BaseParser indexes elements, elements2 and elements3 into
     * inputs, selects and text areas. Each lookup falls back to doc.getElementById, and an item
     * found in neither gets index -1.
     */
    public void fillFromDocument(Document doc, Elements elements,  Elements elements2, Elements elements3) {
        HashMap<String, Element> elementsMap = new HashMap<String, Element>();
        HashMap<String, Element> selectMap = new HashMap<String, Element>();
        HashMap<String, Element> areaMap = new HashMap<String, Element>();
        BaseParser.mapByName(elements, elementsMap);
        BaseParser.mapByName(elements2, selectMap);
        BaseParser.mapByName(elements3, areaMap);
        // When the page has an input named "productid", its value becomes the product id.
        // Otherwise the product id keeps its earlier value, initially empty.
        if (elementsMap.containsKey("productid")) {
            Element element = elementsMap.get("productid");
            setProductId(element.val());
        }

        // Items are walked in row order. Setting an index to -1 inside the loop does not disturb
        // it, because the loop runs over a sorted copy.
        for (ConfigItem item : getSortedItems()) {
            Logger.log("+++++:" + item.getKey() + " " + item.getValue());
            Element element;
            // Keys starting with "-n" need no element lookup. Their current value is the hint read
            // from column 8 in the constructor, or empty.
            if (item.getKey().startsWith("-n")) {
                item.setCurrentValue(item.getDescription());
                continue;
            }
            if (item.getElementType() == 6) {
                continue;
            }
            // 0 reads the checked child, 3 loads select options, 4 reads a text area and its
            // placeholder, and 7 loads check options found by key. 8 takes the text
            // BaseParser.findText finds for "100%", 11 takes the row text for the key, and any
            // other reads the input value and placeholder.
            if (item.getElementType() == 0) {
                element = elementsMap.get(item.getKey());
                if (element != null)
                    item.setCurrentValue(getCheckedValue(element.children()));
                else {
                    element = doc.getElementById(item.getKey());
                    if (element != null)
                        item.setCurrentValue(getCheckedValue(element.children()));
                    else
                        item.setIndex(-1);
                }
            } else if (item.getElementType() == 3) {
                element = selectMap.get(item.getKey());
                if (element != null)
                    loadSelectOptions(item.getOptionHolder(), element.getElementsByTag("option"));
                else {
                    element = doc.getElementById(item.getKey());
                    if (element != null)
                        loadSelectOptions(item.getOptionHolder(), element.getElementsByTag("option"));
                    else
                        item.setIndex(-1);
                }
            } else if (item.getElementType() == 4) {
                element = areaMap.get(item.getKey());
                if (element != null) {
                    item.setCurrentValue(element.val());
                    if (element.hasAttr("placeholder"))
                        item.setHint(element.attr("placeholder"));
                } else {
                    element = doc.getElementById(item.getKey());
                    if (element != null) {
                        item.setCurrentValue(element.val());
                        if (element.hasAttr("placeholder"))
                            item.setHint(element.attr("placeholder"));
                    } else
                        item.setIndex(-1);
                }
            } else if (item.getElementType() == 7) {
                // findValue is called once for the size check and again to load the options. An
                // empty result marks the item missing with index -1.
                if (BaseParser.findValue(elements, item.getKey()).size() > 0)
                    loadCheckOptions(item.getOptionHolder(), BaseParser.findValue(elements, item.getKey()));
                else
                    item.setIndex(-1);
            } else if (item.getElementType() == 8) {
                item.setCurrentValue(BaseParser.findText(doc, "100%"));
            } else if (item.getElementType() == 11) {
                item.setCurrentValue(BaseParser.findRowText(doc, item.getKey()));
            } else {
                element = elementsMap.get(item.getKey());
                if (element != null) {
                    item.setCurrentValue(element.val());
                    if (element.hasAttr("placeholder"))
                        item.setHint(element.attr("placeholder"));
                } else {
                    element = doc.getElementById(item.getKey());
                    if (element != null) {
                        item.setCurrentValue(element.val());
                        if (element.hasAttr("placeholder"))
                            item.setHint(element.attr("placeholder"));
                    } else
                        item.setIndex(-1);
                }
            }
            // Logs the value after filling, to compare with the entry logged above for the same
            // key.
            Logger.log("-----:" + item.getKey() + " " + item.getValue());

        }
    }

    /**
     * Posts the fixed page fields first. On the three ad-filter extension pages, when this page's
     * own enable item is "1", the other two enable flags are posted as "0". Each of those branches
     * calls getItem without a null check, so a missing enable item throws NullPointerException.
     */
    @Override
    public com.loopj.android.http.RequestParams buildParams() {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put(actionModeKey, " Apply ");
        params.put(currentPageKey, getCurrentPage());
        params.put(sidListKey, getSid());
        params.put(groupIdKey, getGroupId());
        params.put(actionScriptKey, getActionScript());
        if (getUrl().equals("Advanced_Extensions_adbyby.asp")) {
            String value = getItem("adbyby_enable").getValue();
            if (value.equals("1")) {
                params.put("adm_enable", "0");
                params.put("koolproxy_enable", "0");
            }
        } else if (getUrl().equals("Advanced_Extensions_adm.asp")) {
            String value = getItem("adm_enable").getValue();
            if (value.equals("1")) {
                params.put("adbyby_enable", "0");
                params.put("koolproxy_enable", "0");
            }
        } else if (getUrl().equals("Advanced_Extensions_koolproxy.asp")) {
            String value = getItem("koolproxy_enable").getValue();
            if (value.equals("1")) {
                params.put("adm_enable", "0");
                params.put("adbyby_enable", "0");
            }
        }
        for (ConfigItem item : getSortedItems()) {
            // Types 6 (kind 0 rows), 9 "unedit", 10 "submit" and 11 "trtd" are never posted. All
            // other types are posted, including "apply", "submitd" and "submitu".
            if (item.getElementType() == 6 || item.getElementType() == 9 || item.getElementType() == 10 || item.getElementType() == 11)
                continue;
            params.put(item.getKey(), item.getValue());
        }
        return params;
    }
}
