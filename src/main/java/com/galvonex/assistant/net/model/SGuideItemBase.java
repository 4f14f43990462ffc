package com.galvonex.assistant.net.model;

import com.galvonex.request.IProguardKeeper;

/**
 * A row of the guide list: an item or one of its sub-items.
 */
public abstract class SGuideItemBase implements IProguardKeeper {
}
