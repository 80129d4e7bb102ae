/*
 * Declares paired accessors for a record of uuid, time, idStore, model, size, quantity and idUser,
 * with each realmGet$ method matched by a realmSet$ method of the same type.
 */
package io.realm;

public interface RealmSaleRealmProxyInterface {
    public String realmGet$uuid();
    public long realmGet$time();
    public int realmGet$idStore();
    public String realmGet$model();
    /**
     * size is a String, unlike the int quantity beside it.
     */
    public String realmGet$size();
    public int realmGet$quantity();
    public int realmGet$idUser();
    public void realmSet$uuid(String value);
    public void realmSet$time(long value);
    public void realmSet$idStore(int value);
    public void realmSet$model(String value);
    public void realmSet$size(String value);
    public void realmSet$quantity(int value);
    public void realmSet$idUser(int value);
}
