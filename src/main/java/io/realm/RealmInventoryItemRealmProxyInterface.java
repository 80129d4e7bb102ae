/*
 * Declares a contract of paired accessors over one record: each realmGet$ method returns a field,
 * and the realmSet$ method with the same suffix replaces it using the same type. Implementations
 * hold the values and decide how they are stored or checked.
 */
package io.realm;

public interface RealmInventoryItemRealmProxyInterface {
    public String realmGet$uuid();
    public long realmGet$time();
    public int realmGet$idStore();
    public String realmGet$model();
    /**
     * The t34 to t46 accessors are thirteen int fields with consecutive suffixes, so adding or
     * dropping one means changing both its getter and the matching setter below.
     */
    public int realmGet$t34();
    public int realmGet$t35();
    public int realmGet$t36();
    public int realmGet$t37();
    public int realmGet$t38();
    public int realmGet$t39();
    public int realmGet$t40();
    public int realmGet$t41();
    public int realmGet$t42();
    public int realmGet$t43();
    public int realmGet$t44();
    public int realmGet$t45();
    public int realmGet$t46();
    /**
     * The setters follow the getters in order and type, and because uuid and model take String,
     * what happens on null is left to the implementing class.
     */
    public void realmSet$uuid(String value);
    public void realmSet$time(long value);
    public void realmSet$idStore(int value);
    public void realmSet$model(String value);
    public void realmSet$t34(int value);
    public void realmSet$t35(int value);
    public void realmSet$t36(int value);
    public void realmSet$t37(int value);
    public void realmSet$t38(int value);
    public void realmSet$t39(int value);
    public void realmSet$t40(int value);
    public void realmSet$t41(int value);
    public void realmSet$t42(int value);
    public void realmSet$t43(int value);
    public void realmSet$t44(int value);
    public void realmSet$t45(int value);
    public void realmSet$t46(int value);
}
