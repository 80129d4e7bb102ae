/*
 * Handles the reply to the sent-goods validation request for ActivityTransfers. On success it
 * posts markSentValidated to the UI thread, which clears the selected flag and sets status
 * "validated" on each selected send-list item; on failure it shows the raw response in an error
 * dialog.
 */
package fr.brivevio.osmose;

import cn.pedant.SweetAlert.SweetAlertDialog;

import fr.brivevio.osmose.network.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

class ValidateSentCallback extends NetworkHelper.Callback {
    final ActivityTransfers activity;

    ValidateSentCallback(ActivityTransfers activity) {
        this.activity = activity;
    }


    @Override
    public boolean onSuccess(JSONObject jsonObject) {
        activity.runOnUiThread(() -> markSentValidated());
        return true;
    }

    final void markSentValidated() {
        for (int i = 0; i < activity.adapterTransfersToSend.getCount(); ++i) {
            JSONObject d = activity.adapterTransfersToSend.getItem(i);
            // Rows are chosen by their selected flag at reply time, not by the ids that were sent.
            if (d.optBoolean("selected")) {
                try {
                    d.put("selected", false);
                    d.put("status", "validated");
                } catch (JSONException ignored) {
                }
            }
        }
        activity.adapterTransfersToSend.notifyDataSetChanged();
    }

    final void showError(String response) {
        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Erreur")
                .setContentText(response)
                .show();
    }

    @Override
    public void onRawError(String response, JSONObject jsonObject) {
        activity.runOnUiThread(() -> showError(response));
    }
}
