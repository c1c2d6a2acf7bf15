/*
 * Singleton cache of the guide items, created on first use by the holder class. The whole list is
 * stored as one JSON string under a single key in a private preferences file. Each write replaces
 * the entire list, and delete removes it.
 */
package com.telderio.a1application.mvp.guide.vo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telderio.a1application.application.HJApplication;

import java.util.List;

/**
 * 引导页缓存，以 JSON 存在 SharedPreferences 中，重启后仍在
 */
public class Database {

    private static final String PREFS = "guide";
    private static final String KEY_ITEMS = "items";

    private final Gson gson = new Gson();

    private Database() {
    }

    public static Database getInstance() {
        return DatabaseHolder.INSTANCE;
    }

    private SharedPreferences prefs() {
        return HJApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 没有缓存时返回 null
     */
    public List<Item> readItems() {
        // Only a missing key gives null. A stored empty list parses to an empty list, which
        // GuidePageActivity also treats as having no cache.
        String json = prefs().getString(KEY_ITEMS, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, new TypeToken<List<Item>>() {
        }.getType());
    }

    public void writeItems(List<Item> items) {
        prefs().edit().putString(KEY_ITEMS, gson.toJson(items)).apply();
    }

    public void delete() {
        prefs().edit().remove(KEY_ITEMS).apply();
    }

    private static class DatabaseHolder {
        private static final Database INSTANCE = new Database();
    }
}
