package com.melvenix.android.data;

/**
 * The name the login contact bean uses for {@link BaseEntity} (a bean that writes itself as
 * JSON).
 */
public class JsonEntity extends BaseEntity {
}
