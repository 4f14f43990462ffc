package com.galvonex.search.home.event;

/**
 * Has no fields: the search box was cleared.
 */
public class EditClearEvent {
}
