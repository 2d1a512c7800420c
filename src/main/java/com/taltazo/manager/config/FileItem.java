/*
 * Models a file or folder entry received as JSON from a remote file listing, together with
 * downloaded bytes held in a UbusResponse. The JSON constructor fills fields through the setters
 * and recurses into items for folder contents. Along the way it trims a /files prefix from the url
 * and a trailing slash from folder urls. Once the data holder is filled, isComplete checks whether
 * enough bytes arrived, and saveTo writes them into a local folder under the item's name.
 */
package com.taltazo.manager.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.taltazo.manager.bean_openwrt.UbusResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileItem {
    private String kind,name,extension,modified,path,virtualPath,type,content,url;
    private boolean directory;
    private long size,mode;
    /**
     * Null unless the JSON carried items.
     */
    private ArrayList<FileItem> items;
    private int index;
    /**
     * Holds the downloaded bytes; both constructors create it empty, so it is present from
     * construction.
     */
    private UbusResponse data;

    public UbusResponse getData() {
        return data;
    }

    public FileItem() {
        this.kind = null;
        this.name = null;
        this.extension = null;
        this.modified = null;
        this.path = null;
        this.virtualPath = null;
        this.type = null;
        this.content = null;
        this.url = null;
        this.size = 0;
        this.directory = false;
        this.mode = 0;
        this.items = null;
        this.index =0;
        this.data=new UbusResponse();
    }

    /**
     * Plain concatenation, so newPath must already end with a separator: "dl/" and "a.txt" give
     * "dl/a.txt".
     */
    public String appendName(String newPath){return newPath+getName();}

    /**
     * The file a download of this item is written to, in destFolder (which ends with a separator).
     */
    public File getLocalFile(String destFolder){return new File(appendName(destFolder));}

    public String getUrl() {
        return url;
    }
    public void setUrl(String url,boolean dropPrefix) {
        //如果url是以/files开头的, /files是这个url的一个prefix,需要去掉
        if(dropPrefix && url.startsWith("/files")){
            int offset=url.indexOf("/files");
            offset+="/files".length();
            url=url.substring(offset);
        }
        this.url = url;
    }
    public ArrayList<FileItem> getItems() {
        return items;
    }
    public boolean isFolder(){return isDirectory();}
    public boolean isFile(){return !isDirectory();}
    public FileItem(JSONObject jsonFileItem){
        this.kind = null;
        this.name = null;
        this.extension = null;
        this.modified = null;
        this.path = null;
        this.virtualPath = null;
        this.type = null;
        this.url = null;
        this.size = 0;
        this.directory = false;
        this.mode = 0;
        this.items = null;
        this.index =0;
        this.data=new UbusResponse();

        // A JSONException from any required key stops the remaining setters and leaves those
        // fields at the defaults above. The exception is printed, not thrown.
        try {
            setKind(jsonFileItem.getString("kind"));
            setName(jsonFileItem.getString("name"));
            setExtension(jsonFileItem.getString("extension"));
            setModified(jsonFileItem.getString("modified"));
            // setUrl must run before setDirectory, which reads url to trim its trailing slash.
            setUrl(jsonFileItem.getString("url"),true);
            setPath(jsonFileItem.getString("path"));
            setVirtualPath(jsonFileItem.getString("virtualPath"));
            setType(jsonFileItem.getString("type"));
            if(jsonFileItem.has("content")) setContent(jsonFileItem.getString("content"));
            setSize(jsonFileItem.getLong("size"));
            setDirectory(jsonFileItem.getBoolean("isDir"));
            setMode(jsonFileItem.getLong("mode"));

            // Each child is built with this same constructor, so nested folders load recursively,
            // and a failing child keeps whatever it parsed.
            if (jsonFileItem.has("items") && jsonFileItem.get("items")!=null){
                this.items=new ArrayList<>();
                JSONArray jsonArray= jsonFileItem.getJSONArray("items");
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    this.items.add(new FileItem(jsonObject));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVirtualPath() {
        return virtualPath;
    }

    public void setVirtualPath(String virtualPath) {
        this.virtualPath = virtualPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isDirectory() {
        return directory;
    }

    //目录的url去掉结尾的"/"
    public void setDirectory(boolean directory) {
        this.directory = directory;
        // url must already be set, or url.endsWith throws NullPointerException. "/docs/" becomes
        // "/docs", and false is passed so no prefix is stripped again.
        if(directory){
            if(url.endsWith("/")){
                setUrl(url.substring(0,url.length()-1),false);
            }
        }
    }

    public void setMode(long mode) {
        this.mode = mode;
    }

    public boolean isComplete() {
        // True once the data array is present and at least size bytes long. An item of size 0
        // counts as complete once any array, even an empty one, is present.
        return data.getData()!=null&&data.getData().length>=size;
    }

    public void saveTo(String destFolder) throws IOException {
        File node=new File(destFolder+ getName());
        // Appending "x" and taking the parent yields the absolute destFolder itself, and the
        // node's canonical parent must equal it. Names such as "../a" or "sub/a" that resolve
        // elsewhere are rejected with IOException before anything is written.
        File expectedParent=new File(destFolder+ "x").getAbsoluteFile().getParentFile();
        File actualParent=node.getCanonicalFile().getParentFile();
        if (expectedParent==null || actualParent==null
                || !actualParent.equals(expectedParent.getCanonicalFile())) {
            throw new IOException("Invalid file name: "+ getName());
        }
        FileOutputStream stream;
        stream = null;
        try {
            stream = new FileOutputStream(node);
            // Writes the whole data array and replaces any existing file of the same name. A
            // failure on close is only printed.
            stream.write(data.getData());
            stream.flush();
        } finally {
            if(stream !=null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
