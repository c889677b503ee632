/*
 * AndroidAnnotations shared-preference interface holding one string, currentSearch, which reads as
 * empty until stored.
 */
package com.belvatro.iot.presenter.modle;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface SearchPreference {
    @DefaultString("")
    String currentSearch();
}
