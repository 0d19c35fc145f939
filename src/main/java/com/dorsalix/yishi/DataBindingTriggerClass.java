/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorsalix.yishi;

public class DataBindingTriggerClass {
}
