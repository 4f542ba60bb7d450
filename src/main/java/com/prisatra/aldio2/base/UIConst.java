/*
 * Declares an empty public class with no fields, constants or methods.
 */
package com.prisatra.aldio2.base;

public class UIConst {

}
