package com.belvatro.iot.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class IAppStorage_
        extends SharedPreferencesHelper {

    public IAppStorage_(Context context) {
        // The file name comes from the Context class name, so a different Context class opens a
        // different file. Mode 0 is private.
        super(context.getSharedPreferences(getLocalClassName(context) + "_IAppStorage", 0));
    }

    /**
     * Strips the package prefix only when it is followed by a dot. For example, package "a.b" with
     * class "a.b.App" gives "App", while "a.bc.App" is kept whole.
     */
    private static String getLocalClassName(Context context) {
        final String packageName = context.getPackageName();
        final String className = context.getClass().getName();
        final int packageLen = packageName.length();

        if (!className.startsWith(packageName) || className.length() <= packageLen
                || className.charAt(packageLen) != '.') {
            return className;
        }

        return className.substring(packageLen + 1);
    }

    public IAppStorageEditor_ edit() {
        return new IAppStorageEditor_(getSharedPreferences());
    }

    public static final class IAppStorageEditor_
            extends EditorHelper<IAppStorageEditor_> {

        IAppStorageEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<IAppStorageEditor_> loadTimes() {
            // The key must match the one read by loadTimes() below.
            return intField("loadTimes");
        }
    }

    public IntPrefField loadTimes() {
        return intField("loadTimes", 0);
    }
}
