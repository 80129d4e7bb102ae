/*
 * Shows the current store's in-progress inventory as one row per model, each with quantity fields
 * for sizes 34 to 46, and narrows it with a season spinner and a marque spinner. Rows are restored
 * from Realm by a background load, added through DialogSelectModel events, and written back to
 * Realm in onStop. Validation checks completeness against Data.models, then asks for a date, a
 * time and a name, and sends every filled quantity in one PUT request. On success this store's
 * stored rows are deleted and the screen closes. Changing a filter while rows are shown asks for
 * confirmation, then wipes the stored rows and the list, whose ViewHolder tags are the state every
 * step reads.
 */
package fr.brivevio.osmose;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import fr.brivevio.osmose.network.NetworkHelper;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inventory / Inventaire
 */
@EActivity(R.layout.activity_inventory)
public class ActivityInventory extends LockActivity {
  /**
   * Holds seasonFilter and marqueFilter. An empty string means no filter, and init restores the
   * spinners from these values.
   */
  @Pref
  public Settings_ prefs;

  @ViewById
  protected ScrollView scrollView;

  @ViewById
  protected Spinner spinnerSeasons;

  @ViewById
  protected Spinner spinnerMarques;

  @ViewById
  protected LinearLayout listInventory;

  @ViewById
  protected View btnValidate;

  /**
   * Opened in onCreate and closed in onDestroy, and used on the UI thread by onStop and the delete
   * event. The background loader and the listeners open their own instances, because a Realm
   * instance belongs to the thread that opened it.
   */
  private Realm realm;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    realm = Realm.getDefaultInstance();
    Popup.init(this);

    // Progress
    progressDialog = new ProgressDialog(this);
    // Not cancelable, so the user cannot close it while a load or upload runs. loadSavedItems and
    // the network callbacks of validate dismiss it.
    progressDialog.setMessage("Merci de patienter...");
    progressDialog.setCancelable(false);
  }

  ProgressDialog progressDialog;
  /**
   * A spinner reports its initial selection once after its listener is set. These flags make each
   * listener swallow that first call, so restoring a saved filter is not treated as a user change.
   */
  boolean firstSpinSeason = true, firstSpinMarque = true;
  /**
   * Position of the last accepted selection. It lets a listener ignore a reselect of the same
   * entry and roll the spinner back when the clear dialog is cancelled. spinnerMarquesLastPos
   * starts at the int default of 0, like its peer.
   */
  int spinnerSeasonsLastPos = 0, spinnerMarquesLastPos;

  @Override
  protected void onStop() {
    // Save to DB
    for (int i = 0; i < listInventory.getChildCount(); i++) {
      View inventoryView = listInventory.getChildAt(i);
      // A row's ViewHolder is stored as its tag, and holder.inventoryItem is the object that the
      // row edits and saves.
      AdapterInventory.ViewHolder holder = (AdapterInventory.ViewHolder) inventoryView.getTag();
      RealmInventoryItem inventoryItem = holder.inventoryItem;
      realm.executeTransaction(r -> {
        // Runs one transaction per row. holder.sizes is read with the size number as the key, and
        // the string tag of each size view picks the matching t34..t46 setter. For example, a
        // trimmed "3" under tag "38" sets t38 to 3.
        for (int j = 34; j <= 46; j++) {
          // retrieve the correct view element
          View sizeView = holder.sizes.get(j);
          String size = (String) sizeView.getTag();
          String strQuantity = ((EditText) sizeView.findViewById(R.id.editQuantity)).getText().toString().trim();

          // A blank field stores -1, the mark of a size with no quantity, so clearing a field
          // resets that size.
          try {
            int quantity = strQuantity.length() != 0 ? Integer.parseInt(strQuantity) : -1;
            switch (size) {
              case "34":
                inventoryItem.realmSet$t34(quantity);
                break;
              case "35":
                inventoryItem.realmSet$t35(quantity);
                break;
              case "36":
                inventoryItem.realmSet$t36(quantity);
                break;
              case "37":
                inventoryItem.realmSet$t37(quantity);
                break;
              case "38":
                inventoryItem.realmSet$t38(quantity);
                break;
              case "39":
                inventoryItem.realmSet$t39(quantity);
                break;
              case "40":
                inventoryItem.realmSet$t40(quantity);
                break;
              case "41":
                inventoryItem.realmSet$t41(quantity);
                break;
              case "42":
                inventoryItem.realmSet$t42(quantity);
                break;
              case "43":
                inventoryItem.realmSet$t43(quantity);
                break;
              case "44":
                inventoryItem.realmSet$t44(quantity);
                break;
              case "45":
                inventoryItem.realmSet$t45(quantity);
                break;
              case "46":
                inventoryItem.realmSet$t46(quantity);
                break;
            }
          } catch (NumberFormatException e) {
            // Text that is not an integer, pasted for instance, leaves the stored value as it is.
          }
        }

        // The item is detached (copyFromRealm in loadSavedItems, or created with new in onEvent), so the
        // setters above only change memory. This call writes it back or inserts it.
        realm.copyToRealmOrUpdate(inventoryItem);
      });
    }
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // Pairs with getDefaultInstance in onCreate. onStop runs before this, so it is the last code
    // that writes through this field.
    realm.close();
    super.onDestroy();
  }

  @AfterViews
  protected void init() {
    // The static flag is shared with AdapterInventory. It is reset here so rows built later start
    // with focus handling on, whatever an earlier screen left set.
    AdapterInventory.IGNORE_FOCUS = false;

    // Spinner seasons
    if (Data.seasons == null) {
      Data.seasons = new String[1];
      Data.seasons[0] = "Toutes les saisons";
    }
    ArrayAdapter<String> adapterSeasons = new ArrayAdapter<>(this, R.layout.simple_list_item, Data.seasons);
    spinnerSeasons.setAdapter(adapterSeasons);

    // Restores the saved filter by exact string match. If the saved name is no longer in
    // Data.seasons, the spinner stays on index 0 while the preference keeps the old value.
    String seasonFilter = prefs.seasonFilter().get();
    if (!seasonFilter.isEmpty()) {
      for (int i = 0; i < Data.seasons.length; i++) {
        if (Data.seasons[i].equals(seasonFilter)) {
          spinnerSeasons.setSelection(i);
          spinnerSeasonsLastPos = i;
          break;
        }
      }
    }

    Log.msg("adapterSeasons.getCount()", adapterSeasons.getCount());

    // Spinner marques
    if (Data.marques == null) {
      Data.marques = new String[1];
      Data.marques[0] = "Toutes les marques";
    }
    ArrayAdapter<String> adapterMarques = new ArrayAdapter<>(this, R.layout.simple_list_item, Data.marques);
    spinnerMarques.setAdapter(adapterMarques);

    // Same restore as for seasons, matched against Data.marques.
    String marqueFilter = prefs.marqueFilter().get();
    if (!marqueFilter.isEmpty()) {
      for (int i = 0; i < Data.marques.length; i++) {
        if (Data.marques[i].equals(marqueFilter)) {
          spinnerMarques.setSelection(i);
          spinnerMarquesLastPos = i;
          break;
        }
      }
    }

    Log.msg("adapterMarques.getCount()", adapterMarques.getCount());

    // Handler and bind to Application Seasons filter
    spinnerSeasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        if (firstSpinSeason) {
          // init
          firstSpinSeason = false;
        } else {
          // Choosing the first entry clears the saved filter at once, with no confirmation and
          // without emptying the list.
          if (spinnerSeasons.getSelectedItemPosition() == 0) {
            prefs.seasonFilter().put("");
            spinnerSeasonsLastPos = 0;
          } else {
            // Reselecting the current entry does nothing. Any other filter value empties the
            // inventory, after a confirmation if rows are shown.
            if (spinnerSeasonsLastPos != position) {
              final Runnable yesListener = () -> {
                // Clean list
                Realm localRealm = Realm.getDefaultInstance();
                localRealm.executeTransaction(r -> {
                  r.delete(RealmInventoryItem.class);
                  // Clear UI
                  listInventory.removeAllViews();
                });
                localRealm.close();
                // The new filter is saved only after the wipe, so a cancelled dialog leaves the
                // old preference in place.
                prefs.seasonFilter().put((String) spinnerSeasons.getSelectedItem());
                spinnerSeasonsLastPos = position;
              };

              // With no rows shown, the filter is saved directly. Otherwise the cancel action sets
              // the spinner back to spinnerSeasonsLastPos. That call fires the listener again with
              // the last position, which the check above ignores.
              if (listInventory.getChildCount() != 0) {
                // dialog confirm
                Popup.dialog("Filtre saisons", "Attention, le contenu de l'inventaire en cours sera vidé. Souhaitez-vous continuer ?", "Continuer", "Anuler",
                  yesListener, () -> spinnerSeasons.setSelection(spinnerSeasonsLastPos));
              } else {
                prefs.seasonFilter().put((String) spinnerSeasons.getSelectedItem());
                spinnerSeasonsLastPos = position;
              }
            }
          }
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    // Mirrors the season listener for the marque filter, with its own flag, last position and
    // preference.
    spinnerMarques.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        if (firstSpinMarque) {
          // init
          firstSpinMarque = false;
        } else {
          if (spinnerMarques.getSelectedItemPosition() == 0) {
            prefs.marqueFilter().put("");
            spinnerMarquesLastPos = 0;
          } else {
            if (spinnerMarquesLastPos != position) {
              final Runnable yesListener = () -> {
                // Clean list
                Realm localRealm = Realm.getDefaultInstance();
                // Same wipe as in the season listener: every stored row is deleted and the list is
                // cleared before the marque preference is saved.
                localRealm.executeTransaction(realm -> {
                  realm.delete(RealmInventoryItem.class);
                  // Clear UI
                  listInventory.removeAllViews();
                });
                localRealm.close();
                prefs.marqueFilter().put((String) spinnerMarques.getSelectedItem());
                spinnerMarquesLastPos = position;
              };

              if (listInventory.getChildCount() != 0) {
                // dialog confirm
                Popup.dialog("Filtre marques", "Attention, le contenu de l'inventaire en cours sera vidé. Souhaitez-vous continuer ?", "Continuer", "Anuler",
                  yesListener, () -> spinnerMarques.setSelection(spinnerMarquesLastPos));
              } else {
                prefs.marqueFilter().put((String) spinnerMarques.getSelectedItem());
                spinnerMarquesLastPos = position;
              }
            }
          }
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });
  }

  /**
   * Runs on a background thread once the views exist. It reads this store's saved rows oldest
   * first by "time", builds and fills a row view for each, and posts each addView to the UI
   * thread. The progress dialog is shown and dismissed through the UI thread as well.
   */
  @AfterViews
  @Background
  protected void loadSavedItems() {
    // Query realm to get last saved models

    // Start dialog
    runOnUiThread(() -> progressDialog.show());

    Realm realm = Realm.getDefaultInstance();
    RealmResults<RealmInventoryItem> inventoryitems = realm.where(RealmInventoryItem.class).equalTo("idStore", Data.storeId).findAllSorted("time", Sort.ASCENDING);
    for (RealmInventoryItem inventoryItemManaged : inventoryitems) {
      // A detached copy can be edited outside a transaction and outlives this Realm instance,
      // which is closed below while the row views still hold the items.
      RealmInventoryItem inventoryItem = realm.copyFromRealm(inventoryItemManaged);

      JSONObject item = new JSONObject();
      try {
        item.put("model", inventoryItem.realmGet$model());
      } catch (JSONException e) {
        //
      }
      // prevent the first linelayout in the inventoryView to take focus
      AdapterInventory.IGNORE_FOCUS = true;
      View inventoryView = AdapterInventory.getView(this, item, listInventory);
      AdapterInventory.ViewHolder holder = (AdapterInventory.ViewHolder) inventoryView.getTag();
      holder.inventoryItem = inventoryItem;

      // Uses the same size-to-field mapping as onStop, in reverse. A stored -1 leaves the field
      // blank with its default look. Any other value, 0 included, is written into the field, and
      // the cell turns blue and fully opaque; for example, t40 = 0 shows a highlighted "0".
      for (int j = 34; j <= 46; j++) {
        View sizeView = holder.sizes.get(j);
        String size = (String) sizeView.getTag();

        int quantity = 0;
        switch (size) {
          case "34":
            quantity = inventoryItem.realmGet$t34();
            break;
          case "35":
            quantity = inventoryItem.realmGet$t35();
            break;
          case "36":
            quantity = inventoryItem.realmGet$t36();
            break;
          case "37":
            quantity = inventoryItem.realmGet$t37();
            break;
          case "38":
            quantity = inventoryItem.realmGet$t38();
            break;
          case "39":
            quantity = inventoryItem.realmGet$t39();
            break;
          case "40":
            quantity = inventoryItem.realmGet$t40();
            break;
          case "41":
            quantity = inventoryItem.realmGet$t41();
            break;
          case "42":
            quantity = inventoryItem.realmGet$t42();
            break;
          case "43":
            quantity = inventoryItem.realmGet$t43();
            break;
          case "44":
            quantity = inventoryItem.realmGet$t44();
            break;
          case "45":
            quantity = inventoryItem.realmGet$t45();
            break;
          case "46":
            quantity = inventoryItem.realmGet$t46();
            break;
        }

        if (quantity != -1) {
          ((EditText) sizeView.findViewById(R.id.editQuantity)).setText(Integer.toString(quantity));
          sizeView.setBackgroundColor(Colors.BLUE);
          sizeView.setAlpha(1f);
        }
      }

      // Rows are built on this thread, but the view tree may only be changed on the UI thread, so
      // each finished row is posted. The posts run in order, which keeps the time order.
      runOnUiThread(() -> listInventory.addView(inventoryView));
    }
    if (!realm.isClosed()) realm.close();

    // Resets the static flag once every row view has been built.
    AdapterInventory.IGNORE_FOCUS = false;

    // Stop progress
    runOnUiThread(() -> {
      // The load can end after the user has left the screen. In that case the dismiss is skipped.
      if (!isFinishing() && !isDestroyed()) {
        progressDialog.dismiss();
      }
    });
  }

  @Click(R.id.addModel)
  protected void addModel() {
    // get selected filters
    String season = null;
    // Position 0 means all, so null is passed to the builder for that filter. A chosen entry is
    // passed by its name.
    if (spinnerSeasons.getSelectedItemPosition() > 0) season = (String) spinnerSeasons.getSelectedItem();
    String marque = null;
    if (spinnerMarques.getSelectedItemPosition() > 0) marque = (String) spinnerMarques.getSelectedItem();

    DialogFragment dialog = DialogSelectModel_.builder().season(season).marque(marque).build();
    dialog.show(getFragmentManager(), "DialogSelectModel");
  }


  @Click(R.id.btnValidate)
  protected void showPickers() {
    // Gathers the model names already shown. Each model in Data.models that passes the active
    // season and marque filters but is not shown becomes a "- name" line in the warning. For
    // example, with marque "X" set, only absent models of marque "X" are listed.
    Set<String> models = new HashSet<>();
    for (int i = 0; i < listInventory.getChildCount(); i++) {
      AdapterInventory.ViewHolder holder = (AdapterInventory.ViewHolder) listInventory.getChildAt(i).getTag();
      String model = holder.txtModel.getText().toString();
      models.add(model);
    }

    String season = null;
    if (spinnerSeasons.getSelectedItemPosition() > 0) season = (String) spinnerSeasons.getSelectedItem();
    String marque = null;
    if (spinnerMarques.getSelectedItemPosition() > 0) marque = (String) spinnerMarques.getSelectedItem();

    StringBuilder missingModels = new StringBuilder();
    for (int i = 0; i < Data.models.length(); i++) {
      JSONObject model = Data.models.optJSONObject(i);

      if (season == null || model.optString("season").equals(season)) {
        if (marque == null || model.optString("marque").equals(marque)) {
          String modelName = model.optString("model");
          if (!models.contains(modelName)) {
            missingModels.append("- " + modelName + '\n');
          }
        }
      }
    }

    // askDateTimeAndName is handed to the warning dialog when something is missing. Otherwise it
    // runs at once.
    if (missingModels.length() > 0) {
      Popup.dialog("Inventaire incomplet", "Vous n'avez pas saisi les références suivantes:\n" + missingModels.toString(), "CONTINUER", "ANNULER", askDateTimeAndName);
    } else {
      askDateTimeAndName.run();
    }
  }

  /**
   * Chains three prompts: the date picker's callback opens the time picker, whose callback opens
   * the name dialog, whose Valider button calls validate. Nothing is sent unless the name dialog
   * is confirmed.
   */
  final private Runnable askDateTimeAndName = () -> {
    // Ask for the date of the inventory
    final DatePickerDialog datePicker = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {

      // then Time picker
      TimePickerDialog timePicker = TimePickerDialog.newInstance((timeView, hourOfDay, minute, second) -> {
        // Builds a zero-padded dd-MM-yyyy string. monthOfYear counts from 0, hence the +1; for
        // example, day 5 with monthOfYear 2 gives "05-03-" followed by the year.
        final String dateInventory = (dayOfMonth < 10 ? "0" : "") + dayOfMonth + "-" + ((monthOfYear + 1) < 10 ? "0" : "") + (monthOfYear + 1) + "-" + year;
        // Builds HH:mm and drops the seconds, so hour 9 and minute 7 give "09:07". The true flag
        // passed below asks the picker for a 24-hour clock.
        final String timeInventory = (hourOfDay < 10 ? "0" : "") + hourOfDay + ":" + (minute < 10 ? "0" : "") + minute;

        // Ask for user name
        final EditText edittext = new EditText(ActivityInventory.this);
        AlertDialog.Builder alert = new AlertDialog.Builder(ActivityInventory.this);
        alert.setMessage("Veuillez saisir votre nom:").setTitle("Inventaire").setView(edittext)
          .setPositiveButton("Valider", (dialog, whichButton) -> {
            // The name is sent as typed, without trimming, and may be empty.
            String name = edittext.getText().toString();

            validate(dateInventory, timeInventory, name);
          }).setNegativeButton("Annuler", (dialog, whichButton) -> {
          // do nothing
        }).show();
      }, true);
      timePicker.show(getFragmentManager(), "TimePicker");
    });

    datePicker.show(getFragmentManager(), "DatePicker");
  };

  /**
   * Do the inventory
   */
  private void validate(String dateInventory, String timeInventory, String name) {
    // Adds one JSON entry for each filled size field in every row. The quantity is sent as the
    // trimmed text, not as a parsed number. For example, model "M1" with only size 38 set to "2"
    // yields {"model":"M1","size":"38","quantity":"2"}.
    progressDialog.show();

    JSONArray items = new JSONArray();
    for (int i = 0; i < listInventory.getChildCount(); i++) {
      View inventoryView = listInventory.getChildAt(i);
      AdapterInventory.ViewHolder holder = (AdapterInventory.ViewHolder) inventoryView.getTag();
      String model = holder.txtModel.getText().toString();

      for (int j = 34; j <= 46; j++) {
        View sizeView = holder.sizes.get(j);
        String size = (String) sizeView.getTag();
        String quantity = ((EditText) sizeView.findViewById(R.id.editQuantity)).getText().toString().trim();

        if (quantity.length() != 0) {
          JSONObject item = new JSONObject();

          try {
            item.put("model", model);
            item.put("size", size);
            item.put("quantity", quantity);
          } catch (JSONException e) {
            //
          }

          items.put(item);
        }
      }
    }

    JSONObject params = new JSONObject();
    try {
      params.put("idUserStore", Data.userId);
      params.put("items", items);
      params.put("date_inventory", dateInventory);
      params.put("time_inventory", timeInventory);
      params.put("name", name);

      // Season and marque are added only when a real filter is chosen. At position 0 the keys are
      // left out.
      if (spinnerSeasons.getSelectedItemPosition() > 0) params.put("season", spinnerSeasons.getSelectedItem());
      if (spinnerMarques.getSelectedItemPosition() > 0) params.put("marque", spinnerMarques.getSelectedItem());
    } catch (JSONException e) {
      //
    }

    Log.msg("SENDING params are", params);

    networkHelper.addNetworkRequest("PUT", "https://api.example/api/v1/inventory/create", params.toString(), new NetworkHelper.Callback() {
      @Override
      public boolean onSuccess(final JSONObject data) {
        // Deletes this store's stored rows. Then, on the UI thread, it clears the list before
        // calling finish so that onStop finds no rows to write back, clears both saved filters and
        // closes the screen.
        Log.msg("onSuccess", data);

        // Empty local db
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
          // Only this store's rows were sent; other stores' unsent rows stay.
          realm.where(RealmInventoryItem.class).equalTo("idStore", Data.storeId).findAll().deleteAllFromRealm();

          runOnUiThread(() -> {
            progressDialog.dismiss();

            // Clear UI
            listInventory.removeAllViews();

            // clear filter
            prefs.seasonFilter().put("");
            prefs.marqueFilter().put("");

            finish();
          });
        });
        realm.close();

        return true;
      }

      @Override
      public void onRawError(final String error, final JSONObject data) {
        // On failure the rows and the stored data are left as they are, so validation can be tried
        // again. Only the error text is shown and the progress dialog closed.
        runOnUiThread(() -> {
          new SweetAlertDialog(ActivityInventory.this, SweetAlertDialog.ERROR_TYPE)
            .setTitleText("Erreur").setContentText(error).show();

          progressDialog.dismiss();
        });
      }
    });
  }

  /**
   * A model was selected from Dialog, add it to the inventory as a new item<br>
   * <strong>or</strong><br>
   * If this item is already in the inventory, then notify the user an advice to select it
   */
  public void onEvent(final DialogSelectModel.ModelSelected event) {
    // A duplicate is detected by comparing the model text shown in each row. A new item gets only
    // idStore and model, and it reaches Realm later through copyToRealmOrUpdate in onStop.
    Set<String> models = new HashSet<>();
    for (int i = 0; i < listInventory.getChildCount(); i++) {
      AdapterInventory.ViewHolder holder = (AdapterInventory.ViewHolder) listInventory.getChildAt(i).getTag();
      String model = holder.txtModel.getText().toString();
      models.add(model);
    }

    if (models.contains(event.model)) {
      Popup.dialog("Inventaire", "Vous avez déjà ajouté ce modèle à l'inventaire.");
    } else {
      RealmInventoryItem inventoryItem = new RealmInventoryItem();
      inventoryItem.realmSet$idStore(Data.storeId);
      inventoryItem.realmSet$model(event.model);

      JSONObject item = new JSONObject();
      try {
        item.put("model", event.model);
      } catch (JSONException e) {
        //
      }
      // prevent the first linelayout in the inventoryView to take focus
      AdapterInventory.IGNORE_FOCUS = true;
      View inventoryView = AdapterInventory.getView(this, item, listInventory);
      AdapterInventory.ViewHolder holder = (AdapterInventory.ViewHolder) inventoryView.getTag();
      holder.inventoryItem = inventoryItem;

      listInventory.addView(inventoryView);

      // Posted so the scroll runs after the new row is laid out and can reach it. Focus then moves
      // to the content root and the keyboard is hidden.
      scrollView.post(() -> {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        findViewById(android.R.id.content).requestFocus();

        Utils.hideKeyboard(ActivityInventory.this);
      });
    }
  }

  /**
   * All models matching a text were selected<br>
   * <strong>or</strong><br>
   * If this item is already in the inventory, then notify the user an advice to select it
   */
  public void onEvent(final DialogSelectModel.AllMatchingModels event) {
    // Adds every model in Data.models that passes the active filters, is not already shown, and
    // whose name starts with event.text regardless of case. For example, "ab" matches "ABC1" and
    // "abx" but not "XAB". Each row is a new unsaved item, as in the single-model event.
    Set<String> models = new HashSet<>();
    for (int i = 0; i < listInventory.getChildCount(); i++) {
      AdapterInventory.ViewHolder holder = (AdapterInventory.ViewHolder) listInventory.getChildAt(i).getTag();
      String model = holder.txtModel.getText().toString();
      models.add(model);
    }

    // get selected filters
    String season = null;
    if (spinnerSeasons.getSelectedItemPosition() > 0) season = (String) spinnerSeasons.getSelectedItem();
    String marque = null;
    if (spinnerMarques.getSelectedItemPosition() > 0) marque = (String) spinnerMarques.getSelectedItem();

    for (int i = 0; i < Data.models.length(); i++) {
      JSONObject model = Data.models.optJSONObject(i);

      if (season == null || model.optString("season").equals(season)) {
        if (marque == null || model.optString("marque").equals(marque)) {
          String modelName = model.optString("model");
          if (!models.contains(modelName)) {
            if (modelName.toUpperCase().startsWith(event.text.toUpperCase())) {
              RealmInventoryItem inventoryItem = new RealmInventoryItem();
              inventoryItem.realmSet$idStore(Data.storeId);
              inventoryItem.realmSet$model(modelName);

              JSONObject item = new JSONObject();
              try {
                item.put("model", modelName);
              } catch (JSONException e) {
                //
              }

              // prevent the first linelayout in the inventoryView to take focus
              AdapterInventory.IGNORE_FOCUS = true;
              View inventoryView = AdapterInventory.getView(this, item, listInventory);
              AdapterInventory.ViewHolder holder = (AdapterInventory.ViewHolder) inventoryView.getTag();
              holder.inventoryItem = inventoryItem;

              listInventory.addView(inventoryView);
            }
          }
        }
      }
    }

    scrollView.post(() -> {
      scrollView.fullScroll(ScrollView.FOCUS_DOWN);
      findViewById(android.R.id.content).requestFocus();
      Utils.hideKeyboard(ActivityInventory.this);
      // Focus handling is turned back on only after the posted scroll, once every row added above
      // is in place.
      AdapterInventory.IGNORE_FOCUS = false;
    });
  }

  /**
   * Deletes the stored row whose uuid matches the event's item, using the activity's Realm. When
   * no stored row has that uuid, findFirst returns null and nothing is deleted.
   */
  public void onEvent(final AdapterInventory.DeleteEvent event) {
    RealmInventoryItem inventoryItem = event.inventoryItem;

    Log.msg("it's npw", event.inventoryItem);
    Log.msg("it's np2w", event.inventoryItem.realmGet$uuid());


    realm.executeTransaction(r -> {
      RealmInventoryItem item = realm.where(RealmInventoryItem.class).equalTo("uuid", inventoryItem.realmGet$uuid()).findFirst();
      if (item != null) item.deleteFromRealm();
    });
  }

  @Click(R.id.spinnerSeasonsLayout)
  protected void focusOnSeasons() {
    // A click anywhere on the layout around the spinner opens its dropdown, so the whole area
    // behaves like the spinner.
    spinnerSeasons.performClick();
  }

  @Click(R.id.spinnerMarquesLayout)
  protected void focusOnMarques() {
    // Same as for seasons, for the marque spinner.
    spinnerMarques.performClick();
  }
}
