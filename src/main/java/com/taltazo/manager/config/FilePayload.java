/*
 * Builds a named text payload from JSON with the keys ext, name, filename, charset, base64 and
 * content, keeping the content in its own field. When base64 is true, the stored content is
 * replaced by FileUtil.decodeString of the raw text.
 */
package com.taltazo.manager.config;

import com.taltazo.manager.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FilePayload extends FileItem2 {
    private String filename="";
    private String charset= "";
    private boolean base64 = true;
    private String content2 = "";

    public FilePayload(JSONObject o){
        try {
            super.setExtension(o.getString("ext"));
            super.setName(o.getString("name"));

            setFilename(o.getString("filename"));
            setCharset(o.getString("charset"));
            setBase64(o.getBoolean("base64"));
            setContent(o.getString("content"));
            // The raw content is stored first, so it stays as-is when base64 is false. A missing
            // key stops parsing and leaves later fields at their defaults.
            if(isBase64()) setContent(FileUtil.decodeString(o.getString("content")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public boolean isBase64() {
        return base64;
    }

    public void setBase64(boolean base64) {
        this.base64 = base64;
    }

    public String getContent2() {
        //返回内容, base64为true时为解码后的内容
        return content2;
    }

    public void setContent(String content) {
        this.content2 = content;
    }
}
