/*
 * Declares an empty class with no fields or methods.
 */
package com.belvatro.iot.Utils;

public class Platform {
}
