package com.galvonex.event;

import com.galvonex.request.IProguardKeeper;

/**
 * 聊天会话页面 头像改变EventBus事件
 */
public class AvatarChangeEvent implements IProguardKeeper {
}
