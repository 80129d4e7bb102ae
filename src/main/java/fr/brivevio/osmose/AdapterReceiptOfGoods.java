/*
 * Builds one editable row per goods receipt model, with a quantity cell for each shoe size from 34
 * to 46. Every change of a quantity is posted on Bus as a signed difference inside
 * QuantityChanged. getView inflates a row, wires the delete confirmation and fills the row through
 * ViewHolder.update. The holder's focus and Done listeners compare a cell's new text with the text
 * it held when focus arrived. deleteRow subtracts the whole row's quantities before removing it.
 * The static IGNORE_FOCUS flag is shared by all rows and lets one focus change pass unhandled.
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
import org.json.JSONArray;
import org.json.JSONObject;

@EBean
public class AdapterReceiptOfGoods {
    /**
     * Shared by every row: while true, a cell gaining focus is left as it is, and the next focus
     * loss does nothing but set the flag back to false.
     */
    public static boolean IGNORE_FOCUS;

    /**
     * A new row is inflated on every call and never recycled, so each receipt gets fresh listeners
     * and empty quantity cells before update fills them.
     */
    public static View getView(Activity activity, JSONObject receiptOfGoods, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View rowView = inflater.inflate(R.layout.adapter_receipt_of_goods, parent, false);
        final AdapterReceiptOfGoods.ViewHolder holder = new ViewHolder(rowView, activity);
        rowView.setTag(holder);

        // Deletion asks for confirmation first, and only the positive button reaches deleteRow;
        // the negative button just closes the dialog.
        holder.btnDelete.setOnClickListener(v -> {
            new AlertDialog.Builder(activity)
                    .setTitle("Suppresion")
                    .setMessage("Voulez-vous supprimer ce modèle?")
                    .setPositiveButton("Supprimer", (dialog, which) -> deleteRow(holder, rowView, dialog, which))
                    .setNegativeButton("Annuler", null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        });

        // update also decides whether the delete button shows: only receipts without an "items"
        // array can be deleted.
        holder.update(receiptOfGoods);
        return rowView;
    }

    /**
     * Sums the 13 quantity cells of the row, posts the negated total so listeners can lower their
     * running count, then detaches the row from its parent. For example, 2 in T 36 and 3 in T 40
     * post QuantityChanged(-5).
     */
    static void deleteRow(AdapterReceiptOfGoods.ViewHolder holder, View rowView, DialogInterface dialog, int which) {
        // A cell still being edited is left first, so that it shows its quantity again.
        rowView.clearFocus();
        // Déduire la quantité supprimée
        int quantityToRemove = 0;
        for (int i = 34; i <= 46; i++) {
            EditText editQuantity = holder.sizes.get(i).findViewById(R.id.editQuantity);
            String quantity = editQuantity.getText().toString();
            // Empty cells count as zero.
            if (!quantity.isEmpty()) quantityToRemove += Integer.parseInt(quantity);
        }
        Bus.post(new AdapterReceiptOfGoods.QuantityChanged(-quantityToRemove));

        // Enlever la ligne
        ((ViewGroup) rowView.getParent()).removeView(rowView);
    }

    /**
     * Holds the views of one row; sizes maps each shoe size from 34 to 46 to its cell, so the
     * loops over 34..46 and update's lookup by item size reach the same views as the size fields.
     */
    public static class ViewHolder {
        public final TextView txtModel;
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

        /**
         * Keyed by the size number itself, not by position; a size outside 34 to 46 has no entry
         * and get returns null.
         */
        public final SparseArray<View> sizes = new SparseArray<>();

        @SuppressWarnings("CodeBlock2Expr")
        public ViewHolder(View view, Activity activity) {
            txtModel = view.findViewById(R.id.txtModel);
            btnDelete = view.findViewById(R.id.btnDelete);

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


            // Modifier le texte des tailles
            // Et ajouter des evenements aux sous-vues
            for (int i = 34; i <= 46; i++) {
                // Each cell is labeled "T " plus its size, for example "T 38".
                final View sizeView = sizes.get(i);
                TextView txtSize = sizeView.findViewById(R.id.txtSize);
                txtSize.setText("T " + i);

                final EditText editQuantity = sizeView.findViewById(R.id.editQuantity);
                editQuantity.setTransformationMethod(new ShowNumbersTransformationMethod());

                sizeView.setOnClickListener((v) -> {
                    // Lorsqu'on clique sur la vue entière, ça focus l'éditeur
                    editQuantity.requestFocus();
                });

                // Text of the cell when it last gained focus or was last counted; each
                // QuantityChanged carries the new quantity minus this value, so every entered unit
                // is counted once.
                final StringBuilder previousText = new StringBuilder();
                editQuantity.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        Log.msg("IGNORE_FOCUS?", IGNORE_FOCUS);
                        // On focus gain the field is emptied, so typing starts from nothing, while
                        // the old text is kept in previousText to restore or compare later.
                        if (!IGNORE_FOCUS) {
                            Utils.openKeyboard(activity);

                            // Mémoriser la quantité actuelle
                            previousText.setLength(0);
                            previousText.append(editQuantity.getText());
                            editQuantity.setText("");

                            sizeView.setBackgroundColor(Colors.GREEN);
                            sizeView.setAlpha(1f);
                        }
                    } else {
                        Log.msg("IGNORE_FOCUS?", IGNORE_FOCUS);
                        // Une perte de focus à ignorer remet simplement le drapeau à zéro
                        if (IGNORE_FOCUS) {
                            IGNORE_FOCUS = false;
                        } else {
                            // Left without Done: an emptied field gets its quantity back, and a
                            // typed one is counted as Done counts it.
                            if (editQuantity.getText().length() == 0) {
                                editQuantity.setText(previousText);
                            } else if (!editQuantity.getText().toString().equals(previousText.toString())) {
                                int previousQuantity = previousText.length() == 0 ? 0 : Integer.parseInt(previousText.toString());
                                Bus.post(new QuantityChanged(Integer.parseInt(editQuantity.getText().toString()) - previousQuantity));
                                previousText.setLength(0);
                                previousText.append(editQuantity.getText());
                            }
                            // After leaving, the cell goes back to blue; only an empty one is
                            // dimmed, and a filled one keeps the full opacity it got on focus.
                            sizeView.setBackgroundColor(Colors.BLUE);
                            // Si la quantité est nulle, transparence de 30%
                            if (editQuantity.getText().length() == 0) {
                                sizeView.setAlpha(0.3f);
                            }
                        }
                    }
                });

                // Only the Done action is handled; returning false for the others leaves them to
                // the field's default handling.
                editQuantity.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        sizeView.setBackgroundColor(Colors.BLUE);

                        // Si la quantité est nulle, transparence de 30%
                        int newQuantity;
                        // An empty field on Done means zero: with "3" remembered, Done on an empty
                        // cell posts -3 and dims the cell.
                        if (editQuantity.getText().length() == 0) {
                            sizeView.setAlpha(0.3f);
                            newQuantity = 0;
                        } else {
                            newQuantity = Integer.parseInt(editQuantity.getText().toString());
                        }

                        // Envoyer l'évènement comme quoi la quantité a été changée
                        String previous = previousText.toString();
                        int previousQuantity = previous.isEmpty() ? 0 : Integer.parseInt(previousText.toString());
                        Log.msg("newQuantity", newQuantity, "previousQUantity", previousQuantity);

                        Bus.post(new QuantityChanged(newQuantity - previousQuantity));
                        // Counted now, so the focus loss below finds nothing left to count.
                        previousText.setLength(0);
                        previousText.append(editQuantity.getText());

                        // If the cell is empty, the focus-loss branch then restores the now empty
                        // previousText, so the cell stays empty and dimmed.
                        sizeView.clearFocus();
                        Utils.hideKeyboard(activity);
                        return true;
                    }
                    return false;
                });
            }
        }

        /**
         * Fills the row from a receipt object: the model name, then each item's quantity into the
         * cell of its size. Every cell is dimmed first, and only cells named by an item become
         * opaque; for example {size: 38, quantity: 2} shows "2" in T 38.
         */
        public void update(JSONObject receiptOfGoods) {
            txtModel.setText(receiptOfGoods.optString("model"));
            for (int i = 34; i <= 46; i++) {
                sizes.get(i).setAlpha(0.3f);
            }
            JSONArray items = receiptOfGoods.optJSONArray("items");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    String idStockItem = item.optString("idStockItem");
                    int size = item.optInt("size");
                    int quantity = item.optInt("quantity");

                    View sizeView = sizes.get(size);
                    EditText editQuantity = sizeView.findViewById(R.id.editQuantity);
                    editQuantity.setText(Integer.toString(quantity));
                    // The cell's tag holds the item's idStockItem, tying that cell to its stock
                    // item.
                    sizeView.setTag(idStockItem);
                    sizeView.setAlpha(1f);
                }
                btnDelete.setVisibility(View.GONE);
            } else {
                btnDelete.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Carries a signed change in quantity, not a total: positive when units are added, negative
     * when they are removed or the row is deleted.
     */
    public static class QuantityChanged {
        public final int quantity;

        public QuantityChanged(int quantity) {
            this.quantity = quantity;
        }
    }
}
