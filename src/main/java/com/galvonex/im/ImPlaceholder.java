package com.galvonex.im;

//佔位
public class ImPlaceholder {
}
