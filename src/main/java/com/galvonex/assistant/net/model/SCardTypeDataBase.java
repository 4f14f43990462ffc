package com.galvonex.assistant.net.model;

import com.galvonex.request.IProguardKeeper;

/**
 * The payload of a card (SCardBean.getContent); each card type has its own bean.
 */
public abstract class SCardTypeDataBase implements IProguardKeeper {
}
