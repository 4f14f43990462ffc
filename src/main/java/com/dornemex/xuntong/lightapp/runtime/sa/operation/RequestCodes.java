package com.dornemex.xuntong.lightapp.runtime.sa.operation;

public class RequestCodes {
	private static int requestCodeCursor = 40000; // 随着slot个数增加而减少
	public static final int requestCodeSlot0 = requestCodeCursor--;
	public static final int requestCodeSlot1 = requestCodeCursor--;
	public static final int requestCodeSlot2 = requestCodeCursor--;
	public static final int requestCodeSlot3 = requestCodeCursor--;
	public static final int requestCodeSlot4 = requestCodeCursor--;
	public static final int requestCodeSlot5 = requestCodeCursor--;
	public static final int requestCodeSlot6 = requestCodeCursor--;
	public static final int requestCodeSlot7 = requestCodeCursor--;
	public static final int requestCodeSlot8 = requestCodeCursor--;
	public static final int requestCodeSlot9 = requestCodeCursor--;
	public static final int requestCodeSlot10 = requestCodeCursor--;
	public static final int requestCodeSlot11 = requestCodeCursor--;
	public static final int requestCodeSlot12 = requestCodeCursor--;
	public static final int requestCodeSlot13 = requestCodeCursor--;
	public static final int requestCodeSlot14 = requestCodeCursor--;
	public static final int requestCodeSlot15 = requestCodeCursor--;
	public static final int requestCodeSlot16 = requestCodeCursor--;
	public static final int requestCodeSlot17 = requestCodeCursor--;
	public static final int requestCodeSlot18 = requestCodeCursor--;
	public static final int requestCodeSlot19 = requestCodeCursor--;
	public static final int requestCodeSlot20 = requestCodeCursor--;
	public static final int requestCodeSlot21 = requestCodeCursor--;
	public static final int requestCodeSlot22 = requestCodeCursor--;
	public static final int requestCodeSlot23 = requestCodeCursor--;
	public static final int requestCodeSlot24 = requestCodeCursor--;
	public static final int requestCodeSlot25 = requestCodeCursor--;
	public static final int requestCodeSlot26 = requestCodeCursor--;
	public static final int requestCodeSlot27 = requestCodeCursor--;
	public static final int requestCodeSlot28 = requestCodeCursor--;
	public static final int requestCodeSlot29 = requestCodeCursor--;
	public static final int requestCodeSlot30 = requestCodeCursor--;
	public static final int requestCodeSlot31 = requestCodeCursor--;
	public static final int requestCodeSlot32 = requestCodeCursor--;
	public static final int requestCodeSlot33 = requestCodeCursor--;
	public static final int requestCodeSlot34 = requestCodeCursor--;
	public static final int requestCodeSlot35 = requestCodeCursor--;
	public static final int requestCodeSlot36 = requestCodeCursor--;
	public static final int takePhotoRequestCode = requestCodeCursor--;
	
	public static final int requestCodeSlot38 = requestCodeCursor--;
	
	public static final int requestCodeSlot39 = requestCodeCursor--;
	
	public static final int requestCodeSlot40 = requestCodeCursor--;
	
	public static final int requestCodeSlot41 = requestCodeCursor--;
	
	public static final int requestCodeSlot42 = requestCodeCursor--;
	
	public static final int requestCodeSlot43 = requestCodeCursor--;
}
