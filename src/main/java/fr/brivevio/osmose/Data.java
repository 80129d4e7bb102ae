/*
 * Process-wide session state held in static fields, with save and load copying part of it to and
 * from an Android Bundle under fixed keys. The two JSON arrays travel as their string form and are
 * parsed back in load; marques and seasons are not written to the bundle.
 */
package fr.brivevio.osmose;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class Data {

  public static int storeId;
  public static String storeName;
  public static int userId;
  public static String userName;
  public static String userRole;
  public static String[] marques;
  public static String[] seasons;
  public static String[] modelsNames;
  public static JSONArray stores;
  public static JSONArray models;
  public static String pushToken;
  public static boolean isAdmin;

  public static void save(Bundle savedInstanceState) {
    savedInstanceState.putInt("storeId", storeId);
    savedInstanceState.putString("storeName", storeName);
    savedInstanceState.putInt("userId", userId);
    savedInstanceState.putString("userName", userName);
    savedInstanceState.putString("userRole", userRole);
    // models and stores must be non-null here, since their toString() is called.
    savedInstanceState.putString("models", models.toString());
    savedInstanceState.putStringArray("modelsNames", modelsNames);
    savedInstanceState.putString("stores", stores.toString());
    savedInstanceState.putString("pushToken", pushToken);
    savedInstanceState.putBoolean("isAdmin", isAdmin);
  }

  public static void load(Bundle savedInstanceState) {
    storeId = savedInstanceState.getInt("storeId");
    storeName = savedInstanceState.getString("storeName");
    userId = savedInstanceState.getInt("userId");
    userName = savedInstanceState.getString("userName");
    userRole = savedInstanceState.getString("userRole");
    modelsNames = savedInstanceState.getStringArray("modelsNames");
    pushToken = savedInstanceState.getString("pushToken");
    isAdmin = savedInstanceState.getBoolean("isAdmin");
    // Parsed after the plain fields, so those are restored even if parsing fails; if models parses
    // but stores does not, models is already replaced.
    try {
      models = new JSONArray(savedInstanceState.getString("models"));
      stores = new JSONArray(savedInstanceState.getString("stores"));
    } catch (JSONException e) {

    }
  }
}
