/*
 * Connects a VoiceRecognizer to the UI: it receives results as the recognizer's ResultListener and
 * forwards them unchanged to the UiCallback.
 */
package com.galvonex.ui.iflytek;

public class VoicePresenter implements VoiceCallbacks.ResultListener {

	private VoiceCallbacks.UiCallback uiCallback = null;
	private VoiceRecognizer recognizer = null;

	public VoicePresenter(VoiceCallbacks.UiCallback uiCallback) {
		this.uiCallback = uiCallback;
	}

	public void recognize(String fileId) {
		recognizer.recognize(fileId);
	}

	
	public void release(){
		recognizer.release();
	}


	@Override
	public void onResult(String result) {
		uiCallback.onResult(result);
	}

	@Override
	public void onFinish() {
		uiCallback.onFinish();
	}


	/**
	 * Must run before recognize or release, which both use the recognizer created here.
	 */
	public void init() {
		recognizer = new VoiceRecognizer(this);
	}
	
}
