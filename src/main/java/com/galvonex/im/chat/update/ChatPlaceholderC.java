/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.galvonex.im.chat.update;

public class ChatPlaceholderC {
}
