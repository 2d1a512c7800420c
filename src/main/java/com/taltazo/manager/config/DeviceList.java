/*
 * Builds and annotates a list of ClientDevice records from JSON. loadLeasesAndBlocks and
 * loadDevices append entries. applyExpires and applyMacMatches walk the existing list and set
 * per-device flags, so they only affect devices loaded before them. Nothing here clears the list,
 * so loading the same data twice adds the entries again.
 */
package com.taltazo.manager.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList extends BaseModel {
    public List<ClientDevice> devices=new ArrayList<>();


    /**
     * Returns the first device whose MAC equals the argument exactly, letter case included, or
     * null when none does.
     */
    public ClientDevice findByMac(String mac) {
        ClientDevice device=null;

        for (ClientDevice r:devices){
            if (r.getMac().equals(mac)){
                device=r;
                break;
            }
        }

        return device;
    }

    // 读取租约列表和pada_block屏蔽规则
    public void loadLeasesAndBlocks(String ubusHost,JSONArray ubusBlocks) throws JSONException {
        // load leases
        JSONArray ja = new JSONArray(ubusHost).getJSONArray(0);
        // ubusHost is parsed as a JSON array whose first element is the array of lease objects.
        // Each lease needs ipaddr, macaddr, hostname and expires, or a JSONException stops loading
        // while the earlier leases are kept.
        for (int i = 0; i < ja.length(); i++){
            JSONObject u= ja.getJSONObject(i);

            ClientDevice clientDevice=new ClientDevice();
            clientDevice.setIp(u.getString("ipaddr"));
            clientDevice.setMac(u.getString("macaddr"));
            clientDevice.setHostname(u.getString("hostname"));
            clientDevice.setLeaseRemaining(u.getInt("expires"));

            devices.add(clientDevice);
        }

        // load blocks

        JSONArray values = ubusBlocks.getJSONObject(1).getJSONObject("values").names();
        for (int i = 0; i < values.length(); i++){
            JSONObject block = ubusBlocks.getJSONObject(1).getJSONObject("values").getJSONObject(values.getString(i));

            if (block.has("type") && block.has("src_mac")){
                // A pada_block rule that has no target key makes getString throw JSONException.
                if (block.getString("type").equals("pada_block") && !block.getString("target").equals("ACCEPT")){


                    //查看已安装block内容
                    ClientDevice cd=findByMac(block.getString("src_mac"));
                    // A blocked MAC that has a lease is flagged in place. One without a lease
                    // becomes a new entry with ip 离线, the rule's pada_host as hostname and zero
                    // remaining lease.
                    if (cd!=null){
                        //如果在线
                        cd.setNoColonMatch(true);
                        // block的alias
                        cd.setAlias(values.getString(i));

                    }else{
                        ClientDevice cdb=new ClientDevice();
                        cdb.setIp("离线");
                        cdb.setNoColonMatch(true);
                        cdb.setMac(block.getString("src_mac"));
                        cdb.setHostname(block.getString("pada_host"));
                        cdb.setAlias(values.getString(i));
                        // set leaseremaining to 0
                        cdb.setLeaseRemaining(0);

                        devices.add(cdb);
                    }
                }
            }
        }
    }


    public void loadDevices(JSONArray arr) throws JSONException {
        int count=arr.length();
        for (int i=0;i<count;i++){
            JSONArray child=arr.getJSONArray(i);

            ClientDevice clientDevice=new ClientDevice();
            clientDevice.setIp(child.getString(0));
            clientDevice.setMac(child.getString(1));
            clientDevice.setHostname(child.getString(2));
            clientDevice.setRemark(child.getString(3));
            clientDevice.setNote(child.getString(4));
            clientDevice.setFlag(child.getString(5));

            devices.add(clientDevice);
        }
    }

    // 按不带冒号的MAC匹配, 匹配到的下标作为expires
    public void applyExpires(JSONArray arr) throws JSONException {
        int count=arr.length();
        for (ClientDevice clientDevice:devices){
            for (int i=0;i<count;i++){
                // checkNoColonMatch stores its result on every comparison, so after the loop the
                // flag is true only for a device with a matching row. When arr is non-empty, this
                // also clears a flag set by loadLeasesAndBlocks for a device with no row. Example:
                // a match in row 2 sets expires to 2.
                if (clientDevice.checkNoColonMatch(arr.getJSONArray(i).getString(0))){
                    clientDevice.setExpires(i);
                    break;
                }
            }
        }

    }

    // 标记MAC在列表中的设备
    public void applyMacMatches(JSONArray arr) throws JSONException {
        int count=arr.length();

        for (ClientDevice clientDevice:devices){
            for (int i=0;i<count;i++){
                // Follows the same pattern as applyExpires: the last comparison leaves macMatch
                // true on a hit and false when no element matched.
                if (clientDevice.checkMacMatch(arr.getString(i))){
                    break;
                }
            }
        }
    }
}
