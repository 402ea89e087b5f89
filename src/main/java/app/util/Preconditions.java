package app.util;

/**
 * Provides checks on input parameters.
 */
public final class Preconditions {

  /**
   * Hidden constructor.
   */
  private Preconditions() {}

  /**
   * Ensures that the supplied input is not null.
   *
   * @param managed Managed object.
   * @param parameterName       Name of parameter in the input.
   */
  public static final void checkNotNull(
      final Object managed,
      final String parameterName) {

    if (null == managed) {
      // The message names the parameter, for example: Input parameter [size] cannot be null.
      throw new IllegalArgumentException(
          "Input parameter ["
              + parameterName + "] cannot be null");
    }
  }

  /**
   * Ensures that the parameter passed in is greater than or equal to a given
   * minimum.
   *
   * @param value Value to put in min scope.
   * @param parameterName       Name of parameter in value.
   * @param min            Minimum permissible value.
   */
  public static final void checkMin(
      final int value,
      final String parameterName,
      final int min) {

    // The bound is inclusive: a value equal to min passes.
    if (value < min) {
      throw new IllegalArgumentException(
          "Input parameter ["
              + parameterName
              + " :: "
              + value
              + "] was out of bounds - "
              + parameterName
              + " should be greater than or equal to "
              + min);
    }
  }

  /**
   * Asserts that a given value falls within a valid range.
   * @param value Value to check for within the range.
   * @param parameterName Name of value in the input.
   * @param min Minimum range value.
   * @param max Maximum range value.
   */
  public static final void checkRange(
      final int value,
      final String parameterName,
      final int min,
      final int max) {
    // The lower bound is checked first, so a value below min gets the min message; if min exceeds
    // max, every value fails.
    Preconditions.checkMin(value, parameterName, min);
    if (value > max) {
      throw new IllegalArgumentException(
          "Input parameter ["
              + parameterName
              + " :: " + value + "] was out of bounds - " + parameterName + " should be less than or equal to "
              + max);
    }
  }
}
