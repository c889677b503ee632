package com.belvatro.iot.presenter.modle;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Private preferences for the current search text, kept in a separate file per context class.
 */
public final class SearchPreference_
    extends SharedPreferencesHelper
{


    public SearchPreference_(Context context) {
        // Example: package "com.example", context "com.example.ui.Home" gives the file
        // "ui.Home_SearchPreference".
        super(context.getSharedPreferences((getLocalClassName(context)+"_SearchPreference"), Context.MODE_PRIVATE));
    }

    public SearchPreference_.SearchPreferenceEditor_ edit() {
        return new SearchPreference_.SearchPreferenceEditor_(getSharedPreferences());
    }

    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        int packageLen = packageName.length();
        // The '.' check keeps a sibling package such as "com.exampleX" from being cut; a class
        // outside the package keeps its full name.
        if (className.startsWith(packageName)&&(className.length() > packageLen)&&(className.charAt(packageLen) == '.')) {
            return className.substring((packageLen + 1));
        }
        return className;
    }

    public StringPrefField currentSearch() {
        // The key must match the editor's key below, or writes and reads use different entries.
        return stringField("currentSearch", "");
    }

    public final static class SearchPreferenceEditor_
        extends EditorHelper<SearchPreference_.SearchPreferenceEditor_>
    {


        SearchPreferenceEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<SearchPreference_.SearchPreferenceEditor_> currentSearch() {
            return stringField("currentSearch");
        }

    }

}
