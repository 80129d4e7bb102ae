/*
 * Holds one sale as a Realm record and turns it into JSON. Each new instance gets a random UUID as
 * its primary key, the realmGet$/realmSet$ pairs read and write the public fields directly, and
 * toJSON copies model, size, quantity and time into a JSONObject together with the Data.userId
 * value.
 */
package fr.brivevio.osmose;

import io.realm.RealmObject;
import io.realm.RealmSaleRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmSale extends RealmObject implements RealmSaleRealmProxyInterface {
    /**
     * Primary key, set to a random UUID string by the constructor, so two sales built separately
     * do not share a key.
     */
    @PrimaryKey
    public String uuid;

    public long   time;
    public String model;
    public String size;
    public int    quantity;
    public int    idUser;
    public int    idStore;

    /**
     * Field-name constants; toJSON uses the first four as its JSON keys, so renaming one changes
     * the JSON output.
     */
    public static final String TIME     = "time";
    public static final String MODEL    = "model";
    public static final String SIZE     = "size";
    public static final String QUANTITY = "quantity";
    public static final String IDUSER   = "idUser";
    public static final String IDSTORE  = "idStore";

    public RealmSale() {
        uuid = UUID.randomUUID().toString();
    }

    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        // A JSONException is swallowed, so the returned object may hold only the keys put before
        // the failure.
        try {
            // The user id written here is Data.userId, not this record's idUser field, and idStore
            // is not written.
            object.put("idUserStore", Data.userId);
            object.put(MODEL, model);
            object.put(SIZE, size);
            object.put(QUANTITY, quantity);
            object.put(TIME, time);
        } catch (JSONException e) {
        }

        return object;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public long realmGet$time() {
        return time;
    }

    @Override
    public int realmGet$idStore() {
        return idStore;
    }

    @Override
    public String realmGet$model() {
        return model;
    }

    @Override
    public String realmGet$size() {
        return size;
    }

    @Override
    public int realmGet$quantity() {
        return quantity;
    }

    @Override
    public int realmGet$idUser() {
        return idUser;
    }

    @Override
    public void realmSet$uuid(String value) {
        uuid = value;
    }

    @Override
    public void realmSet$time(long value) {
        time = value;
    }

    @Override
    public void realmSet$idStore(int value) {
        idStore = value;
    }

    @Override
    public void realmSet$model(String value) {
        model = value;
    }

    @Override
    public void realmSet$size(String value) {
        size = value;
    }

    @Override
    public void realmSet$quantity(int value) {
        quantity = value;
    }

    @Override
    public void realmSet$idUser(int value) {
        idUser = value;
    }
}
