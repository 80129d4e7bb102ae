package fr.brivevio.osmose;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm-persisted sale record; uuid is the primary key and every other field is a plain stored
 * column.
 */
public class RealmSale extends RealmObject {
    @PrimaryKey
    public String uuid;

    public long   time;
    public String model;
    public String size;
    public int    quantity;
    public int    idUser;
    public int    idStore;

    public static final String TIME     = "time";
    public static final String MODEL    = "model";
    public static final String SIZE     = "size";
    public static final String QUANTITY = "size";
    public static final String IDUSER   = "idUser";
    public static final String IDSTORE  = "idStore";

    /**
     * A fresh random UUID per instance gives each new sale a distinct primary key before it is
     * saved.
     */
    public RealmSale() {
        uuid = UUID.randomUUID().toString();
    }

    /**
     * The "idUserStore" value comes from Data.userId, not from this record's idUser field.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put("idUserStore", Data.userId);
            object.put(MODEL, model);
            object.put(SIZE, size);
            object.put("quantity", quantity);
            object.put(TIME, time);
        } catch (JSONException e) {
        }

        return object;
    }
}
