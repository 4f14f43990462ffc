/*
 * Turns a stored voice message, identified by fileId, into text by feeding its PCM audio to a
 * SpeechRecognizer and reporting to a ResultListener. recognize picks the starting point: an
 * existing PCM file is fed directly, a voice file already on disk is first converted to PCM, and
 * otherwise the file is downloaded in the background and then converted. Feeding runs on a new
 * thread in 1280-byte chunks; each result passes the accumulated text, and the final one is
 * followed by onFinish. A failed download, failed conversion, empty audio, refused start or
 * recognizer error each report an empty string followed by onFinish.
 */
package com.galvonex.ui.iflytek;

import android.os.AsyncTask;
import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.message.MessageFileUtils;
import com.galvonex.euterpelib.VoiceManager;
import com.galvonex.euterpelib.audio.AudioFileUtils;
import com.galvonex.euterpelib.codec.ConvertFinishCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceRecognizer {

	private VoiceCallbacks.ResultListener resultListener = null;
	private SpeechRecognizer recognizer = null;
	/**
	 * Text accumulated across the partial results of one session; cleared before each session
	 * starts.
	 */
	private String mResult = "";
	/**
	 * Set from the .xt file on each local recognition: 1 selects an 8000 Hz sample rate, any other
	 * value 16000 Hz.
	 */
	private int sampleType = 0;

	public VoiceRecognizer(VoiceCallbacks.ResultListener resultListener) {
		this.resultListener = resultListener;
		recognizer = SpeechRecognizer.createRecognizer(MelvenixApplication.getContext(), null);
	}

	/**
	 * Receives the outcome of the .xt to .pcm conversion: success feeds the new PCM file, and
	 * failure reports an empty result and finishes.
	 */
	private LocalCallback localCallback = new LocalCallback() {

		@Override
		public void onSuccess(String fileId) {
			recognizeLocal(fileId);
		}

		@Override
		public void onError() {
			resultListener.onResult("");
			resultListener.onFinish();
		}
	};

	/**
	 * Receives the outcome of the background download: success starts the conversion in
	 * recognizeCloud.
	 */
	CloudCallback cloudCallback = new CloudCallback() {

		@Override
		public void onSuccess(String fileId) {
			recognizeCloud(fileId);
		}

		@Override
		public void onError() {
			resultListener.onResult("");
			resultListener.onFinish();
		}

	};

	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int arg0, byte[] arg1) {

		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each call hands the listener the whole text so far, not just the new words: partials
			// "ab" then "c" report "ab" then "abc". After the last one, onFinish runs and then the
			// session is cancelled.
			String text = parseResult(results.getResultString());
			mResult += text;
			resultListener.onResult(mResult);
			if (isLast) {
				resultListener.onFinish();
				recognizer.cancel();
			}
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onError(SpeechError error) {
			// Ends the session with an empty result, even when partial text was already reported.
			resultListener.onResult("");
			resultListener.onFinish();
		}

		@Override
		public void onBeginOfSpeech() {

		}
	};

	/**
	 * 分割合成数据
	 */
	private ArrayList<byte[]> splitAudio(byte[] src, int length, int splitSize) {
		// Copies the first length bytes of src into chunks of splitSize, the last holding the
		// remainder: 3000 bytes with size 1280 give chunks of 1280, 1280 and 440. A non-positive
		// size or length, a null src, or a src shorter than length returns an empty list.
		ArrayList<byte[]> list = new ArrayList<byte[]>();

		if (splitSize <= 0 || length <= 0 || src == null || src.length < length) {
			return list;
		}

		byte[] cache = null;
		int count = 0;
		while (count < length) {
			if (splitSize < length - count) {
				cache = new byte[splitSize];
				System.arraycopy(src, count, cache, 0, splitSize);
				list.add(cache);
				count += splitSize;
			} else {
				cache = new byte[length - count];
				System.arraycopy(src, count, cache, 0, length - count);
				list.add(cache);
				count += (length - count);
			}
		}

		return list;
	}

	private void writeAudioChunks(ArrayList<byte[]> list) {
		// Runs on the worker thread started by recognizeLocal; the audio source is set before
		// startListening, and the chunks are then pushed with writeAudio.
		recognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
		//设置采样率
		recognizer.setParameter(SpeechConstant.SAMPLE_RATE, sampleType == 1 ? "8000" : "16000");
		// Cleared before the session so the results build only this file's text.
		mResult = "";
		int ret = recognizer.startListening(recognizerListener);
		// A non-zero return means the session did not start, so the listener gets an empty result
		// and finish and no audio is written.
		if (ret != 0) {
			resultListener.onResult("");
			resultListener.onFinish();
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			try {
				recognizer.writeAudio(list.get(i), 0, list.get(i).length);
				// Waits 40 ms after each chunk; an interrupt only prints its trace, and the next
				// chunk is written without the wait.
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Ends the input; the remaining results and the final onFinish arrive later through
		// recognizerListener.
		recognizer.stopListening();
	}

	/**
	 * 解析语音识别结果
	 */
	private String parseResult(String json) {
		// Joins the first candidate w of each cw entry in the ws array, as in the popup; a parse
		// error prints its trace and returns the words joined so far.
		StringBuffer ret = new StringBuffer();
		//增加推荐短句备用
		StringBuffer maybe = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);

			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 转写结果词，默认使用第一个结果
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
				int wayCount = items.length();
				switch (wayCount) {
				case 1:
					maybe.append(items.getJSONObject(0).getString("w"));
					break;
				case 2:
					maybe.append(items.getJSONObject(1).getString("w"));
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}

	/**
	 * 该声音文件是否已缓存，用于区分本地识别或者云识别
	 */
	private boolean isCached(String fileId) {
		// True when the voice file exists at MessageFileUtils.getVoiceFilePath, which lets
		// recognize choose conversion over a download.
		File file = new File(MessageFileUtils.getVoiceFilePath(fileId));
		if (!file.exists()) {
			return false;
		}
		return true;
	}

	private void uploadAndRecognize(String fileId) {
		// Downloads the voice file off the main thread, counting any exception as failure.
		// onPostExecute runs on the main thread: on failure it shows a toast and reports an empty
		// result, on success it starts the conversion.
		new AsyncTask<String, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				boolean isSuccess = false;
				try {
					MessageFileUtils.downloadVoiceFile("", fileId);
					isSuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (!result) {
					ResourceUtils.showToast(ResourceUtils.getString2(R.string.ext_456));
					cloudCallback.onError();
					return;
				}
				cloudCallback.onSuccess(fileId);
			}
		}.execute("");
	}

	private void recognizeLocal(String fileId) {
		// Reads the sample type from fileId.xt and the whole fileId.pcm, both in the trimmed base
		// path. A failed open leaves audioData null, which ends with an empty result.
		sampleType = AudioFileUtils.getSampleType(CommonConstants.getTrimmedBasePath() + "/"
				+ fileId
				+ ".xt");
		byte[] audioData = null;
		FileInputStream fileInput = null;
		try {
			fileInput = new FileInputStream(CommonConstants.getTrimmedBasePath() + "/"
					+ fileId
					+ ".pcm");
			// The buffer is sized from available() and filled by a single read call.
			audioData = new byte[fileInput.available()];
			fileInput.read(audioData);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (audioData == null || audioData.length <= 0) {
			resultListener.onResult("");
			resultListener.onFinish();
			return;
		}

		// The chunks are fed on a new thread, since writeAudioChunks sleeps 40 ms per chunk and
		// would otherwise block the caller.
		final ArrayList<byte[]> chunk = splitAudio(audioData, audioData.length, 1280);
		if (chunk == null) {
			resultListener.onResult("");
			resultListener.onFinish();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				writeAudioChunks(chunk);
			}
		}).start();
	}

	/**
	 * Cancels any session and destroys the recognizer created in the constructor.
	 */
	public void release(){
		if (recognizer != null) {
			recognizer.cancel();
			recognizer.destroy();
		}
	}

	public void recognize(String fileId) {
		// Checks in order: a PCM file at getPcmFilePath, then the voice file through isCached,
		// then a download. recognizeLocal itself reads the PCM from the trimmed base path.
		File file = new File(MessageFileUtils.getPcmFilePath(fileId));
		if (file.exists()) {
			recognizeLocal(fileId);
		}else if(isCached(fileId)) {
			recognizeCloud(fileId);
		}else{
			uploadAndRecognize(fileId);
		}
	}

	/**
	 * Converts fileId.xt to fileId.pcm in the trimmed base path through VoiceManager and routes
	 * the outcome to localCallback, which feeds the PCM on success.
	 */
	public void recognizeCloud(final String fileId) {
		VoiceManager.transformWithRecorder(CommonConstants.getTrimmedBasePath(), fileId
				+ ".xt", fileId
				+ ".pcm",
				new ConvertFinishCallback() {
                    @Override
                    public void onConvertFinished(boolean success,
                                                  String pcmPath, String xtPath) {
                        if (success) {
                            localCallback.onSuccess(fileId);
                        } else {
                            localCallback.onError();
                        }
                    }
                });
	}

	/**
	 * Completion callback for the download step.
	 */
	public interface CloudCallback {

		public void onSuccess(String fileId);

		public void onError();
	}

	/**
	 * Completion callback for the .xt to .pcm conversion step.
	 */
	public interface LocalCallback {

		public void onSuccess(String fileId);

		public void onError();
	}
}
