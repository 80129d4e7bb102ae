package fr.brivevio.osmose;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus, over EventBus's default bus. A subscriber is registered once: a second
 * register call for an object already on the bus is ignored.
 */
public abstract class Bus {

    private static final EventBus bus = EventBus.getDefault();

    public static void post(Object event) {
        bus.post(event);
    }

    public static void postSticky(Object event) {
        bus.postSticky(event);
    }

    public static void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) bus.register(subscriber);
    }

    public static void registerSticky(Object subscriber) {
        if (!bus.isRegistered(subscriber)) bus.registerSticky(subscriber);
    }

    public static void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public static <T> T getSticky(Class<T> eventType) {
        return bus.getStickyEvent(eventType);
    }

    public static <T> T removeSticky(Class<T> eventType) {
        return bus.removeStickyEvent(eventType);
    }
}
