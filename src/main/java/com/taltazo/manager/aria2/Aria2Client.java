package com.taltazo.manager.aria2;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * XML-RPC client of one aria2 server (http://host:port/rpcPath). A non-empty secret goes first in
 * every call as "token:secret"; a non-empty user and password are sent as HTTP basic auth.
 * Failures come as XmlRpcException: aria2's own errors carry its fault code, transport errors
 * code 0.
 */
public class Aria2Client {
    public enum TaskType {ACTIVE, WAITING, STOPPED}

    /**
     * How many waiting or stopped tasks one refresh asks for.
     */
    private static final int MAX_TASKS = 1000;

    private final XmlRpcClient client;
    private final String token;
    private final Map<TaskType, List<Aria2Task>> tasks = new EnumMap<>(TaskType.class);

    public Aria2Client(String url, String port, String rpcPath, String token, String user, String pass) throws MalformedURLException {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL(url + ":" + port + "/" + rpcPath));
        config.setConnectionTimeout(5000);
        config.setReplyTimeout(10000);
        if (user != null && user.length() > 0) {
            config.setBasicUserName(user);
            config.setBasicPassword(pass);
        }
        client = new XmlRpcClient();
        client.setConfig(config);
        this.token = token;
        for (TaskType type : TaskType.values()) {
            tasks.put(type, Collections.<Aria2Task>emptyList());
        }
    }

    private Object call(String method, Object... params) throws XmlRpcException {
        List<Object> list = new ArrayList<>();
        if (token != null && token.length() > 0) {
            list.add("token:" + token);
        }
        list.addAll(Arrays.asList(params));
        return client.execute("aria2." + method, list);
    }

    /**
     * Asks the server for the tasks of one list and keeps them for getTasks.
     */
    @SuppressWarnings("unchecked")
    public void refreshTasks(TaskType type) throws XmlRpcException {
        Object[] result;
        switch (type) {
            case ACTIVE:
                result = (Object[]) call("tellActive");
                break;
            case WAITING:
                result = (Object[]) call("tellWaiting", 0, MAX_TASKS);
                break;
            default:
                result = (Object[]) call("tellStopped", 0, MAX_TASKS);
                break;
        }
        List<Aria2Task> list = new ArrayList<>();
        for (Object o : result) {
            list.add(new Aria2Task((Map<String, Object>) o));
        }
        synchronized (tasks) {
            tasks.put(type, list);
        }
    }

    /**
     * The tasks of the last refresh of that list (empty before the first).
     */
    public List<Aria2Task> getTasks(TaskType type) {
        synchronized (tasks) {
            return tasks.get(type);
        }
    }

    /**
     * Adds a download by URL or magnet link and returns its gid.
     */
    public String download(String uri) throws XmlRpcException {
        return (String) call("addUri", (Object) new Object[]{uri});
    }

    public void pause(String gid) throws XmlRpcException {
        call("pause", gid);
    }

    public void unpause(String gid) throws XmlRpcException {
        call("unpause", gid);
    }

    /**
     * Ends a download at once; it then shows among the stopped tasks.
     */
    public void stop(String gid) throws XmlRpcException {
        call("forceRemove", gid);
    }

    public void remove(String gid) throws XmlRpcException {
        call("remove", gid);
    }

    public void removeDownloadResult(String gid) throws XmlRpcException {
        call("removeDownloadResult", gid);
    }

    public void pauseAll() throws XmlRpcException {
        call("pauseAll");
    }

    public void unpauseAll() throws XmlRpcException {
        call("unpauseAll");
    }

    public void purgeDownloadResult() throws XmlRpcException {
        call("purgeDownloadResult");
    }
}
