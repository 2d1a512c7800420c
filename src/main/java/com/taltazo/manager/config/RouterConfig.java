/*
 * Holds disk entries, values pulled from JavaScript source and a router name that defaults to
 * "MyRouter". Its parse helpers scan strings with indexOf and substring rather than a real parser,
 * so they depend on exact spacing and punctuation. They also build the form parameters for a disk
 * format request.
 */
package com.taltazo.manager.config;

import com.taltazo.manager.logging.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RouterConfig extends BaseModel {
    private ArrayList<DiskInfo> items = new ArrayList<DiskInfo>();
    private ArrayList<String> values = new ArrayList<String>();
    private int currentIndex = 0;
    private String routerName = "MyRouter";

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void addItem(DiskInfo item) {
        items.add(item);
    }

    public int getItemCount() {
        return items.size();
    }

    public DiskInfo getItem(int index) {
        return items.get(index);
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public String getRouterName() {
        return routerName;
    }

    public void setRouterName(String routerName) {
        this.routerName = routerName;
    }

    /**
     * Takes the text from the first "[" through the first "]" and parses it as a JSON array. For
     * example, "var a = [1,2];" gives [1,2]. A nested array is cut at its first "]" and fails to
     * parse. Returns null when either bracket is absent.
     */
    public JSONArray parseArray(String str2) throws JSONException {
        JSONArray jsonArray2 = null;
        Logger.log("getFunctionValuesForArr0:" + str2);

        if (str2.contains("[") && str2.contains("]")) {
            int left = str2.indexOf("[");
            int right = str2.indexOf("]") + 1;
            String text = str2.substring(left, right);
            Logger.log("getFunctionValuesForArr:" + text);
            jsonArray2 = new JSONArray(text);
        }
        return jsonArray2;
    }

    /**
     * Reads an integer between "return" and the first ';' after it. Returns 0 when the line has no
     * "return" or the text is not a number.
     */
    public int parseReturnValue(String line) {
        int returnVal = 0;
        if (line.contains("return")) {
            // The +1 here, added to the length of "return", starts the slice one character past
            // the word. For "return 5;", the word starts at 0, the slice runs from 7 up to the ';'
            // at 8, and the result is "5". Without a space, as in "return5;", the slice is empty,
            // the parse fails and the method returns 0.
            int offset0 = line.indexOf("return") + 1;
            String left = line.substring(offset0 + "return".length(), line.indexOf(";", offset0));
            try {
                returnVal = Integer.valueOf(left);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return returnVal;
    }

    /**
     * Reads exactly three return statements in sequence, each search starting where the last one
     * ended. Each slice skips "return" plus two characters and drops the character before ';',
     * which fits the form return "x";. For example, return "a"; gives a. An exception from a
     * malformed string is caught and printed, and the values already added are kept.
     */
    public void parseReturnValues(String str2) {
        try {
            int len=str2.length();
            int offset0=str2.indexOf("return") + 2 + "return".length();
            int offset1= str2.indexOf(";", offset0) - 1;
            values.add(str2.substring(offset0,offset1));

            offset0 =str2.indexOf("return", offset1)+2 + "return".length();
            offset1= str2.indexOf(";", offset0) - 1;
            values.add(str2.substring(offset0,offset1));

            offset0 =str2.indexOf("return", offset1)+2 + "return".length();
            offset1= str2.indexOf(";", offset0) - 1;
            values.add(str2.substring(offset0,offset1));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the text from "function name" up to, but not including, the first "}" after it, so a
     * body with nested braces is cut at the inner brace. When the name is absent the start index
     * is -1, substring throws, the exception is caught, and the method returns null.
     */
    public String extractFunction(String name,String str){
        String str2 = null;
        int index = str.indexOf("function " + name);

        try {
            int i2 = str.indexOf("}", index);
            str2 = str.substring(index, i2);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return str2;
    }

    /**
     * Builds the three form fields of a disk format request from the given strings as passed.
     */
    public com.loopj.android.http.RequestParams buildFormatParams(String port,String devn,String mkfs) {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("port", port);
        params.put("devn", devn);
        params.put("mkfs", mkfs);
        return params;
    }

}
