/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.pribelix.ticodriver.constants;

public class Constants {
}
