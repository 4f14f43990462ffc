package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.android.service.base.IProguard;

/**
 * A text share from the workbench header: the lines of text and the background image.
 */
public class TopTextShareData implements IProguard {
    public String[] text;
    public String imageUrl;
}
