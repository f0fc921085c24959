package app.util;

import java.io.Serializable;

/**
 * Helpers for working with objects.
 */
public class ObjectHelper {

    /**
     * Shared instance that every deserialized SingletonSerial resolves to, so identity checks
     * against it still hold after a serialization round trip.
     */
    public final static SingletonSerial instance = new SingletonSerial();

    /**
     * Returns the first object if it is not null, otherwise the second object.
     *
     * @param item1 the first object to be tested for non-nullness
     * @param item2 the second object of the same type
     * @param <T> the generic type of the objects
     * @return item1 if is non-null otherwise item2.
     */
    public static <T> T firstNonNull(final T item1, final T item2) {
        return item1 == null ? item2 : item1;
    }

    /**
     * Serializable marker that always deserializes to the shared {@link #instance}.
     */
    public static class SingletonSerial implements Serializable {
        SingletonSerial() {}
        /**
         * Called by Java serialization after reading, so the freshly built copy is discarded in
         * favour of the shared instance.
         */
        private Object readResolve() {
            return instance;
        }
    }

}
