/*
 * Realm-stored record keyed by a random UUID string, with time, model, idStore and thirteen int
 * columns t34 to t46. The constructor gives each new instance a fresh uuid and sets every t column
 * to -1. The static strings name fields for Realm queries. Each realmGet$ and realmSet$ method
 * reads or writes its matching public field directly, with no conversion or checks.
 */
package fr.brivevio.osmose;

import io.realm.RealmInventoryItemRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class RealmInventoryItem extends RealmObject implements RealmInventoryItemRealmProxyInterface
{
    /**
     * Realm rejects two stored objects with the same key; a random UUID per instance makes a clash
     * unlikely.
     */
    @PrimaryKey
    public String uuid;

    public long     time;
    public String   model;
    public int      idStore;

    /**
     * All thirteen start at -1 in the constructor, not Java's default 0, so a stored 0 differs
     * from a column never assigned.
     */
    public int      t34,t35,t36,t37,t38,t39,t40,t41,t42,t43,t44,t45,t46;

    // field names for Realm queries
    public static final String ID = "uuid";
    public static final String IDUSER = "idUser";
    public static final String IDSTORE = "idStore";
    public static final String MODEL = "model";
    public static final String TIME = "time";
    public static final String QUANTITY = "size";
    public static final String SIZE = "size";

    /**
     * Every construction draws a new uuid, so two separately built items never share a key unless
     * one is overwritten through realmSet$uuid.
     */
    public RealmInventoryItem()
    {
        super();

        /* Default values */
        this.uuid = UUID.randomUUID().toString();
        t34 = -1;
        t35 = -1;
        t36 = -1;
        t37 = -1;
        t38 = -1;
        t39 = -1;
        t40 = -1;
        t41 = -1;
        t42 = -1;
        t43 = -1;
        t44 = -1;
        t45 = -1;
        t46 = -1;
    }

    /**
     * The getters below return the public fields as they stand; code that writes a field directly
     * and code that calls its getter see the same value.
     */
    @Override
    public String realmGet$uuid()
    {
        return uuid;
    }

    @Override
    public long realmGet$time()
    {
        return time;
    }

    @Override
    public int realmGet$idStore()
    {
        return idStore;
    }

    @Override
    public String realmGet$model()
    {
        return model;
    }

    /**
     * One getter per t column, t34 through t46, each returning the int held in its field, -1 if
     * nothing was set.
     */
    @Override
    public int realmGet$t34()
    {
        return t34;
    }

    @Override
    public int realmGet$t35()
    {
        return t35;
    }

    @Override
    public int realmGet$t36()
    {
        return t36;
    }

    @Override
    public int realmGet$t37()
    {
        return t37;
    }

    @Override
    public int realmGet$t38()
    {
        return t38;
    }

    @Override
    public int realmGet$t39()
    {
        return t39;
    }

    @Override
    public int realmGet$t40()
    {
        return t40;
    }

    @Override
    public int realmGet$t41()
    {
        return t41;
    }

    @Override
    public int realmGet$t42()
    {
        return t42;
    }

    @Override
    public int realmGet$t43()
    {
        return t43;
    }

    @Override
    public int realmGet$t44()
    {
        return t44;
    }

    @Override
    public int realmGet$t45()
    {
        return t45;
    }

    @Override
    public int realmGet$t46()
    {
        return t46;
    }

    /**
     * The setters assign the given value unchanged; realmSet$uuid can replace the random key from
     * the constructor.
     */
    @Override
    public void realmSet$uuid(String value)
    {
        uuid = value;
    }

    @Override
    public void realmSet$time(long value)
    {
        time = value;
    }

    @Override
    public void realmSet$idStore(int value)
    {
        idStore = value;
    }

    @Override
    public void realmSet$model(String value)
    {
        model = value;
    }

    /**
     * One setter per t column, t34 through t46; any int is accepted, including -1 or negatives.
     */
    @Override
    public void realmSet$t34(int value)
    {
        t34 = value;
    }

    @Override
    public void realmSet$t35(int value)
    {
        t35 = value;
    }

    @Override
    public void realmSet$t36(int value)
    {
        t36 = value;
    }

    @Override
    public void realmSet$t37(int value)
    {
        t37 = value;
    }

    @Override
    public void realmSet$t38(int value)
    {
        t38 = value;
    }

    @Override
    public void realmSet$t39(int value)
    {
        t39 = value;
    }

    @Override
    public void realmSet$t40(int value)
    {
        t40 = value;
    }

    @Override
    public void realmSet$t41(int value)
    {
        t41 = value;
    }

    @Override
    public void realmSet$t42(int value)
    {
        t42 = value;
    }

    @Override
    public void realmSet$t43(int value)
    {
        t43 = value;
    }

    @Override
    public void realmSet$t44(int value)
    {
        t44 = value;
    }

    @Override
    public void realmSet$t45(int value)
    {
        t45 = value;
    }

    @Override
    public void realmSet$t46(int value)
    {
        t46 = value;
    }
}
