package fr.brivevio.osmose;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class RealmInventoryItem extends RealmObject
{
    @PrimaryKey
    public String uuid;

    public long     time;
    public String   model;
    public int      idStore;

    /**
     * Every one of these fields starts at -1 (see constructor), which is distinct from a stored 0.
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
}
