/*
 * Supplies one string value on demand through getValue.
 */
package app.ids;

public interface ValueSupplier {

    /**
     *
     * @return 提供的值
     */
    String getValue();
}
