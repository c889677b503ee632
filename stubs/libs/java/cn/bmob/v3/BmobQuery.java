// Stand-in for the Bmob SDK's BmobQuery: finds the rows of a local table (see LocalTables) whose
// fields equal the given values and contain the given substrings.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.v3.listener.FindCallback;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BmobQuery<T> {
    private final String table;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();
    private final Map<String, String> contains = new LinkedHashMap<>();

    public BmobQuery(String table) {
        this.table = table;
    }

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public BmobQuery<T> addWhereContains(String key, String value) {
        contains.put(key, value);
        return this;
    }

    public void findObjects(Context context, final FindCallback callback) {
        if (table == null || table.isEmpty()) {
            fail(callback, LocalTables.CODE_BAD_ARGUMENT, "no table name");
            return;
        }
        SharedPreferences prefs = LocalTables.prefs(context);
        if (prefs == null) {
            fail(callback, LocalTables.CODE_NO_CONTEXT, "Bmob is not initialized");
            return;
        }
        JsonArray rows;
        synchronized (LocalTables.LOCK) {
            rows = LocalTables.read(prefs, table);
        }
        JsonArray found = new JsonArray();
        for (JsonElement row : rows) {
            if (row.isJsonObject() && matches(row.getAsJsonObject())) {
                found.add(row);
            }
        }
        final JSONArray result;
        try {
            result = new JSONArray(found.toString());
        } catch (JSONException e) {
            fail(callback, LocalTables.CODE_STORAGE, "unreadable table " + table);
            return;
        }
        if (callback != null) {
            LocalTables.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private boolean matches(JsonObject row) {
        for (Map.Entry<String, Object> c : equalTo.entrySet()) {
            JsonElement want = c.getValue() == null
                    ? JsonNull.INSTANCE : LocalTables.GSON.toJsonTree(c.getValue());
            if (!sameValue(row.get(c.getKey()), want)) {
                return false;
            }
        }
        for (Map.Entry<String, String> c : contains.entrySet()) {
            JsonElement have = row.get(c.getKey());
            if (c.getValue() == null || have == null || !have.isJsonPrimitive()
                    || !have.getAsString().contains(c.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameValue(JsonElement have, JsonElement want) {
        if (have == null) {
            have = JsonNull.INSTANCE;
        }
        if (have.isJsonPrimitive() && want.isJsonPrimitive()) {
            JsonPrimitive h = have.getAsJsonPrimitive();
            JsonPrimitive w = want.getAsJsonPrimitive();
            if (h.isNumber() && w.isNumber()) {
                try {
                    return new BigDecimal(h.getAsString()).compareTo(new BigDecimal(w.getAsString())) == 0;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }
        return have.equals(want);
    }

    private static void fail(final FindCallback callback, final int code, final String msg) {
        if (callback != null) {
            LocalTables.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(code, msg);
                }
            });
        }
    }
}
