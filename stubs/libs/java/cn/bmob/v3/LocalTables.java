// Stand-in for the Bmob SDK's storage: every table is one JSON array of row objects, stored under
// the table name in the SharedPreferences file "bmob_local_tables", so rows persist across launches.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

final class LocalTables {
    static final String PREFS_NAME = "bmob_local_tables";
    static final String OBJECT_ID = "objectId";

    // Failure codes handed to the listeners' onFailure (this stand-in's own numbering).
    static final int CODE_NO_CONTEXT = 9001;
    static final int CODE_BAD_ARGUMENT = 9002;
    static final int CODE_STORAGE = 9003;
    static final int CODE_NOT_FOUND = 9004;

    /** Gson's defaults skip static and transient fields, and null values. */
    static final Gson GSON = new Gson();

    /** Guards every read-modify-write of the tables. */
    static final Object LOCK = new Object();

    private static Handler mainHandler;

    private LocalTables() {
    }

    /** The preferences holding the tables, or null when no context is known. */
    static SharedPreferences prefs(Context context) {
        Context c = null;
        if (context != null) {
            c = context.getApplicationContext();
            if (c == null) {
                c = context;
            }
        }
        if (c == null) {
            c = Bmob.getAppContext();
        }
        return c == null ? null : c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static JsonArray read(SharedPreferences prefs, String table) {
        String stored = prefs.getString(table, null);
        if (stored != null) {
            try {
                JsonElement parsed = JsonParser.parseString(stored);
                if (parsed.isJsonArray()) {
                    return parsed.getAsJsonArray();
                }
            } catch (RuntimeException ignored) {
                // unreadable table: treated as empty
            }
        }
        return new JsonArray();
    }

    static boolean write(SharedPreferences prefs, String table, JsonArray rows) {
        return prefs.edit().putString(table, rows.toString()).commit();
    }

    /** The row of {@code rows} whose objectId is {@code objectId}, or null. */
    static JsonObject findRow(JsonArray rows, String objectId) {
        for (JsonElement e : rows) {
            if (e.isJsonObject()) {
                JsonElement id = e.getAsJsonObject().get(OBJECT_ID);
                if (id != null && id.isJsonPrimitive() && objectId.equals(id.getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static String newObjectId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** Runs {@code r} later on the main thread, so the caller's code after the call runs first. */
    static void post(Runnable r) {
        synchronized (LocalTables.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }
}
