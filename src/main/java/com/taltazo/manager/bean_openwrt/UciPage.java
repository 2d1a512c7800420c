/*
 * Holds a configuration form page. The constructor reads a title, url and input list from JSON
 * into ConfigItems keyed by name. fillValues copies values for text-area fields from parsed HTML
 * inputs, and buildParams turns the fields into a form post carrying the client token and
 * cbi.submit. Fields live in a HashMap, so code that needs order goes through getSortedFields.
 */
package com.taltazo.manager.bean_openwrt;

import com.loopj.android.http.RequestParams;
import com.taltazo.manager.base.OpenWrtClient;
import com.taltazo.manager.config.BasePage;
import com.taltazo.manager.config.ConfigItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UciPage extends BasePage {

	/**
	 * Keyed by ConfigItem key; adding a second field with the same key replaces the first.
	 */
	private HashMap<String, ConfigItem> fields;
	private String title2="";
	private String url2="";
	private int depth;
	private String description;
	private String submitFlag;

	public UciPage() {
		this(null);
	}

	/**
	 * A null string leaves an empty page. Each input object needs tag, title, class and name; a
	 * JSONException is printed, and inputs parsed before it stay.
	 */
	public UciPage(String josnString) {
		super();
		this.fields = new HashMap<String, ConfigItem>();
		this.depth = 0;
		this.description = "";
		this.submitFlag = "1";
		
		if(josnString!=null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(josnString);
				setTitle(jsonObject.getString("title"));
				setUrl(jsonObject.getString("url"));
				JSONArray jsonArray=jsonObject.getJSONArray("inputs");
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject=jsonArray.getJSONObject(i);
					ConfigItem field=new ConfigItem();
					field.setIndex(jsonObject.getInt("tag"));
					field.setLabel(jsonObject.getString("title"));
					field.setType(jsonObject.getString("class"));
					field.setKey(jsonObject.getString("name"));
					
					// element types: 6 separator, 1 input, 4 text area; other classes are skipped
					switch (field.getType()) {
					case "section":
						field.setElementType(6);
						break;
					case "input":
						field.setElementType(1);
						break;
					case "textarea":
						field.setElementType(4);
						break;
					default:
						// continue skips addField, so other classes never become fields.
						continue;
					}
					this.addField(field);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Title and url are kept in title2 and url2, and the overridden getters read them back from
	 * there.
	 */
	@Override
	public void setTitle(String title) {
		this.title2=title;
	}
	
	@Override
	public void setUrl(String url) {
		this.url2=url;
	}

	public int getDepth() {
		return this.depth;
	}

	@Override
	public String getTitle() {
		return title2;
	}

	@Override
	public String getUrl() {
		return url2;
	}

	public void addField(ConfigItem field) {
		this.fields.put(field.getKey(), field);
	}

	public ArrayList<ConfigItem> getSortedFields() {
		Comparator<ConfigItem> c = new Comparator<ConfigItem>() {
			
			@Override
			public int compare(ConfigItem field1, ConfigItem field2) {
				// Compares instead of subtracting, so extreme indexes cannot overflow; equal
				// indexes keep HashMap iteration order because Collections.sort is stable.
				return ( field1.getIndex() > field2.getIndex()) ? 1 : (( field1.getIndex() < field2.getIndex()) ? -1 : 0);
			}
		};

		ArrayList<ConfigItem> l = new ArrayList<ConfigItem>();

		for (ConfigItem field : this.fields.values())
			l.add(field);

		Collections.sort(l, c);

		return l;
	}

	public ConfigItem getFieldByKey(String key) {
		return fields.get(key);
	}

	/**
	 * Linear scan that returns null when nothing matches; if several fields share an index,
	 * HashMap order decides which one is returned.
	 */
	public ConfigItem getFieldById(int index) {
		ConfigItem field;

		Iterator<ConfigItem> i = fields.values().iterator();

		while (i.hasNext()) {
			field = (ConfigItem) i.next();

			if (field.getIndex() == index)
				return (field);
		}

		return (null);
	}

	/**
	 * Only element type 4 fields take values, each from the first input whose name contains its
	 * key; that full name is stored for buildParams.
	 */
	public void fillValues(Document document, Elements selects, Elements textareas, Elements inputs) {
		ArrayList<ConfigItem> fields = getSortedFields();
		
		for (ConfigItem field : fields) {
			if (field.getElementType() == 6) {

			} else if (field.getElementType() == 4) {
				for (Element input : inputs) {
					if (input.attr("name").contains(field.getKey())) {
						field.setName(input.attr("name"));
						field.setValue(input.val());
						break;
					}
				}
			}
		}
	}

	/**
	 * Type 4 fields post under the name set by fillValues, so fillValues must run first. Type 1
	 * fields post under their key, and sections are left out.
	 */
	@Override
	public RequestParams buildParams() {
		RequestParams reqParams = new RequestParams();	
		reqParams.put("token", OpenWrtClient.token);
		reqParams.put("cbi.submit", "1");
		ArrayList<ConfigItem> fields = getSortedFields();
		for (ConfigItem field : fields) {
			if (field.getElementType() == 4) {
				reqParams.put(field.getName(), field.getValue());
			} else if (field.getElementType() == 1) {
				reqParams.put(field.getKey(), field.getValue());
			}
		}		
		return reqParams;
	}
	
	
}
