/*
 * Declares an empty public class with no fields or methods.
 */
package com.eldelor.test;

public class KATest {
}
