/*
 * Two callback pairs that carry recognized text and an end-of-recognition signal, one to the UI
 * and one to the presenter.
 */
package com.galvonex.ui.iflytek;

public interface VoiceCallbacks {

	public interface UiCallback{
		
		public void onResult(String result);
		
		public void onFinish();
	}
	
	public interface ResultListener{
		
		public void onResult(String result);
		
		public void onFinish();
	}
	
}
