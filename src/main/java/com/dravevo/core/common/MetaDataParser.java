/*
 * Reads the asset config.metadata as JSON and derives a proxy host and port from its managerProxy
 * value. It adds these as proxyHost and proxyPort, then maps the whole object onto ServerConfig
 * with Gson. A missing, empty or unparsable file ends in IllegalArgumentException rather than a
 * null result.
 */
package com.dravevo.core.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravevo.core.model.ServerConfig;
import com.dravevo.core.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK预先配置的管理后台地址，定义在assets/config.metadata中
 */

public class MetaDataParser {

    public ServerConfig parseMetaData(Context context){
        String config = FileUtils.readAssertResource(context.getApplicationContext(), "config.metadata");
        if(!TextUtils.isEmpty(config)) {
            try {
                JSONObject object = new JSONObject(config);
                String managerProxy = object.optString("managerProxy", "");
                String proxyHost = "";
                int proxyPort = 0;
                if(!TextUtils.isEmpty(managerProxy)) {
                    if(managerProxy.startsWith("http://")) {
                        managerProxy = managerProxy.replace("http://", "");
                    }
                    if(managerProxy.startsWith("https://")) {
                        managerProxy = managerProxy.replace("https://", "");
                    }
                    if(managerProxy.endsWith("/")) {
                        // replace removes every slash in the value, not only the trailing one.
                        managerProxy = managerProxy.replace("/","");
                    }
                    if(managerProxy.indexOf(":") != -1) {
                        String[] managerProxys = managerProxy.split(":");
                        proxyHost = managerProxys[0];
                        // A non-numeric port makes parseInt throw NumberFormatException, which
                        // this method does not catch, so it reaches the caller.
                        proxyPort = Integer.parseInt(managerProxys[1]);
                    }
                }

                object.put("proxyHost", proxyHost);
                object.put("proxyPort", proxyPort);
                return new Gson().fromJson(object.toString(), ServerConfig.class);
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
        throw new IllegalArgumentException("请配置正确的config.metadata文件");
    }
}
