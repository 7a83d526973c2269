package com.alvevan;

/**
 * Int constants
 */
public class IntConstants {

  /**
   * The three kinds are consecutive ints starting at zero.
   */
  public static final int KIND_ZERO = 0;
  public static final int KIND_ONE = 1;
  public static final int KIND_TWO = 2;

}
