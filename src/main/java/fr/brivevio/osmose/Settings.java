/*
 * Declares four app-wide preferences with their defaults: store id and last sale time fall back to
 * -1, the season and marque filters to an empty string.
 */
package fr.brivevio.osmose;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface Settings {
    @DefaultInt(-1)
    int currentStoreId();

    @DefaultInt(-1)
    int lastSaleTime();

    @DefaultString("")
    String seasonFilter();

    @DefaultString("")
    String marqueFilter();
}
