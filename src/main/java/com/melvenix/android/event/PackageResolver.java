package com.melvenix.android.event;

/**
 * Posted when person details were prefetched for a chat.
 */
public class PackageResolver {
}
