package unnamed;

import java.lang.reflect.Array;

/**
 * Utility class for arrays.
 */
public final class ArrayUtils {

    /**
     * Empty array.
     */
    static final Object[] EMPTY_ARRAY = new Object[0];

    /**
     * Allocates a new array based on the array given as input array with specific length.
     *
     * @param <T> the type of the array
     * @param arr the array given as an input
     * @param length the length of the array that will be allocated
     * @return the allocated array
     */
    @SuppressWarnings({ "unchecked" })
	public static <T> T[] newArray(T[] arr, int length){
        return (T[])Array.newInstance(arr.getClass().getComponentType(), length);
    }

    /**
     * Copies the specified array, truncating or padding with nulls (if necessary)
     * so the copy has the specified length.
     *
     * @param <T> the type of the array
     * @param arr the array given as an input
     * @param length the length of the array that will be copied
     * @return the copied array
     */
    static <T> T[] copyOf(T[] arr, int length) {
        T[] copy = newArray(arr, length);
        System.arraycopy(arr, 0, copy, 0, Math.min(arr.length, length));
        return copy;
    }

    /**
     * Checks that the specified object reference array is not {@code null} and its
     * contents elements are not {@code null}. Throws a {@code NullPointerException}
     * otherwise.
     *
     * @param objects the reference array to check for null references
     * @return the input reference array if all elements not null
     * @throws NullPointerException if objects or any of elements of objects is {@code null}
     */
    static Object[] requireNonNulls(Object... objects) {
        for (int i = 0; i < objects.length; i++) {
            requireNonNullAt(objects[i], i);
        }
        return objects;
    }

    /**
     * Checks that the object is not null. Throws a customized {@code NullPointerException}
     * if the object is null.
     *
     * @param obj the object reference to check for nullity
     * @param index index of the object in an array
     * @return the obj if not {@code null}
     * @throws NullPointerException if obj is {@code null}
     */
    static Object requireNonNullAt(Object obj, int index) {
        if (obj == null)
            throw new NullPointerException(
                new StringBuilder(20).append("at index ").append(index).toString());
        return obj;
    }

}
