/*
 * readConfig opens and parses the whole asset on every call, so load and AdItemManager.init each
 * read it separately. load copies each platform key's value into platformConfigs, which
 * getPlatformConfigs returns as the live map, so entries put into it become part of the config.
 */
package com.misaza.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * The ad config, an asset in JSON: "platforms" maps each platform key to its own setting (such
 * as its app id), and "positions" holds the ad positions that AdItemManager reads.
 */
public class ConfigManager {
    public static final String CONFIG_ASSET = "heroads_config.json";
    private final HashMap<String, String> platformConfigs = new HashMap<String, String>();

    public static JSONObject readConfig(Context context) throws Exception {
        InputStream in = context.getAssets().open(CONFIG_ASSET);
        try {
            // The \\A delimiter makes next return the whole stream as one token; an empty asset
            // makes next throw.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
        }
    }

    public void load(Context context) throws Exception {
        JSONObject platforms = readConfig(context).getJSONObject("platforms");
        Iterator<String> keys = platforms.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            platformConfigs.put(key, platforms.getString(key));
        }
    }

    public Map<String, String> getPlatformConfigs() {
        return platformConfigs;
    }
}
