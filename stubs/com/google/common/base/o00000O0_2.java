/* Stand-in for a Guava predicate as the player engine fork names it; plain. */
package com.google.common.base;

/** A predicate (Guava's, under the fork's name). */
public interface o00000O0_2<T> {
    boolean apply(T input);
}
