/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.pellarel.android;

public class DataBindingTriggerClass {
}
