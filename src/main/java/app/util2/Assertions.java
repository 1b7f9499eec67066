package app.util2;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import app.config.Globals;

/**
 * Convenience methods for validating conditions.
 */
public final class Assertions {

  public static final boolean ENABLED = Globals.debugEnabled
      && Globals.threadCheckEnabled;

  /**
   * Ensures that an expression checking an argument is true.
   *
   * @param expression The expression to check.
   */
  public static void checkArgument(boolean expression) {
    if (ENABLED && !expression) {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Ensures that an expression checking an argument is true.
   *
   * @param expression   The expression to check.
   * @param errorMessage The message to use for the exception. Will be converted to a string using
   *                     {@link String#valueOf(Object)}.
   */
  public static void checkArgument(boolean expression, Object errorMessage) {
    if (ENABLED && !expression) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }

  /**
   * Ensures that an object reference is not null.
   */
  public static <T> T checkNotNull(@Nullable T reference) {
    if (ENABLED && reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  /**
   * Ensures that the given {@code long} is non-negative.
   *
   * @param value The value.
   * @return The given value.
   */
  @IntRange(from = 0)
  public static long checkNonNegative(long value) {
    if (ENABLED && value < 0) {
      throw new IllegalArgumentException();
    }
    return value;
  }

  /**
   * Ensures that an expression checking a state is true.
   *
   * @param expression The expression to check.
   */
  public static boolean checkState(boolean expression) {
    if (ENABLED && !expression) {
      throw new IllegalStateException();
    }
    return expression;
  }

  /**
   * Ensures that an expression checking a state is true.
   *
   * @param expression   The expression to check.
   * @param errorMessage The message to use for the exception. Will be converted to a string using
   *                     {@link String#valueOf(Object)}.
   */
  public static boolean checkState(boolean expression, Object errorMessage) {
    if (ENABLED && !expression) {
      throw new IllegalStateException(String.valueOf(errorMessage));
    }
    return expression;
  }

  /**
   * Ensures that an expression checking a state is true.
   *
   * @param expression           The expression to check.
   * @param errorMessageTemplate A printf-style message template to use as the error message if the check fails.
   *                             The template must conform to the rules of {@link String#format(String, Object...)}.
   * @param errorMessageArgs     The arguments to be substituted into the message template. Their string
   *                             representations are obtained using {@link String#valueOf(Object)}.
   */
  public static boolean checkState(
      boolean expression,
      String errorMessageTemplate,
      Object... errorMessageArgs) {
    if (ENABLED && !expression) {
      throw new IllegalStateException(String.format(errorMessageTemplate, errorMessageArgs));
    }
    return expression;
  }


}
