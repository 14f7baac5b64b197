/*
 * Reads region.json again on every call. The file is an array of provinces, each with a "cities"
 * array whose entries have a "name" and a "districts" array of plain strings. Three NumberPickers
 * sit side by side with equal weight. A province change refills the cities, and a city change
 * refills the districts, each time reselecting the matching part of current or else the first
 * entry. If the asset cannot be read, no dialog opens and the callback never runs.
 */
package com.caldanor.nmg.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.caldanor.nmg.util.OnResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Province, city and district wheels from assets/region.json; the choice is handed back as
 * "province-city-district". The wheels open on current when it names a known place.
 */
public class AddressPicker {

    public static void show(Context context, String current, OnResultCallback<String> callback) {
        JSONArray provinces;
        try (InputStream in = context.getAssets().open("region.json")) {
            // The \A delimiter makes the whole stream one token; the try block closes the stream.
            provinces = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // "a-b" yields two parts, so the district has no preset and opens on its first entry.
        String[] parts = current == null ? new String[0] : current.split("-");
        NumberPicker province = new NumberPicker(context);
        NumberPicker city = new NumberPicker(context);
        NumberPicker district = new NumberPicker(context);
        LinearLayout layout = new LinearLayout(context);
        for (NumberPicker picker : new NumberPicker[]{province, city, district}) {
            // Blocks the wheels' inner text field from taking focus, so values change only by
            // scrolling.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        fill(province, provinces, "name", parts.length > 0 ? parts[0] : null);
        // Reads the current province and city indexes when it runs, so it must run after the city
        // wheel has been refilled.
        Runnable fillDistricts = () -> fill(district, cities(provinces, province).optJSONObject(city.getValue()).optJSONArray("districts"),
                null, parts.length > 2 ? parts[2] : null);
        Runnable fillCities = () -> {
            // The preset city name is reused after a province change; another province's city with
            // the same name is selected, and otherwise the first city is.
            fill(city, cities(provinces, province), "name", parts.length > 1 ? parts[1] : null);
            fillDistricts.run();
        };
        fillCities.run();
        province.setOnValueChangedListener((picker, oldVal, newVal) -> fillCities.run());
        city.setOnValueChangedListener((picker, oldVal, newVal) -> fillDistricts.run());
        new AlertDialog.Builder(context)
                .setTitle("选择地址")
                .setView(layout)
                .setPositiveButton("确定", (dialog, which) -> callback.onResult(province.getDisplayedValues()[province.getValue()]
                        + "-" + city.getDisplayedValues()[city.getValue()] + "-" + district.getDisplayedValues()[district.getValue()]))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Follows the province wheel's current index.
     */
    private static JSONArray cities(JSONArray provinces, NumberPicker province) {
        return provinces.optJSONObject(province.getValue()).optJSONArray("cities");
    }

    /**
     * Shows the names of items (the field key of each object, or the strings themselves) and
     * selects selected when it is one of them.
     */
    private static void fill(NumberPicker picker, JSONArray items, String key, String selected) {
        String[] names = new String[items.length()];
        int value = 0;
        for (int i = 0; i < names.length; i++) {
            names[i] = key == null ? items.optString(i) : items.optJSONObject(i).optString(key);
            // equals(null) is false, so a missing preset leaves value at 0; if a name repeats, its
            // last occurrence is selected.
            if (names[i].equals(selected)) {
                value = i;
            }
        }
        // Clearing the old labels, then setting the range, then setting the new labels keeps the
        // labels and the range matched at every step. For example, moving from 10 cities to 3
        // never pairs 3 labels with a range of 10.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(value);
    }
}
