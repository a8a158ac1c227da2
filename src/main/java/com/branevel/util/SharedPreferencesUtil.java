/*
 * getInstance returns one wrapper around the private preferences file PREFS_NAME, built again
 * whenever BaseApplication's instance changes. Writes use apply, which updates the in-memory
 * values at once and writes to disk in the background. setDataList and getDataList keep a list
 * under two keys: the JSON under key and the element class name under key + "_class".
 */
package com.branevel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.branevel.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings: one SharedPreferences file of the application.
 */
public class SharedPreferencesUtil {
    public static final String PREFS_NAME = "branevel";
    private static SharedPreferencesUtil instance;
    private Context context;
    private SharedPreferences preferences;
    private Gson gson = new Gson();

    private SharedPreferencesUtil(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Bound to the running application; a new application (a test's) gets a new instance.
     */
    public static synchronized SharedPreferencesUtil getInstance() {
        // Compared by identity; the method is synchronized so two threads cannot build instances
        // at the same time.
        if (instance == null || instance.context != BaseApplication.getInstance()) {
            instance = new SharedPreferencesUtil(BaseApplication.getInstance());
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key yields "" instead of null, so callers cannot tell it from a stored empty
        // string.
        return preferences.getString(key, "");
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Stores the list as JSON with its element class, so getDataList gives the same objects back.
     */
    public <T> void setDataList(String key, List<T> list) {
        // The class comes from the first element only, so every element is read back as that
        // class; an empty list stores an empty class name.
        String elementClass = list.isEmpty() ? "" : list.get(0).getClass().getName();
        preferences.edit().putString(key, gson.toJson(list)).putString(key + "_class", elementClass).apply();
    }

    public List getDataList(String key) {
        List<Object> list = new ArrayList<>();
        String json = preferences.getString(key, null);
        String elementClass = preferences.getString(key + "_class", "");
        // No JSON or no class name, which includes a list saved empty, gives an empty list.
        if (json == null || elementClass.isEmpty()) {
            return list;
        }
        try {
            // A stored class name that can no longer be loaded ends in the catch below and an
            // empty list.
            Class<?> type = Class.forName(elementClass);
            for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
                // Each element is parsed on its own into the stored class, so objects come back
                // typed instead of as Gson's generic maps.
                list.add(gson.fromJson(element, type));
            }
        } catch (ClassNotFoundException e) {
            list.clear();
        }
        return list;
    }
}
