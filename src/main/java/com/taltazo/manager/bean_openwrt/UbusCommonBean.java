/*
 * Drives a generic ubus call from a JSON page description. The string constructor reads the call
 * target, the config, section, type and values, and the UI flags; toJson sends them as a JSON-RPC
 * envelope, and parseResponse reshapes the reply into result. loadOptions separately turns the
 * description's option array into MenuItem entries, filled from a config JSON. Both parseResponse
 * and loadOptions read the json field, so they need a bean built with the string constructor.
 */
package com.taltazo.manager.bean_openwrt;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import com.taltazo.manager.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UbusCommonBean extends JsonRpcRequest {
	private String title = "";
	private JSONObject json = null;
	private String restart = null;
	private String status = null;
	private int counter = 0;
	private JSONArray optionArray = null;
	/**
	 * Cleared at the start of loadOptions and set only after every option is built, so it stays
	 * false if loading throws.
	 */
	private boolean loaded = false;
	

	/**
	 * Built by loadOptions with one MenuItem per entry of the option array; it is null until then.
	 */
	private ArrayList<MenuItem> optionList = null;

	private boolean addButton = false;
	private boolean commitButton = false;
	/**
	 * The field in each returned entry whose value groups entries in parseResponse; when it is
	 * non-null, parseResponse takes the grouping path.
	 */
	private String opSelectKey = null;
	private String sectionName = null;
	private int addType = 0;
	private boolean sectionFlag = false;
	private String addSectionType = null;
	/**
	 * The name of a returned entry that the grouping path in parseResponse leaves out.
	 */
	private String skip = null;
	/**
	 * buildParams adds this to params as name whenever it is not null.
	 */
	private String name = null;
	private boolean reflash = true; //刷新功能
	private boolean copySet = true; //复制功能
	
	private String dataUri = null;
	
	/**
	 * Leaves json null, and parseResponse and loadOptions both dereference json.
	 */
	public UbusCommonBean() {
		
	}
	
	/**
	 * commitbutton and addbutton must both be present. A missing key or a malformed string throws
	 * JSONException, which is caught and printed, and every later field keeps its default.
	 */
	public UbusCommonBean(String json_str) {
		try {
			this.json = new JSONObject(json_str);
			
			if(this.json.getInt("commitbutton") == 1){
				commitButton = true;
			}
			
			if(this.json.getInt("addbutton") == 1){
				addButton = true;
			}
			
			
			// When ver is present, only version 1 is read further; any other ver value leaves
			// everything after the two button flags at its defaults.
			if (this.json.has("ver")) {
				if (this.json.getInt("ver") == 1) {

					if (this.json.has("restart"))
						setRestart(this.json.getString("restart"));
					if (this.json.has("status"))
						setStatus(this.json.getString("status"));
					if (this.json.has("datauri"))
						setDataUri(this.json.getString("datauri"));
					
					
					// get holds the call target (id, method, object, opmethod) and the config,
					// section, type and values that go into params.
					JSONObject val = this.json.getJSONObject("get");
					setCallParams(val.getInt("id"),
							val.getString("method"), val.getString("object"),
							val.getString("opmethod"));

					setConfigValues(val.getString("config"),
							val.getString("section"), val.getString("type"),
							val.getJSONObject("values"));
					
					setTitle(this.json.getString("title"));
				}
			}else{
				
				if(this.json.has("reflash"))
					setReflash(this.json.getBoolean("reflash"));
				
				if(this.json.has("addtype"))
					setAddType(this.json.getInt("addtype"));
				
				if(this.json.has("addsectiontype"))
					setAddSectionType(this.json.getString("addsectiontype"));
				
				if (this.json.has("restart"))
					setRestart(this.json.getString("restart"));
				if (this.json.has("status"))
					setStatus(this.json.getString("status"));
				if (this.json.has("datauri"))
					setDataUri(this.json.getString("datauri"));
				
				if (this.json.has("op_select_key"))
					setOpSelectKey(this.json.getString("op_select_key"));
				if (this.json.has("copyset"))
					setCopySet(this.json.getBoolean("copyset"));
				
				// nameforsection and skip are optional here, but every other key read from get is
				// required.
				JSONObject val = this.json.getJSONObject("get");
				if (val.has("nameforsection"))
					setSectionName(val.getString("nameforsection"));
				if (val.has("skip"))
					setSkip(val.getString("skip"));
				
				setCallParams(val.getInt("id"),
						val.getString("method"), val.getString("object"),
						val.getString("opmethod"));

				setConfigValues(val.getString("config"),
						val.getString("section"), val.getString("type"),
						val.getJSONObject("values"));
				
				setTitle(this.json.getString("title"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	public boolean isReflash() {
		return reflash;
	}

	public void setReflash(boolean reflash) {
		this.reflash = reflash;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isCopySet() {
		return copySet;
	}

	public void setCopySet(boolean copySet) {
		this.copySet = copySet;
	}
	
	public String getSkip() {
		return skip;
	}

	public void setSkip(String skip) {
		this.skip = skip;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	
	public String getAddSectionType() {
		return addSectionType;
	}

	public void setAddSectionType(String addSectionType) {
		this.addSectionType = addSectionType;
	}
	
	public boolean isSectionFlag() {
		return sectionFlag;
	}

	public void setSectionFlag(boolean sectionFlag) {
		this.sectionFlag = sectionFlag;
	}
	
	public int getAddType() {
		return addType;
	}

	public void setAddType(int addType) {
		this.addType = addType;
	}

	public String getOpSelectKey() {
		return opSelectKey;
	}

	public void setOpSelectKey(String opSelectKey) {
		this.opSelectKey = opSelectKey;
	}

	public boolean isAddButton() {
		return addButton;
	}

	
	public boolean isCommitButton() {
		return commitButton;
	}

	public ArrayList<MenuItem> getOptions() {
		return optionList;
	}


	
	/**
	 * Returns the value read from the datauri key.
	 */
	public String getPath() {
		return dataUri;
	}

	public void setDataUri(String dataUri) {
		this.dataUri = dataUri;
	}



	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public JSONObject getJson() {
		return json;
	}
	
	/**
	 * Sets the inherited call target and marks the request prepared. toJson later sends the id as
	 * a string.
	 */
	public void setCallParams(int id,String method,String object,String opmethod) throws JSONException {
		this.requestId = id;
		this.rpcMethod=method;
		this.ubusObject = object;
		this.ubusMethod = opmethod;

		this.prepared = true;
	}
	
	/**
	 * Here errorMessage carries the section type from setConfigValues, so a non-null value also
	 * replaces type in params.
	 */
	@Override
	public void setErrorMessage(String errorMessage) {
		super.setErrorMessage(errorMessage);
		if(errorMessage!=null)
			try {
				this.params.put("type", errorMessage);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	public String getRestart() {
		return restart;
	}

	public void setRestart(String restart) {
		this.restart = restart;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Stores config, section, type and values in the inherited payloadName, resultKey,
	 * errorMessage and requestObject fields, then copies them into params. A null argument or the
	 * literal string null skips that field. For example, on a fresh bean, config network, section
	 * lan and type null put config and section into params but no type.
	 */
	public void setConfigValues(String config,String section,String type,JSONObject values) throws JSONException{
		
		if(section!=null&&!section.equals("null"))
			this.resultKey = section;

		if(values!=null)
			this.requestObject = values;
		
		if(type!=null&&!type.equals("null"))
			this.errorMessage = type;
		
		if(config!=null&&!config.equals("null"))
			this.payloadName = config;
		
		this.prepared = true;

		if(this.payloadName!=null)
			this.params.put("config", config);
		if(this.resultKey!=null)
			this.params.put("section", section);
		if(this.errorMessage!=null)
			this.params.put("type", type);
		if(this.requestObject!=null)
			this.params.put("values", values);
	}
	
	/**
	 * Replaces the parent's layout with [sessionId, ubusObject, ubusMethod, params] without
	 * calling the parent. params keeps whatever setConfigValues and setErrorMessage put there.
	 */
	@Override
	protected void buildParams() throws JSONException {
		this.paramsArray = new JSONArray();
		this.paramsArray.put(this.sessionId);
		this.paramsArray.put(this.ubusObject);
		this.paramsArray.put(this.ubusMethod);
		
		if(this.name!=null){
			this.params.put("name", this.name);
		}
		
		this.paramsArray.put(this.params);
	}
	/**
	 * Writes the envelope itself instead of calling the parent's toJson. The id is sent as a
	 * string, such as "5", and the request is logged.
	 */
	@Override
	public JSONObject toJson() throws JSONException {
		buildParams();
		JSONObject jsonObj = new JSONObject();

		jsonObj.put("jsonrpc", "2.0");
		jsonObj.put("id", String.valueOf(this.requestId));
		jsonObj.put("method", rpcMethod);
		jsonObj.put("params", this.paramsArray);
		Logger.log("createRequest UbusCommonBean:"+jsonObj.toString());
		return jsonObj;
	}

	/**
	 * Left empty because the call target comes from setCallParams in the string constructor.
	 */
	@Override
	public void prepareParams() {
		
	}

	/**
	 * Expects response.result to be [errorCode, object]. The method uses grouping when opSelectKey
	 * is set, copies values as they are when get has no formatdata, and otherwise nests child
	 * entries under their parents.
	 */
	@Override
	public void parseResponse() throws JSONException {
		JSONObject get = this.json.getJSONObject("get");
		if(this.getOpSelectKey() !=null){
			JSONArray result_array = this.response.getJSONArray("result");
			// result is only replaced when this code is 0.
			this.errorCode = result_array.getInt(0);
			if(this.errorCode == 0){
				JSONObject result_jó = result_array.getJSONObject(1);
				// "values" is read only once errorCode is 0.
				JSONObject r_val_jó = result_jó.getJSONObject("values");
			
				JSONObject format_list_t = new JSONObject();
				JSONObject option_jó = this.json.getJSONObject("options");
				
				JSONArray val_names = r_val_jó.names();
				JSONArray option_names = option_jó.names();
				
				Logger.log("names:"+val_names.toString());
				Logger.log("optionnames:"+option_names.toString());
				// One suffix counter is shared by all duplicate keys, so a second dhcp and then a
				// second static become dhcp-1 and static-2.
				int i_t = 1;
				for(int i = 0; i < val_names.length(); i++){
					String v_name = val_names.getString(i);
					// The first entry for a select value is kept only if options names that value.
					// Later entries with the same value are kept as value-n without that check.
					// For example, two entries with proto dhcp, where options has dhcp, give dhcp
					// and dhcp-1.
					if(this.skip == null || !this.skip.equals(v_name)){
					
						JSONObject val_jó = r_val_jó.getJSONObject(v_name);
						if(format_list_t.has(val_jó.getString(this.getOpSelectKey()))){
							
							format_list_t.put(val_jó.getString(this.getOpSelectKey())+"-"+i_t, val_jó);
							i_t++;
						}else{
							if(option_jó.has(val_jó.getString(this.getOpSelectKey()))){
								format_list_t.put(val_jó.getString(this.getOpSelectKey()), val_jó);
							}
						}
					}
				}
				this.result = new JSONObject(new LinkedHashMap()); //按加入顺序输出

				// Entries keyed by an options name are placed first, in option_names order.
				// Removing them leaves only the suffixed duplicates for the loop below.
				for(int i = 0; i < option_names.length(); i++){
					Logger.log("formatedList_t:"+format_list_t.toString());
					if(format_list_t.has(option_names.getString(i))){
						Logger.log(option_names.getString(i)+" add "+format_list_t.getJSONObject(option_names.getString(i)));
						this.result.put(option_names.getString(i), format_list_t.getJSONObject(option_names.getString(i)));
						format_list_t.remove(option_names.getString(i));
					}
				}
				
				if(format_list_t.length() >0 ){
					JSONArray other_names = format_list_t.names();
					for(int i = 0; i < other_names.length(); i++){
						this.result.put(other_names.getString(i), format_list_t.getJSONObject(other_names.getString(i)));
						format_list_t.remove(other_names.getString(i));
					}
				}
			}
			Logger.log("formatedList:"+this.result.toString());
		}else{
			if(!get.has("formatdata")){ 
				JSONArray result_array = this.response.getJSONArray("result");
				this.errorCode = result_array.getInt(0);
				if(this.errorCode == 0){
					JSONObject result_jó = result_array.getJSONObject(1);
					this.result = result_jó.getJSONObject("values");
					Logger.log("formatedList:"+this.result.toString());
				}
			}else{
				
				// formatdata names format_key, the field compared with parent_type and child_type,
				// and name_for, the field holding a child's parent entry name.
				JSONObject format_data_jó = get.getJSONObject("formatdata");
				
				JSONArray result_array = this.response.getJSONArray("result");
				this.errorCode = result_array.getInt(0);
				// optJSONObject returns null when the second element is missing or not an object;
				// result is then left unchanged.
				JSONObject result_jó = result_array.optJSONObject(1);
				
				if(result_jó!=null){
					if(result_jó.has("values")){
						JSONObject r_val_jó = result_jó.getJSONObject("values");
						this.result =  new JSONObject() ;
						
						JSONArray val_names = r_val_jó.names();
						for(int i = 0; i < val_names.length(); i++){
							String v_name = val_names.getString(i);
							JSONObject val_jó = r_val_jó.getJSONObject(v_name);
							
							String value = val_jó.getString(format_data_jó.getString("format_key"));
							if(value != null){
								// parent entries get an empty child list, child entries are appended to their parent's list
								if(value.equals(format_data_jó.get("parent_type"))){
									val_jó.put("childlist", new JSONArray());
									this.result.put(v_name, val_jó);
								}else if(value.equals(format_data_jó.getString("child_type"))){
									// A child without the name_for field is dropped.
									if(val_jó.has(format_data_jó.getString("name_for"))){
										String parent = val_jó.getString(format_data_jó.getString("name_for"));
										
										// The parent must already be in result when its child is
										// read. Otherwise getJSONObject throws JSONException and
										// parsing stops.
										this.result.getJSONObject(parent).getJSONArray("childlist").put(val_jó);
									}
								}
							}
						}
					}else if(result_jó.has("value")){
						// A single value reply is stored in requestObject, not in result.
						this.requestObject = result_jó.getJSONObject("value");
					}
				}
				Logger.log("formatedList:"+this.result.toString());
			}
		}
	}
	
	/**
	 * Splits at the last dot, so lan.ipaddr gives lan and ipaddr, and a.b.c gives a.b and c. A
	 * string without a dot makes substring throw, so callers check for a dot first.
	 */
	public String[] splitLast(String option){
		String str[]={option.substring(0, option.lastIndexOf(".")), option.substring(option.lastIndexOf(".")+1)};
		return str;
	}
	
	public void loadOptions(String config_string,String daemon_function_string) throws JSONException {

		
		
		this.setLoaded(false);
		// option must be an array of arrays; each inner array, together with the optional
		// selections object, builds one MenuItem.
		optionArray = this.json.getJSONArray("option");
	
		JSONObject config_object = new JSONObject(config_string);
		// daemon_function_string is only parsed, so it must still be valid JSON or JSONException
		// is thrown.
		new JSONObject(daemon_function_string);
		
		JSONObject options;
		
		if(this.json.has("selections"))
			options = this.json.getJSONObject("selections");
		else
			options = null;
		
		
		optionList = new ArrayList<MenuItem>();
		for (int m = 0; m < optionArray.length(); m++) {
			MenuItem item = new MenuItem(optionArray.getJSONArray(m),options,null, null);
			
			
			// Only items with a non-zero type code and a ubus. or http. kind get a value from
			// config_string. Every item is added to optionList either way.
			if(item.getTypeCode()!=0){
				if (item.getKind().startsWith("ubus.")) {
					
					// Strips everything up to the first dot. ubus.lan.proto becomes lan.proto and
					// is read from config_object.lan.proto, while ubus.hostname becomes hostname
					// and is read at the top level. When the key is missing, setValues is not
					// called.
					String temp1 = item.getKind().substring(item.getKind().indexOf("."));
					String temp2 = temp1.substring(temp1.indexOf(".") + 1);
					if(temp2.contains(".")){
						String[] index = splitLast(temp2);
						if(config_object.has(index[0]) && config_object.getJSONObject(index[0]).has(index[1])){
							item.setValues(config_object.getJSONObject(index[0]).getString(index[1]));
						}
					}else{
						if(config_object.has(temp2)){
							item.setValues(config_object.getString(temp2));
						}
					}
					
				} else if (item.getKind().startsWith("http.")) {
					// Uses the same lookup as the ubus. case, applied to http. kinds.
					String temp1 = item.getKind().substring(item.getKind().indexOf("."));
					String temp2 = temp1.substring(temp1.indexOf(".") + 1);
					if(temp2.contains(".")){
						String[] index = splitLast(temp2);
						if(config_object.has(index[0]) && config_object.getJSONObject(index[0]).has(index[1])){
							item.setValues(config_object.getJSONObject(index[0]).getString(index[1]));
						}
					}else{
						if(config_object.has(temp2)){
							item.setValues(config_object.getString(temp2));
						}
					}
				}	
			}
			optionList.add(item);
		}
		this.setLoaded(true);


	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
