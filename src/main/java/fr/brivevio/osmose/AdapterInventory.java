/*
 * Builds one row per inventory model, each with a delete button and thirteen size cells, 34 to 46,
 * holding editable quantities. getView inflates the row, and the ViewHolder constructor wires
 * focus, click and editor listeners per cell before update resets the cells. A confirmed delete
 * posts a DeleteEvent on Bus and detaches the row from its parent. The static IGNORE_FOCUS flag is
 * shared by every cell of every row.
 */
package fr.brivevio.osmose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.annotations.EBean;
import org.json.JSONObject;

@EBean
public class AdapterInventory {

    /**
     * While true, a focus gain leaves the cell untouched, and the next focus loss on any cell only
     * resets it to false.
     */
    public static boolean IGNORE_FOCUS;

    public static View getView(Activity activity, JSONObject model, ViewGroup parent) {

        // Each call inflates a fresh row with its own holder and listeners; no view is recycled.
        View rowView = LayoutInflater.from(activity).inflate(R.layout.adapter_receipt_of_goods, parent, false);
        ViewHolder holder = new ViewHolder(rowView, activity);
        rowView.setTag(holder);

        // Only the positive button deletes; Annuler just dismisses the dialog.
        holder.btnDelete.setOnClickListener(
                v -> new AlertDialog.Builder(activity).setTitle("Suppresion").setMessage("Voulez-vous supprimer ce modèle?")
                        .setPositiveButton("Supprimer", (dialog, which) -> deleteInventoryItem(holder, rowView, dialog, which))
                        .setNegativeButton("Annuler", null).setIcon(android.R.drawable.ic_dialog_alert).show()
        );

        holder.update(model);

        return rowView;
    }

    /**
     * Posts the event before detaching; rowView must still have a ViewGroup parent when the dialog
     * button is pressed.
     */
    static void deleteInventoryItem(final ViewHolder holder, final View rowView, DialogInterface dialog, int which) {
        Log.msg("inventory items is ", holder.inventoryItem);
        Bus.post(new DeleteEvent(holder.inventoryItem));
        ((ViewGroup) rowView.getParent()).removeView(rowView);
    }

    public static class ViewHolder {
        public final TextView txtModel;
        /**
         * Maps each size number 34..46 to its cell view so the loops below can reach cells by
         * size.
         */
        public final SparseArray<View> sizes = new SparseArray<>();
        public RealmInventoryItem inventoryItem;
        private final View btnDelete;
        private final View size34;
        private final View size35;
        private final View size36;
        private final View size37;
        private final View size38;
        private final View size39;
        private final View size40;
        private final View size41;
        private final View size42;
        private final View size43;
        private final View size44;
        private final View size45;
        private final View size46;

        public ViewHolder(View view, final Activity activity) {
            this.txtModel = view.findViewById(R.id.txtModel);
            this.btnDelete = view.findViewById(R.id.btnDelete);

            size34 = view.findViewById(R.id.size34);
            sizes.append(34, size34);
            size35 = view.findViewById(R.id.size35);
            sizes.append(35, size35);
            size36 = view.findViewById(R.id.size36);
            sizes.append(36, size36);
            size37 = view.findViewById(R.id.size37);
            sizes.append(37, size37);
            size38 = view.findViewById(R.id.size38);
            sizes.append(38, size38);
            size39 = view.findViewById(R.id.size39);
            sizes.append(39, size39);
            size40 = view.findViewById(R.id.size40);
            sizes.append(40, size40);
            size41 = view.findViewById(R.id.size41);
            sizes.append(41, size41);
            size42 = view.findViewById(R.id.size42);
            sizes.append(42, size42);
            size43 = view.findViewById(R.id.size43);
            sizes.append(43, size43);
            size44 = view.findViewById(R.id.size44);
            sizes.append(44, size44);
            size45 = view.findViewById(R.id.size45);
            sizes.append(45, size45);
            size46 = view.findViewById(R.id.size46);
            sizes.append(46, size46);

            // The bounds must match the keys appended above, as sizes.get returns null for a
            // missing key.
            for (int i = 34; i <= 46; i++) {
                View sizeView = sizes.get(i);
                ((TextView) sizeView.findViewById(R.id.txtSize)).setText("T " + i);

                final EditText editQuantity = sizeView.findViewById(R.id.editQuantity);
                editQuantity.setTransformationMethod(new ShowNumbersTransformationMethod());

                // Tapping anywhere on the cell moves focus into its quantity field, which fires
                // the focus listener below.
                sizeView.setOnClickListener(v -> {
                    editQuantity.requestFocus();
                });

                // Holds the quantity from before the edit.
                final StringBuilder previousText = new StringBuilder();
                // On gain, the field is cleared for fresh input and the cell is highlighted at
                // full opacity. On loss, a field left empty without Done gets its quantity back,
                // the cell's background is restored, and it is dimmed to 0.3 if still empty.
                editQuantity.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        Log.msg("IGNORE_FOCUS?", IGNORE_FOCUS);
                        if (!IGNORE_FOCUS) {
                            Utils.openKeyboard(activity);
                            // The snapshot is taken before clearing, e.g. a field showing "3"
                            // stores "3" and shows ""; leaving without typing puts "3" back.
                            previousText.setLength(0);
                            previousText.append(editQuantity.getText());
                            editQuantity.setText("");
                            sizeView.setBackgroundColor(Colors.GREEN);
                            sizeView.setAlpha(1f);
                        }
                    } else {
                        Log.msg("IGNORE_FOCUS?", IGNORE_FOCUS);
                        if (IGNORE_FOCUS) {
                            // The flag is consumed by the first focus loss, so later edits get the
                            // normal handling.
                            IGNORE_FOCUS = false;
                        } else {
                            if (editQuantity.getText().length() == 0) editQuantity.setText(previousText);
                            sizeView.setBackgroundColor(Colors.BLUE);
                            if (editQuantity.getText().length() == 0) {
                                sizeView.setAlpha(.3f);
                            }
                        }
                    }
                });

                editQuantity.setOnEditorActionListener((v, actionId, event) -> {
                    Log.msg("actionId == EditorInfo.IME_ACTION_DONE", actionId, EditorInfo.IME_ACTION_DONE, actionId == EditorInfo.IME_ACTION_DONE);
                    // IME_NULL, reported for a hardware Enter key, has the same value 0 as
                    // IME_ACTION_UNSPECIFIED, so Enter also finishes the edit.
                    if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
                        sizeView.setBackgroundColor(Colors.BLUE);
                        // Done keeps what the field shows, even an emptied field.
                        previousText.setLength(0);
                        // Clearing focus on the cell clears it from its focused field, firing the
                        // focus-loss branch: e.g. "3" cleared to "", then "5" typed and Done gives
                        // "5" kept on blue at full opacity, while Done with nothing typed leaves
                        // it empty and dimmed.
                        sizeView.clearFocus();
                        Utils.hideKeyboard(activity);
                        return true;
                    }

                    // Returning false leaves any other action to the default handling.
                    return false;
                });
            }
        }

        /**
         * Resets the model name, each cell's dimming and tag, and shows the delete button; the
         * quantity fields are not touched.
         */
        public void update(JSONObject item) {
            txtModel.setText(item.optString("model"));
            for (int i = 34; i <= 46; i++) {
                View sizeView = sizes.get(i);
                sizeView.setAlpha(.3f);
                // The tag holds the cell's size as a string, e.g. "34", so the size can be read
                // back from the view itself.
                sizeView.setTag(Integer.toString(i));
            }
            btnDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted on Bus by a confirmed delete, carrying whatever inventoryItem the row's holder held
     * at that moment.
     */
    public static class DeleteEvent {

        public final RealmInventoryItem inventoryItem;

        public DeleteEvent(final RealmInventoryItem inventoryItem) {
            this.inventoryItem = inventoryItem;
        }
    }
}
