/*
 * Reads and writes the four Settings preferences in the context's default SharedPreferences.
 * Getters return fields that fall back to -1 or an empty string. edit() hands out a
 * SettingsEditor_ over the same SharedPreferences, and its field methods return that editor for
 * chaining.
 */
package fr.brivevio.osmose;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

@SuppressWarnings("ALL") public final class Settings_ extends SharedPreferencesHelper {
  public Settings_(Context context) {
    super(PreferenceManager.getDefaultSharedPreferences(context));
  }

  public SettingsEditor_ edit() {
    return new SettingsEditor_(getSharedPreferences());
  }

  public IntPrefField currentStoreId() {
    // This key string must match the one used in SettingsEditor_, or reads and writes go to
    // different entries.
    return intField("currentStoreId", -1);
  }

  public IntPrefField lastSaleTime() {
    return intField("lastSaleTime", -1);
  }

  public StringPrefField seasonFilter() {
    return stringField("seasonFilter", "");
  }

  public StringPrefField marqueFilter() {
    return stringField("marqueFilter", "");
  }

  public static final class SettingsEditor_ extends EditorHelper<SettingsEditor_> {
    SettingsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    /**
     * Editor fields take no default because they only write. Each one returns this editor, so
     * several values can be set in one chain.
     */
    public IntPrefEditorField<SettingsEditor_> currentStoreId() {
      return intField("currentStoreId");
    }

    public IntPrefEditorField<SettingsEditor_> lastSaleTime() {
      return intField("lastSaleTime");
    }

    public StringPrefEditorField<SettingsEditor_> seasonFilter() {
      return stringField("seasonFilter");
    }

    public StringPrefEditorField<SettingsEditor_> marqueFilter() {
      return stringField("marqueFilter");
    }
  }
}
