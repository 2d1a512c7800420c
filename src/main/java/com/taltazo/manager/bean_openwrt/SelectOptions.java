package com.taltazo.manager.bean_openwrt;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An object which stores possible values of a select option
 *
 */
public class SelectOptions {
	
	private ArrayList<SelectOption> options;
	private int selectedIndex;
	
	/**
	 * Create a new object from jsonArray. Value must be first, label second on
	 * of format <option value="label">
	 * @param jsonArray
	 */
	public SelectOptions (JSONArray jsonArray) {
		this.options = new ArrayList<SelectOption>();
		this.selectedIndex = -1;
		
		try {
			for (int i = 0, len = jsonArray.length(); i < len; i++) {
				SelectOption option = new SelectOption();
				JSONArray obj = jsonArray.getJSONArray(i);
				option.setValue(obj.getString(0));
				option.setLabel(obj.getString(1));
				this.options.add(option);
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * A one-element entry uses its value as the label. For example, [["a"],["b","B"]] gives labels
	 * "a" and "B".
	 */
	public SelectOptions (String json) {
		this.options = new ArrayList<SelectOption>();
		this.selectedIndex = -1;
		try {
			JSONArray jsonArray=new JSONArray(json);

			for (int i = 0, len = jsonArray.length(); i < len; i++) {
				SelectOption option = new SelectOption();
				JSONArray obj = jsonArray.getJSONArray(i);
				option.setValue(obj.getString(0));
				if(obj.length()==1)
				{
					option.setLabel(obj.getString(0));
				}
				else
				{
					option.setLabel(obj.getString(1));

				}
				this.options.add(option);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return the number of select options
	 */
	public int getOptionCount () {
		return this.options.size();
	}

	/**
	 * @return the selectedIndex
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * @return the array of select options values
	 */
	public String[] getValues() {
		String[] labels = new String[this.options.size()];
		Iterator<SelectOption> i = this.options.iterator();
		int j = 0;
		while (i.hasNext()) {
			labels[j] = i.next().getValue();
			j++;
		}
		return (labels);
	}
	
	/**
	 * @param selectedIndex the selectedIndex to set
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	
	/**
	 * Matches on label, not value. An unmatched non-empty v is appended as a new option with value
	 * = label = v and selected; i equals the old size at that point. An unmatched "" leaves the
	 * selection as it was.
	 */
	public void selectByValue (String v) {
		boolean found = false;
		int i;
		SelectOption option;
		
		for (i = 0; i < this.options.size(); i++) {
			if (this.options.get(i).getLabel().equals(v)) {
				this.selectedIndex = i;
				found = true;
				break;
			}
		}
		
		if (!found && !v.equals("")) {
			option = new SelectOption();
			option.setValue(v);
			option.setLabel(v);
			this.options.add(option);
			this.selectedIndex = i;
		}
		
	}
	
	/**
	 * selectedIndex must be in range. At -1, before anything is selected, this throws
	 * IndexOutOfBoundsException.
	 */
	public String getSelectedLabel () {
		return this.options.get(this.selectedIndex).getLabel();
	}

	public String getSelectedValue() {
		return this.options.get(this.selectedIndex).getValue();
	}
	
	class SelectOption {
		private String value = null;
		private String label = null;
		@SuppressWarnings("unused")
		private boolean extra = false;
		/**
		 * @return the value
		 */
		public String getValue() {
			return value;
		}
		/**
		 * @param value the value to set
		 */
		public void setValue(String value) {
			this.value = value;
		}
		/**
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}
		/**
		 * @param label the label to set
		 */
		public void setLabel(String label) {
			this.label = label;
		}
		
		
	}

}
