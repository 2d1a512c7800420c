/*
 * Models one node of a settings menu built from a JSON queue item: its type code, value, select
 * options and, for list types, child items. The value is kept twice. setValues loads both
 * currentValue and originalValue, while setOriginalValue and selectIndex change only originalValue
 * or the selection, and hasChanges compares the two. For select items, both setters keep the
 * SelectOptions held in isChanged in step through selectByValue.
 */
package com.taltazo.manager.bean_openwrt;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem {
	private int typeCode;
	private String kind;
	private String hint;
	private String target;
	private String originalValue;
	private String currentValue;
	/**
	 * Select options for type 6 items and null for others; the readers below fall back to
	 * originalValue, 0 or an empty array when it is null.
	 */
	private SelectOptions isChanged;
	private String group;
	/**
	 * 1 means simple and 2 advanced, per isSimple and isAdvanced; 0 matches neither.
	 */
	private int mode;
	public UrlParam getUrlParam() {
		return urlParam;
	}

	private UrlParam urlParam;
	private List<MenuItem> children;
	private MenuItem parent;
	private JSONArray sourceArray;
	private boolean changed;
	private boolean modified;

	public MenuItem() {
		this.isChanged=null;
		this.changed=false;
		this.kind = null;
		this.currentValue = null;
		this.originalValue = null;
		this.typeCode = -1;
		this.group = null;
		this.target = null;
		this.mode = 0;
		this.modified = false;
		this.sourceArray = null;
		this.hint = null;
		this.urlParam = null;		
		this.children = null;
		this.parent = null;		
	}

	/**
	 * Reads queueItem by position. A "_LIST" item has an array of [kind, type name] pairs at index
	 * 1. Any other item has the type name at 1, group at 2, mode at 3, value at 4, an option
	 * source or label at 5 and a description at 6, each read only by the types that use it. A
	 * JSONException is printed, and the item keeps whatever was set before it.
	 */
	public MenuItem(JSONArray queueItem, JSONObject ubusObjects, SharedPreferences globalPrefs, String[] selcData) {
		this.isChanged=null;
		this.changed=false;
		this.kind = null;
		this.currentValue = null;
		this.originalValue = null;
		this.typeCode = -1;
		this.group = null;
		this.target = null;
		this.mode = 0;
		this.modified = false;
		this.sourceArray = null;
		this.hint = null;
		this.urlParam = null;
		this.children = null;
		this.parent = null;

		try {
			this.setKind(queueItem.getString(0));
			// Type 7 is set only here, since typeCodeOf never returns it; each child is marked
			// modified.
			if (this.getKind().equals("_LIST")) {
				this.setTypeCode(7);
				JSONArray list = queueItem.getJSONArray(1);
				this.children = new ArrayList<MenuItem>();
				for (int i = 0; i < list.length(); i++) {
					JSONArray arrayData = list.getJSONArray(i);
					MenuItem item = new MenuItem();
					item.setKind(arrayData.getString(0));
					item.setTypeByName(arrayData.getString(1));
					item.setModified(true);					
					this.children.add(item);
				}
			} else {
				String typeName = queueItem.getString(1);
				this.setGroup(queueItem.getString(2));
				this.setTypeByName(typeName);
				// A section (code 0) reads only its value and no mode.
				if (this.getTypeCode() != 0) {
					this.setMode(queueItem.getInt(3));
					if (this.getTypeCode() == 6) {
						// Index 5 names the option source: "pref.key" loads a JSON string stored
						// under key in globalPrefs, defaulting to "[]"; "selc.N" takes
						// selcData[N]; anything else is a key into ubusObjects. For example,
						// "selc.2" gives index 2, which is used only when selcData has at least
						// three entries; otherwise isChanged stays null.
						if (ubusObjects == null || queueItem.getString(5).startsWith("pref.") || queueItem.getString(5).startsWith("selc.")) {
						} else
							this.isChanged= new SelectOptions(ubusObjects.getJSONArray(queueItem.getString(5)));
						if (queueItem.length() > 5 && queueItem.getString(5).startsWith("pref.")
								&& globalPrefs != null) {
									String selcString = queueItem.getString(5);
									String key = selcString.substring(selcString.indexOf('.') + 1);
									String optionsString = globalPrefs.getString(key, "[]");
									this.isChanged= new SelectOptions(optionsString);
						} else if (queueItem.length() > 5 && queueItem.getString(5).startsWith("selc.")
								&& selcData != null) {
									String selcString = queueItem.getString(5);
									int selcIndex = Integer.valueOf(
											selcString.substring(selcString.indexOf('.') + 1));
									if (selcIndex < selcData.length) {
										String optionsString = selcData[selcIndex];
										this.isChanged= new SelectOptions(optionsString);									
									}
								}
						// Loaded after the options exist so selectByValue can mark the matching
						// option, adding a non-empty value as a new option when no label matches.
						this.setValues(queueItem.getString(4));
					} else if (this.getTypeCode() == 8) {
						this.children = new ArrayList<MenuItem>();
						// No value is read for type 8; its children come later from
						// loadArrayItems.
						this.sourceArray = new JSONArray();
					} else if (this.getTypeCode() == 13
							|| this.getTypeCode() == 15) {
						this.setLabel(queueItem.getString(5));
						this.setValues(queueItem.getString(4));
					} else if (this.getTypeCode() == 14) {
						this.setLabel(queueItem.getString(5));
						this.setValues(queueItem.getString(4));
						this.setDescription(queueItem.getString(6));
					} else {						
						if (queueItem.length() == 6 && queueItem.getString(5).contains(".") )
							this.urlParam = new UrlParam(queueItem.getString(5));
						this.setValues(queueItem.getString(4));						
					}
				} else { // section
					this.setValues(queueItem.getString(4));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isEnabled() {
		return changed;
	}

	public void setEnabled(boolean changed) {
		this.changed = changed;
	}
	

	public String[] getOptions() {
		return isChanged !=null ?isChanged.getValues():new String[0];
	}


	/**
	 * @return description
	 */
	public String getDescription() {
		return this.hint;
	}

	/**
	 * @param d
	 *            Set description to d
	 */
	public void setDescription(String d) {
		this.hint = d;
	}

	/**
	 * @param l
	 *            set label to l
	 */
	public void setLabel(String l) {
		this.target = l;
	}

	/**
	 * @return label
	 */
	public String getLabel() {
		return this.target;
	}

	/**
	 * @return list of children
	 */
	public List<MenuItem> getChildren() {
		return children;
	}

	/**
	 * @param parent
	 *            New parent
	 */
	public void setParent(MenuItem parent) {
		this.parent = parent;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * currentValue holds what setValues loaded, while edits change only originalValue or the
	 * selection. For a select item, comparing against the selected value shows whether the user
	 * picked something new.
	 */
	public boolean hasChanges() {
		// A type 8 item counts as changed if any child does; it relies on children existing, which
		// the constructor creates for type 8.
		if (this.getTypeCode() == 8) {
			for (MenuItem item : children)
				if (item.hasChanges())
					return true;
			return false;
		} else if (this.getTypeCode() == 6 && this.isChanged !=null) {
			// A select with nothing chosen reports no change; otherwise the loaded value is
			// compared with the chosen option's value.
			if (this.isChanged.getSelectedIndex() == -1)
				return false;
			return !currentValue.equals(this.isChanged.getSelectedValue());
		}

		// Other items compare the loaded value with the edited one; a null on either side counts
		// as unchanged.
		if (currentValue == null || originalValue == null)
			return false;

		return !currentValue.equals(originalValue);
	}

	/**
	 * Unknown names map to -1. Codes 7 and 9 have no name here; the constructor and loadArrayItems
	 * set them directly.
	 */
	public int typeCodeOf(String s) {
		int code;
		switch (s) {
		case "section":
			code = 0;
			break;
		case "str":
			code = 1;
			break;
		case "int":
			code = 2;
			break;
		case "pass":
			code = 3;
			break;
		case "tog":
			code = 4;
			break;
		case "opp":
			code = 5;
			break;
		case "sel":
			code = 6;
			break;
		case "arr":
			code = 8;
			break;
		case "jsonarr":
			code = 12;
			break;
		case "toggle":
			code = 10;
			break;
		case "del":
			code = 11;
			break;
		case "url":
			code = 13;
			break;
		case "urlp":
			code = 14;
			break;
		case "urlpid":
			code = 15;
			break;
		default:
			code = -1;
			break;
		}
		return (code);
	}

	public void setTypeByName(String s) {
		this.setTypeCode(this.typeCodeOf(s));
	}

	/**
	 * getCurrentValue yields the edited value or the selected label, and setValues makes it the
	 * loaded value too, so for non-select items hasChanges is false afterwards.
	 */
	public void resetValue() {
		this.setValues(this.getCurrentValue());
	}

	/**
	 * Appends one type 9, mode 1 child per string and numbers kind and group by position: with
	 * kind "dns" and group "g", the second entry gets "dns1" and "g1". Calling it twice duplicates
	 * entries, and children must already exist.
	 */
	public void loadArrayItems(JSONArray list, String group) throws JSONException {
		this.sourceArray = list;
		for (int i = 0; i < list.length(); i++) {
			String arrayData = list.getString(i);
			MenuItem item = new MenuItem();
			item.setParent(this);
			item.setKind(this.kind + i);
			item.setValues(arrayData);
			item.setGroup(group + i);
			item.setTypeCode(9);
			item.setMode(1);
			children.add(item);
		}
	}

	public int getTypeCode() {
		return typeCode;
	}

	public boolean isSimple() {
		return (this.mode == 1);
	}

	public boolean isAdvanced() {
		return (this.mode == 2);
	}

	public void setMode(int m) {
		this.mode = m;
	}

	public String getKind() {
		return this.kind;
	}

	public void setKind(String s) {
		this.kind = s;
	}

	/**
	 * Returns the selected option's label when options exist and one is selected, otherwise
	 * originalValue, so it reflects edits rather than the currentValue field.
	 */
	public String getCurrentValue() {
		if (isChanged !=null) {
			if(isChanged.getOptionCount() > 0)
				if (isChanged.getSelectedIndex() == -1)
					return this.originalValue;
				else
					return this.isChanged.getSelectedLabel();
			return this.originalValue;
		} else
			return this.originalValue;
	}

	public JSONArray toJsonArray() {
		JSONArray array = new JSONArray();
		for (MenuItem item : this.children) {
			array.put(item.getCurrentValue());
		}
		return array;
	}

	/**
	 * Records an edit: currentValue is left alone so hasChanges can see the difference.
	 */
	public void setOriginalValue(String v) {
		if (isChanged !=null) {
			this.isChanged.selectByValue(v);
		}	
		this.originalValue = v;
	}

	public void setValues(String v) {
		if (isChanged !=null) {
			this.isChanged.selectByValue(v);
		}		
		this.currentValue = v;
		originalValue = v;
	}

	public void setTypeCode(int t) {
		this.typeCode = t;
	}

	public int getSelectedIndex() {
		return (this.isChanged == null) ? 0 : this.isChanged.getSelectedIndex();
	}

	/**
	 * There is no range check, so an index outside the options makes getSelectedLabel throw
	 * IndexOutOfBoundsException. The chosen label becomes originalValue.
	 */
	public void selectIndex(int i) {
		if (this.isChanged !=null) {
			this.isChanged.setSelectedIndex(i);
			this.setOriginalValue(this.isChanged.getSelectedLabel());
		}
	}

	public String getGroup() {
		return this.group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * Unlike getCurrentValue, shows the selected option's value rather than its label.
	 */
	public String getDisplayValue() {
		if (isChanged !=null) {
			if (this.isChanged.getSelectedIndex() == -1 || this.isChanged.getOptionCount() <= 0)
				return (this.originalValue);
			else
				return (this.isChanged.getSelectedValue());
		} else
			return (this.originalValue);

	}

	/**
	 * Splits at the first dot: "a.b.c" gives section "a" and option "b.c". A string with no dot
	 * makes substring throw, which the constructor avoids by checking for a dot first.
	 */
	public class UrlParam {
		String section = null;
		String option = null;

		public UrlParam(String s) {
			this.section = s.substring(0, s.indexOf('.'));
			this.option = s.substring(s.indexOf('.') + 1);
		}

		public String getSection() {
			return this.section;
		}

		public String getOption() {
			return this.option;
		}
	}

}
