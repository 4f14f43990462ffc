/*
 * Declares an empty class with no fields or methods.
 */
package com.melvenix.android.domain;

public class UnusedDomainMarker {
}
