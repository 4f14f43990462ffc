/*
 * Declares a class with no fields or methods of its own.
 */
package com.galvonex.contact.xtuserinfo.model;

public class EmptyUserInfo {
}
