package com.caldanor.nmg.util;

import android.content.Context;

import com.caldanor.core.util.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads area_config.json from the assets: the areas the app serves and, under each key, the JSON
 * of an entrance grid.
 */
public class AreaUtil {
    private static Context appContext;
    private static JSONObject config;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static JSONObject config(Context context) throws Exception {
        if (config == null) {
            try (InputStream in = context.getAssets().open("area_config.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                config = new JSONObject(out.toString("UTF-8"));
            }
        }
        return config;
    }

    /**
     * The JSON text stored under key, "" when absent.
     */
    public static String readConfig(String key, Context context) {
        try {
            Object value = config(context).opt(key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The area must allow navigation: the selected area is one the config serves.
     */
    public static boolean canNavigate(int type) {
        String code = (String) SpUtil.get("selectedAdressCode", "150100");
        JSONArray areas;
        try {
            areas = config(appContext).getJSONArray("areas");
        } catch (Exception e) {
            return false;
        }
        for (int i = 0; i < areas.length(); i++) {
            if (code.equals(areas.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
