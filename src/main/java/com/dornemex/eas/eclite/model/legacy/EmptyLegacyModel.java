/*
 * Declares an empty model class with no fields or methods.
 */
package com.dornemex.eas.eclite.model.legacy;

public class EmptyLegacyModel {
}
