package app.util2;

/**
 * Array utils.
 */
public class ArrayUtils {

  /**
   * Fetch an [index] element from the given array. Or null if not found.
   */
  public static <T> T getElement(Object[] array, int index) {
    if (array != null && array.length > index) {
      return (T) array[index];
    }
    return null;
  }
}
