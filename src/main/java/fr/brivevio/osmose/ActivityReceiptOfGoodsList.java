/*
 * Lists a store's goods receipts and opens one when it is tapped. init wires the switch and the
 * adapter and then calls fetch, which shows flipper child 0 while the POST request runs. The
 * callback fills the adapter and switches to child 1 or child 2. Tapping a row passes its JSON as
 * a string to ActivityReceiptOfGoods.
 */
package fr.brivevio.osmose;

import android.widget.ListView;
import android.widget.ViewFlipper;

import fr.brivevio.osmose.network.NetworkHelper;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_receipt_of_goods_list)
public class ActivityReceiptOfGoodsList extends LockActivity {
    @ViewById protected StickySwitch stickySwitch;

    @ViewById
    protected ViewFlipper flipper;
    @ViewById
    protected ListView listReceiptOfGoods;
    @Bean
    protected AdapterReceiptOfGoodsList adapterReceiptOfGoodsList;

    /**
     * Kept as a field and passed to each request; its UI work runs through runOnUiThread because
     * it touches the adapter and the flipper.
     */
    private final NetworkHelper.Callback displayReceiptOfGoods = new NetworkHelper.Callback() {
        @Override
        public boolean onSuccess(JSONObject data) {
            runOnUiThread(() -> {
                JSONArray receiptOfGoodsList = data.optJSONArray("stocks");
                adapterReceiptOfGoodsList.setContent(receiptOfGoodsList);
                // getCount includes two padding rows, so the list child is shown as soon as there
                // is one entry; otherwise child 2 is shown.
                if (adapterReceiptOfGoodsList.getCount() > 2)
                    flipper.setDisplayedChild(1);
                else
                    flipper.setDisplayedChild(2);
            });
            return true;
        }
    };

    @AfterViews
    protected void init() {
        stickySwitch.setOnSelectedChangeListener((direction, str) -> {
            // The right position sets SHOW_ALL; notifyDataSetChanged then updates the rows, and
            // the child is chosen again because the count can change.
            adapterReceiptOfGoodsList.SHOW_ALL = direction == StickySwitch.Direction.RIGHT;
            adapterReceiptOfGoodsList.notifyDataSetChanged();
            if (adapterReceiptOfGoodsList.getCount() > 2)
                flipper.setDisplayedChild(1);
            else
                flipper.setDisplayedChild(2);
        });
        listReceiptOfGoods.setAdapter(adapterReceiptOfGoodsList);
        fetch();
    }

    private void fetch() {
        flipper.setDisplayedChild(0);
        JSONObject params = new JSONObject();
        try {
            params.put("idStore", Data.storeId);
        } catch (JSONException ignored) {
        }
        Log.msg("params", params);
        networkHelper.addNetworkRequest("POST", "https://api.example/api/v1/stock/movement/history", params.toString(), displayReceiptOfGoods);
    }

    @ItemClick(R.id.listReceiptOfGoods)
    protected void goToReceiptOfGoods(JSONObject receiptOfGoods) {
        // The detail screen parses this string back into a JSONObject in its own init.
        ActivityReceiptOfGoods_.intent(this).strReceiptOfGoods(receiptOfGoods.toString()).start();
    }
}
