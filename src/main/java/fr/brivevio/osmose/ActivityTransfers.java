/*
 * Shows two lists of store transfer bookings, loads them from a backend once the views are bound,
 * and lets the user inspect, cancel or validate entries. init attaches each list to its adapter,
 * starts fetch, and ties each sticky switch to its adapter's SHOW_ALL flag. Every network callback
 * hands its work to the UI thread, where it edits the adapters' JSON items in place and redraws
 * them. Validation reads the "selected" flag on each adapter item, and the result of sent
 * validation is handled by ValidateSentCallback.
 */
package fr.brivevio.osmose;

import android.widget.ListView;
import android.widget.ViewFlipper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import fr.brivevio.osmose.network.NetworkHelper;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_transfers)
public class ActivityTransfers extends LockActivity {
    /**
     * Carries one transfer JSON object as an event payload; init removes any sticky instance of
     * this event type from Bus.
     */
    public static class NewTransferEvent  {
        public final JSONObject transfer;
        public NewTransferEvent(JSONObject transfer) {
            this.transfer = transfer;
        }
    }

    @ViewById protected StickySwitch stickySwitch1;
    @ViewById protected StickySwitch stickySwitch2;
    @ViewById protected ListView listTransfersToSend;
    @ViewById protected ListView listTransfersToReceive;
    @ViewById protected ViewFlipper switcher2;
    @ViewById protected ViewFlipper switcher3;

    @Bean protected AdapterTransfersToSend adapterTransfersToSend;
    @Bean protected AdapterTransfersToReceive adapterTransfersToReceive;

    /**
     * Formats the reception date that validateReceived sends as two-digit day, two-digit month and
     * four-digit year, computed in the Europe/Paris zone whatever the device zone is.
     */
    private final DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy")
                .withLocale(Locale.FRANCE).withZone(DateTimeZone.forID("Europe/Paris"));

    @AfterViews
    protected void init() {
        Popup.init(this);


        // The adapters are attached before fetch starts, so content that its callbacks set shows
        // up in these lists.
        listTransfersToSend.setAdapter(adapterTransfersToSend);
        listTransfersToReceive.setAdapter(adapterTransfersToReceive);
        fetch();
        // Sliding a switch to the right sets SHOW_ALL to true, and to the left sets it to false;
        // notifyDataSetChanged makes the list redraw with the new flag.
        stickySwitch1.setOnSelectedChangeListener((direction, text) -> {
            adapterTransfersToSend.SHOW_ALL = (direction == StickySwitch.Direction.RIGHT);
            adapterTransfersToSend.notifyDataSetChanged();
        });
        stickySwitch2.setOnSelectedChangeListener((direction, text) -> {
            adapterTransfersToReceive.SHOW_ALL = (direction == StickySwitch.Direction.RIGHT);
            adapterTransfersToReceive.notifyDataSetChanged();
        });

        Popup.init(this);
        // Clears any sticky NewTransferEvent that Bus holds when this screen starts.
        Bus.removeSticky(NewTransferEvent.class);
    }

    /**
     * Sends two independent POST requests with the same store id and type. Their replies can
     * arrive in either order, because each callback touches only its own adapter and flipper.
     */
    private void fetch() {
        JSONObject params = new JSONObject();
        try {
            // The keys are fixed; if a put fails, that key is simply left out of the body.
            params.put("idStore", Data.storeId);
            params.put("type", "transfer");
        } catch (JSONException ignored) {
        }

        Log.msg("calling with params", params);
        networkHelper.addNetworkRequest("POST", " http://backend.example/api/v1/booking/received", params.toString(), new NetworkHelper.Callback() {
                    public boolean onSuccess(JSONObject jsonObject) {
                        Log.msg("ZZZ AAA: ", jsonObject);
                        runOnUiThread(() -> {
                            // The bookings array goes to the send adapter as it is; optJSONArray
                            // yields null when the key is absent or is not an array.
                            adapterTransfersToSend.setContent(jsonObject.optJSONArray("bookings"));
                            // The flipper shows its second child on both success and error, so the
                            // view leaves its first child whatever the outcome.
                            switcher2.setDisplayedChild(1);
                        });
                        return true;
                    }

                    @Override
                    public boolean onError(int responseCode) {
                        runOnUiThread(() -> {
                            // On error the send adapter keeps whatever content it already had.
                            switcher2.setDisplayedChild(1);
                        });
                        return true;
                    }
            });

        JSONObject params1 = new JSONObject();

        try {
            params1.put("idStore", Data.storeId);
            params1.put("type", "transfer");
        } catch (JSONException ignored) {
        }

        Log.msg("calling with params", params1);
        networkHelper.addNetworkRequest("POST", " http://backend.example/api/v1/booking/history", params1.toString(), new NetworkHelper.Callback() {
            public boolean onSuccess(JSONObject jsonObject) {
                Log.msg("ZZZ BBB: ", jsonObject);
                // The array is copied into a list before posting, because this adapter's
                // setContent takes a List; optJSONObject yields null for an element that is not an
                // object.
                List<JSONObject> transfers = new ArrayList<>();
                JSONArray data = jsonObject.optJSONArray("bookings");
                for (int i=0; i<data.length(); ++i) transfers.add(data.optJSONObject(i));
                runOnUiThread(() -> {
                    adapterTransfersToReceive.setContent(transfers);
                    switcher3.setDisplayedChild(1);
                });
                return true;
            }

            @Override
            public boolean onError(int responseCode) {
                runOnUiThread(() -> {
                    // As with the send list, a failed request still switches to the second child
                    // and leaves the receive adapter unchanged.
                    switcher3.setDisplayedChild(1);
                });
                return true;
            }
        });
    }

    /**
     * Long press on a receive-list row. Only status "pending" leads to a confirmation. "canceled"
     * does nothing at all. Any other value, including a missing status, shows an error: for
     * example, "completed" lands in the error branch.
     */
    @ItemLongClick(R.id.listTransfersToReceive)
    protected void deleteTransfer(final JSONObject transfer) {
            if (!transfer.optString("status").equals("canceled")) {
                if (!transfer.optString("status").equals("pending")) {
                    new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Erreur")
                            .setContentText("Il n'est plus possible d'annuler ce transfert.")
                            .show();
                    return;
                }
                // The DELETE request starts only after the user confirms with Oui; choosing Non
                // sends nothing.
                Popup.dialog("Annulation", "Êtes-vous sûr de vouloir annuler ce transfert?", "Oui", "Non", () -> {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("idUserStore", Data.userId);
                    } catch (JSONException ignored) {
                    }
                    Log.msg("params", params);
                    // Here idBooking is read as a string and appended to the path, while the
                    // validate methods read it with optInt.
                    String idBooking = transfer.optString("idBooking");
                    networkHelper.addNetworkRequest("DELETE", " http://backend.example/api/v1/booking/" + idBooking, params.toString(), new NetworkHelper.Callback() {
                        @Override
                        public boolean onSuccess(JSONObject jsonObject) {
                            runOnUiThread(() -> {
                                // On success the row is removed from the adapter, whereas
                                // cancelTransfer keeps the row and changes its status.
                                adapterTransfersToReceive.remove(transfer);
                                adapterTransfersToReceive.notifyDataSetChanged();
                            });
                            return true;
                        }

                        @Override
                        public void onRawError(String response, JSONObject jsonObject) {
                            runOnUiThread(() -> {
                                new SweetAlertDialog(ActivityTransfers.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Erreur")
                                        .setContentText(response)
                                        .show();

                            });
                        }

                    });
                });
            }
    }


    @ItemClick({R.id.listTransfersToReceive, R.id.listTransfersToSend})
    protected void showDetail(final JSONObject transfer) {
            // Builds three lines with the customer's name, email and phone for a row from either
            // list; a missing field prints as nothing after its label.
            StringBuilder message = new StringBuilder();
            message.append("Nom: ").append(transfer.optString("customer_name")).append('\n');
            message.append("Email: ").append(transfer.optString("customer_email")).append('\n');
            message.append("Téléphone: ").append(transfer.optString("customer_phone")).append('\n');
            Popup.dialog("Informations client",  message.toString());
    }

    /**
     * Long press on a send-list row. The status checks match deleteTransfer, but confirmation
     * sends a PUT to the cancel path instead of a DELETE.
     */
    @ItemLongClick(R.id.listTransfersToSend)
    protected void cancelTransfer(final JSONObject transfer) {
            if (!transfer.optString("status").equals("canceled")) {
                if (!transfer.optString("status").equals("pending")) {
                    new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Erreur")
                    .setContentText("Il n'est plus possible d'annuler ce transfert.")
                    .show();
                    return;
                }
                Popup.dialog("Annulation", "Êtes-vous sûr de vouloir annuler ce transfert?", "Oui", "Non", () -> {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("idUserStore", Data.userId);
                        } catch (JSONException ignored) {
                        }
                        Log.msg("params", params);
                        String idBooking = transfer.optString("idBooking");
                        networkHelper.addNetworkRequest("PUT", " http://backend.example/api/v1/booking/cancel/" + idBooking, params.toString(), new NetworkHelper.Callback() {
                            @Override
                            public boolean onSuccess(JSONObject jsonObject) {
                                runOnUiThread(() -> {
                                    try {
                                        // The status is changed on the item object the adapter
                                        // holds, so a redraw shows it as canceled without fetching
                                        // again.
                                        transfer.put("status", "canceled");
                                    } catch (JSONException ignored) {
                                    }
                                    adapterTransfersToSend.notifyDataSetChanged();
                                });
                                return true;
                            }

                            @Override
                            public void onRawError(String response, JSONObject jsonObject) {
                                runOnUiThread(() -> {
                                    new SweetAlertDialog(ActivityTransfers.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Erreur")
                                    .setContentText(response)
                                    .show();

                                });
                                    }

                        });
                    });
                }
            }


    /**
     * Collects the idBooking of every selected row in the send adapter, in row order; optInt gives
     * 0 when the id is missing or not a number. With three rows of which the first and third are
     * selected, items holds those two ids.
     */
    @Click(R.id.buttonValidateSent)
    protected void validateSent() {
            JSONArray idBookings = new JSONArray();
            for (int i = 0; i < adapterTransfersToSend.getCount(); ++i) {
                JSONObject d = adapterTransfersToSend.getItem(i);
                if (d.optBoolean("selected")) {
                    idBookings.put(d.optInt("idBooking"));
                }
            }


            // When nothing is selected, the dialog is shown and no request is made.
            if (idBookings.length() == 0) {
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Envoi de marchandise")
                        .setContentText("Veuillez cocher au moins une case pour valider l'envoi.")
                        .show();
                return;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("idUserStore", Data.userId);
                params.put("items", idBookings);
            } catch (JSONException ignored) {
            }

            // Result handling lives in ValidateSentCallback, which marks the selected send rows as
            // validated.
            networkHelper.addNetworkRequest("PUT", "http://backend.example/api/v1/booking/validate", params.toString(), new ValidateSentCallback(this));

    }

    /**
     * Uses the same selection and empty check as validateSent, but the body also carries the
     * current date, and a successful reply marks rows completed.
     */
    @Click(R.id.buttonValidateReceived)
    protected void validateReceived() {
        JSONArray idBookings = new JSONArray();
        for (int i = 0; i < adapterTransfersToReceive.getCount(); ++i) {
            JSONObject d = adapterTransfersToReceive.getItem(i);
            if (d.optBoolean("selected")) {
                idBookings.put(d.optInt("idBooking"));
            }
        }


        if (idBookings.length() == 0) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Réception de marchandise")
                    .setContentText("Veuillez cocher au moins une case pour valider la réception.")
                    .show();
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("idUserStore", Data.userId);
            params.put("items", idBookings);
            // The date comes from the current instant and is printed by formatter in the Paris
            // zone.
            params.put("date", formatter.print(new Instant()));
        } catch (JSONException ignored) {
        }

        Log.msg("idBookings", idBookings);

        networkHelper.addNetworkRequest("PUT", "http://backend.example/api/v1/booking/received_withSale", params.toString(), new NetworkHelper.Callback() {
            @Override
            public boolean onSuccess(JSONObject jsonObject) {
                runOnUiThread(() -> {
                    // Rows are matched by their selected flag at reply time, so checking or
                    // unchecking a row between the request and the reply changes which rows get
                    // marked.
                    for (int i = 0; i < adapterTransfersToReceive.getCount(); ++i) {
                        JSONObject d = adapterTransfersToReceive.getItem(i);
                        if (d.optBoolean("selected")) {
                            try {
                                // Clearing selected keeps a later validation from sending these
                                // ids again.
                                d.put("selected", false);
                                d.put("status", "completed");
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                    adapterTransfersToReceive.notifyDataSetChanged();
                });
                return true;
            }

            @Override
            public void onRawError(String response, JSONObject jsonObject) {
                runOnUiThread(() -> {
                    new SweetAlertDialog(ActivityTransfers.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Erreur")
                            .setContentText(response)
                            .show();

                });
            }

        });

    }

}
