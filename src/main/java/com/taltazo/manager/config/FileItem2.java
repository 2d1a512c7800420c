/*
 * Describes a file or folder entry from a server listing, plus the state used to fetch and save
 * its bytes. The JSON constructor fills the metadata, and setMode also extracts a permission
 * substring. Downloaded bytes live in a UbusResponse: writeFile saves them in one go, while
 * appendToFile writes chunk by chunk and tracks writtenBytes. isComplete and isWrittenEnough
 * compare those counts with fileSize. Both writers resolve basePath plus name and throw
 * IOException for a target whose canonical path falls outside basePath.
 */
package com.taltazo.manager.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import com.taltazo.manager.bean_openwrt.UbusResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class FileItem2 {
    private String name;
    private String path;
    private String type;
    private String mode;
    private String extension;
    private long accessTime;
    private long changeTime;
    private long modifyTime;
    private int readable;
    private int writeable;
    private boolean parent;

    private String permission;

    private long fileSize;
    private UbusResponse content;

    /**
     * Running total of bytes passed to appendToFile. Zero means the next append starts the file
     * afresh.
     */
    private long writtenBytes;

    private int writeMode;

    public FileItem2() {
        name = "";
        path = "";
        type = "";
        mode = "";
        permission = "";
        extension = "";
        accessTime = 0;
        changeTime = 0;
        modifyTime = 0;
        readable = 0;
        writeable = 0;
        parent = false;

        fileSize = 0;

        writtenBytes = 0;
        writeMode = 0;

        content = new UbusResponse();
    }

    /**
     * "ext" and "size" are read only for entries of type "file", so folders keep an empty
     * extension and size 0. A missing key throws JSONException, which is caught and printed,
     * leaving that field and the later fields at their defaults. isReadable and isWriteable may be
     * booleans, mapped to 1 or 0, or integers. Any other JSON type fails the Integer cast with
     * ClassCastException, which is not caught.
     */
    public FileItem2(JSONObject jsonObject) {
        this();
        try {
            setName(jsonObject.getString("name"));
            setPath(jsonObject.getString("path"));
            setType(jsonObject.getString("type"));
            if (getType().equals("file")) {
                setExtension(jsonObject.getString("ext"));
                setFileSize(jsonObject.getLong("size"));
            }
            setMode(jsonObject.getString("mode"));
            setAccessTime(jsonObject.getLong("atime"));
            setChangeTime(jsonObject.getLong("ctime"));
            setModifyTime(jsonObject.getLong("mtime"));
            Object o = jsonObject.get("isReadable");
            if (o.getClass().equals(Boolean.class)) {
                setReadable(((Boolean) o) ? 1 : 0);
            } else {
                setReadable((Integer) o);
            }
            o = jsonObject.get("isWriteable");
            if (o.getClass().equals(Boolean.class)) {
                setWriteable(((Boolean) o) ? 1 : 0);
            } else {
                setWriteable((Integer) o);
            }
            setParent(jsonObject.getBoolean("isParent"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getWriteMode() {
        return writeMode;
    }

    public void setWriteMode(int writeMode) {
        this.writeMode = writeMode;
    }

    /**
     * Plain concatenation, so basePath must end with a separator: "/mnt/" plus "a.txt" gives
     * "/mnt/a.txt".
     */
    public String getPathWithName(String basePath) {
        return basePath + getName();
    }

    public long getContentLength() {
        return content.getData() == null ? 0 : content.getData().length;
    }

    public long getWrittenBytes() {
        return writtenBytes;
    }

    /**
     * False until data exists and its length reaches fileSize. For a 0-byte entry, any data array,
     * even an empty one, makes it complete.
     */
    public boolean isComplete() {
        return content.getData() != null && content.getData().length >= fileSize;
    }

    /**
     * With fileSize 0 this is true before anything is written.
     */
    public boolean isWrittenEnough() {
        return writtenBytes >= fileSize;
    }

    public UbusResponse getContent() {
        return content;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getMode() {
        return mode;
    }

    public long getChangeTime() {
        return changeTime;
    }

    public int getWriteable() {
        return writeable;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Gives -1 for an empty file.
     */
    public long getLastByteIndex() {
        return fileSize - 1;
    }

    public boolean isFolder() {
        return type.equals("folder");
    }

    public boolean isFile() {
        return type.equals("file");
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setReadable(int readable) {
        this.readable = readable;
    }

    public void setWriteable(int writeable) {
        this.writeable = writeable;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * With no ')', or with ')' before '(', substring throws StringIndexOutOfBoundsException and
     * neither field is set. With no '(' at all, the permission is everything before ')'.
     */
    public void setMode(String mode) {
        // keeps the part between the parentheses of the mode string
        int beginIndex = mode.indexOf('(');
        int endIndex = mode.indexOf(')');
        int mstart = beginIndex + 1;
        int mend = endIndex;
        this.permission = mode.substring(mstart, mend);
        this.mode = mode;
    }

    /**
     * Canonicalises both paths and requires the target to lie under base. Appending the separator
     * to base keeps a sibling such as "/data2" from matching a base of "/data". A name such as
     * "../x" that escapes base throws IOException.
     */
    private File resolveInBase(String basePath) throws IOException {
        File file = new File(basePath + name);
        String base = new File(basePath).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("File name outside of target folder: " + name);
        }
        return file;
    }

    public void appendToFile(String basePath, byte[] data) throws IOException {
        File file;
        file = resolveInBase(basePath);
        // Decided before the counter grows: the first call creates or truncates the file, and
        // later calls append. A first chunk of length 0 leaves writtenBytes at 0, so the next call
        // truncates again.
        boolean b = writtenBytes != 0;
        writtenBytes += data.length;
        RandomAccessFile io = null;
        FileOutputStream os = null;
        try {
            if (b) {
                io = new RandomAccessFile(file, "rw");
                // Seeks to the current file length, so each chunk lands at the end of the file on
                // disk.
                io.seek(file.length());
                io.write(data);
            } else {
                os = new FileOutputStream(file);
                os.write(data);
                os.flush();
            }
        } finally {
            try {
                if (io != null) {
                    io.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the whole content buffer and replaces any existing file. The buffer must be non-null,
     * since writing a null array throws NullPointerException.
     */
    public void writeFile(String basePath) throws IOException {
        File file;
        FileOutputStream os = null;
        file = resolveInBase(basePath);
        try {
            os = new FileOutputStream(file);
            os.write(getContent().getData());
            os.flush();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
