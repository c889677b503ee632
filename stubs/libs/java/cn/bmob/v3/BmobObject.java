// Stand-in for the Bmob SDK's BmobObject: a row of a local table (see LocalTables). A row is the
// object's fields serialized by Gson (static and transient fields skipped) plus its "objectId".
// The table is the one set with setTableName, else the class's simple name.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * insertBatch and update do not call the Bmob cloud as the real SDK does: under LocalTables.LOCK
 * they read whole tables from SharedPreferences, change rows in memory and write each table back,
 * and each result reaches the listener through LocalTables.post. insertBatch reads each table once
 * per batch and sets the new objectIds on the objects only after every table write reports
 * success. update copies this object's serialized fields onto the existing row but leaves that
 * row's objectId untouched.
 */
public class BmobObject {
    /** Serialized with the row, so Gson fills it back when a query result is parsed. */
    private String objectId;
    private transient String tableName;

    public BmobObject() {
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getObjectId() {
        return objectId;
    }

    String tableName() {
        return tableName != null && !tableName.isEmpty() ? tableName : getClass().getSimpleName();
    }

    /**
     * Adds every object of {@code objects} as a new row of its table, giving each a new objectId
     * (set on the object too).
     */
    public void insertBatch(Context context, List<BmobObject> objects, final SaveListener listener) {
        if (objects == null || objects.isEmpty() || objects.contains(null)) {
            fail(listener, LocalTables.CODE_BAD_ARGUMENT, "nothing to insert");
            return;
        }
        SharedPreferences prefs = LocalTables.prefs(context);
        if (prefs == null) {
            fail(listener, LocalTables.CODE_NO_CONTEXT, "Bmob is not initialized");
            return;
        }
        List<String> ids = new ArrayList<>();
        boolean stored = true;
        synchronized (LocalTables.LOCK) {
            Map<String, JsonArray> tables = new LinkedHashMap<>();
            for (BmobObject object : objects) {
                String table = object.tableName();
                JsonArray rows = tables.get(table);
                if (rows == null) {
                    rows = LocalTables.read(prefs, table);
                    tables.put(table, rows);
                }
                String id;
                do {
                    id = LocalTables.newObjectId();
                } while (LocalTables.findRow(rows, id) != null || ids.contains(id));
                JsonObject row = object.toRow();
                row.addProperty(LocalTables.OBJECT_ID, id);
                rows.add(row);
                ids.add(id);
            }
            for (Map.Entry<String, JsonArray> e : tables.entrySet()) {
                stored &= LocalTables.write(prefs, e.getKey(), e.getValue());
            }
        }
        if (!stored) {
            fail(listener, LocalTables.CODE_STORAGE, "could not store the objects");
            return;
        }
        for (int i = 0; i < objects.size(); i++) {
            objects.get(i).objectId = ids.get(i);
        }
        if (listener != null) {
            LocalTables.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    /**
     * Writes this object's fields (those Gson serializes: non-null ones and primitives) over the
     * row {@code objectId} of this object's table.
     */
    public void update(Context context, String objectId, final UpdateListener listener) {
        if (objectId == null || objectId.isEmpty()) {
            fail(listener, LocalTables.CODE_BAD_ARGUMENT, "objectId is empty");
            return;
        }
        SharedPreferences prefs = LocalTables.prefs(context);
        if (prefs == null) {
            fail(listener, LocalTables.CODE_NO_CONTEXT, "Bmob is not initialized");
            return;
        }
        String table = tableName();
        boolean stored;
        synchronized (LocalTables.LOCK) {
            JsonArray rows = LocalTables.read(prefs, table);
            JsonObject row = LocalTables.findRow(rows, objectId);
            if (row == null) {
                fail(listener, LocalTables.CODE_NOT_FOUND,
                        "no object " + objectId + " in table " + table);
                return;
            }
            for (Map.Entry<String, JsonElement> field : toRow().entrySet()) {
                if (!LocalTables.OBJECT_ID.equals(field.getKey())) {
                    row.add(field.getKey(), field.getValue());
                }
            }
            stored = LocalTables.write(prefs, table, rows);
        }
        if (!stored) {
            fail(listener, LocalTables.CODE_STORAGE, "could not store the object");
            return;
        }
        if (listener != null) {
            LocalTables.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    private JsonObject toRow() {
        JsonElement tree = LocalTables.GSON.toJsonTree(this);
        return tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
    }

    private static void fail(final SaveListener listener, final int code, final String msg) {
        if (listener != null) {
            LocalTables.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(code, msg);
                }
            });
        }
    }

    private static void fail(final UpdateListener listener, final int code, final String msg) {
        if (listener != null) {
            LocalTables.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(code, msg);
                }
            });
        }
    }
}
