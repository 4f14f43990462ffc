/*
 * Downloads one task over HTTP into a .tmp file, resuming from the file's current length. download
 * first derives the byte range from the existing temp file and picks a buffer size. It then loops:
 * each attempt tries the task URL with a Range header and, if that fails, a Location header the
 * attempt recorded. startOffset advances as bytes are written, so a retry continues where it
 * stopped. Each outcome becomes a state code on the task, and shouldRetry turns that code into
 * retry or stop.
 */
package com.app.lib.download.single;

import android.text.TextUtils;

import com.a.a.a.download.callback.DownloadDispatcher;
import com.download.speed.IdentityMapper;
import com.download.speed.SpeedCalculator;
import com.app.lib.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

public class HttpDownloader extends BaseDownloader {
	private DownloadDispatcher listener;
	private int retryCount = 0;
	private IdentityMapper networkBufferPolicy = new IdentityMapper();
	private SpeedCalculator progressThrottle = new SpeedCalculator();


	private boolean isOffsetValid(long startOffset, long endOffset) {
		return startOffset <= endOffset;
	}

	/**
	 * Fails when the task is null or the temp file is missing. When the total length is known and
	 * larger than the temp file, the range runs from the temp length to the total, e.g. 3000 bytes
	 * on disk of 10000 gives 3000-10000. When the total is unknown or already reached, it returns
	 * false.
	 */
	private boolean prepareTempFile(DownloadInfo request) {
		if(request == null) {
			return false;
		} else {
			boolean hasOffset = true;
			RandomAccessFile tempRandomAccessFile = null;
			String tmpFilePath = request.getSaveDir() + File.separator + request.getFileName() + ".tmp";

			try {
				File tmpFile = new File(tmpFilePath);
				if(!tmpFile.exists()) {
					return false;
				} else {
					tempRandomAccessFile = new RandomAccessFile(tmpFile, "rwd");
					long tmpFileLength = this.getFileLength(tmpFilePath);
					long totalLength = request.getTotalLength();
					if(totalLength > 0L && tmpFileLength < totalLength) {
						request.setStartOffset(tmpFileLength);
						request.setEndOffset(totalLength);
						hasOffset = true;
					} else {
						hasOffset = false;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				this.closeQuietly(tempRandomAccessFile);
			}

			return hasOffset;
		}
	}

	/**
	 * A mapped mode of 1 gives the 20480-byte buffer, 2 gives the 256-byte one, and any other
	 * value gives 2048.
	 */
	private void chooseBufferSize(DownloadInfo request) {
		int bufSize = 0;
		int buffer = this.networkBufferPolicy.identity(request.getBufferMode());
		switch(buffer) {
			case 1:
				bufSize = DownloadInfo.LARGE_BUFFER_SIZE;
				break;
			case 2:
				bufSize = DownloadInfo.SMALL_BUFFER_SIZE;
				break;
			default:
				bufSize = DownloadInfo.DEFAULT_BUFFER_SIZE;
		}

		request.setBufferSize(bufSize);
	}

	/**
	 * The redirect fallback runs only after a failed direct attempt, and it can only proceed if
	 * that attempt stored a Location. Otherwise it sets state 40, replacing the state the direct
	 * attempt left.
	 */
	private boolean downloadOnce(DownloadInfo request) {
		if(request == null) {
			return false;
		} else if(this.downloadFromUrl(request)) {
			return true;
		} else if(this.downloadFromRedirectUrl(request)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean downloadFromRedirectUrl(DownloadInfo request) {
		if(TextUtils.isEmpty(request.getRedirectUrl())) {
			request.setState(40);
			return false;
		} else {
			URL tempUrl = this.parseUrl(request.getRedirectUrl());
			if(tempUrl == null) {
				request.setState(33);
				return false;
			} else {
				boolean result = false;
				if(request.isCanceled()) {
					request.setState(2);
					return true;
				} else {
					long start = request.getStartOffset();
					long end = request.getEndOffset();
					if(!this.isOffsetValid(start, end)) {
						return false;
					} else {
						HttpURLConnection conn = null;

						try {
							conn = (HttpURLConnection)tempUrl.openConnection();
							conn.setConnectTimeout(5000);
							conn.setReadTimeout(5000);
							conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
							if(request.getHeaders() != null) {
								Iterator it = request.getHeaders().entrySet().iterator();

								while(it.hasNext()) {
									Map.Entry entry = (Map.Entry)it.next();
									conn.addRequestProperty((String)entry.getKey(), (String)entry.getValue());
								}
							}

							int responseCode = conn.getResponseCode();
							switch(responseCode) {
								case 200:
								case 206:
									result = this.readStreamToFile(request, conn);
									break;
								case 301:
								case 302:
								case 303:
									// Unlike the direct attempt, a further redirect here is not
									// followed; it only records state 39.
									request.setState(39);
									break;
								case 307:
									request.setState(31);
									break;
								case 404:
									request.setState(38);
									break;
								case 416:
									request.setState(36);
									break;
								case 500:
								case 503:
									request.setState(37);
									break;
								case 504:
									request.setState(32);
									break;
								default:
									request.setState(31);
							}
						} catch (Exception e) {
							request.setState(31);
						} finally {
							if(conn != null) {
								conn.disconnect();
							}

						}

						return result;
					}
				}
			}
		}
	}

	private boolean downloadFromUrl(DownloadInfo request) {
		// Clearing first means the redirect fallback only sees a Location set by this attempt.
		this.clearRedirectUrl(request);
		URL tempUrl = this.toDownloadUrl(request);
		if(tempUrl == null) {
			request.setState(33);
			return false;
		} else {
			boolean result = false;
			// Cancellation returns true with state 2, which download treats as done, so retrying
			// stops.
			if(request.isCanceled()) {
				request.setState(2);
				return true;
			} else {
				long start = request.getStartOffset();
				long end = request.getEndOffset();
				// An inverted range returns false without setting a state, so shouldRetry judges
				// the state left by the previous step.
				if(!this.isOffsetValid(start, end)) {
					return false;
				} else {
					HttpURLConnection conn = null;

					try {
						conn = (HttpURLConnection)tempUrl.openConnection();
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(5000);
						conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
						if(request.getHeaders() != null) {
							Iterator it = request.getHeaders().entrySet().iterator();

							while(it.hasNext()) {
								Map.Entry entry = (Map.Entry)it.next();
								conn.addRequestProperty((String)entry.getKey(), (String)entry.getValue());
							}
						}

						// 200 and 206 stream the body, and 301/302/303 save Location for the
						// fallback. 404 gives 38, 500/503 give 37 and 504 gives 32, and none of
						// these is retried. 416 gives 36 and anything else gives 31, and both of
						// those are retried.
						int responseCode = conn.getResponseCode();
						switch(responseCode) {
							case 200:
							case 206:
								result = this.readStreamToFile(request, conn);
								break;
							case 301:
							case 302:
							case 303:
								request.setRedirectUrl(conn.getHeaderField("Location"));
								break;
							case 307:
								request.setState(31);
								break;
							case 404:
								request.setState(38);
								break;
							case 416:
								request.setState(36);
								break;
							case 500:
							case 503:
								request.setState(37);
								break;
							case 504:
								request.setState(32);
								break;
							default:
								request.setState(31);
						}
					} catch (Exception e) {
						request.setState(31);
					} finally {
						if(conn != null) {
							conn.disconnect();
						}

					}

					return result;
				}
			}
		}
	}

	private void clearRedirectUrl(DownloadInfo request) {
		request.setRedirectUrl("");
	}

	public void setListener(DownloadDispatcher listener) {
		this.listener = listener;
	}

	/**
	 * Returns false only when no resumable range could be prepared. After any attempt it returns
	 * true, whether the task succeeded, was canceled or ran out of retries, so callers read the
	 * outcome from getState.
	 */
	public boolean download(DownloadInfo request) {
		if(!this.prepareTempFile(request)) {
			return false;
		} else {
			this.chooseBufferSize(request);
			for (;;) {
				boolean result = this.downloadOnce(request);
				if(result)
					return true;

				// Each failed attempt uses up the budget for its state, so repeated state 31
				// allows at most six attempts.
				if (!this.shouldRetry(request.getState()))
					return true;
				Logger.debug("SignleDownload 重试下载：" + (this.retryCount++));
			}
		}
	}

	private boolean readStreamToFile(DownloadInfo request, HttpURLConnection conn) throws IOException {
		byte[] buffer = new byte[request.getBufferSize()];
		long currentOffset = conn.getResponseCode() == 200 ? 0L : request.getStartOffset();
		long endOffset = request.getEndOffset();
		RandomAccessFile tmpFile = new RandomAccessFile(request.getFilePath() + ".tmp", "rwd");
		// Seeking to startOffset makes new bytes follow those already on disk; a full 200 body starts at 0.
		tmpFile.seek(currentOffset);
		// A cancel here closes the file directly, because the finally block that closes it on
		// later paths has not been entered yet.
		if(request.isCanceled()) {
			request.setState(2);
			tmpFile.close();
			return true;
		} else {
			InputStream inputStream = null;

			boolean desiredStrategy;
			try {
				boolean flag = true;
				inputStream = conn.getInputStream();

				while(true) {
					int bytesRead;
					try {
						// Reads at most bufferSize bytes. A read failure records state 34, which
						// shouldRetry counts against the general budget.
						bytesRead = inputStream.read(buffer, 0, request.getBufferSize());
					} catch (IOException e) {
						request.setState(34);
						return false;
					}

					if(request.isCanceled()) {
						request.setState(2);
						return true;
					}

					// At end of stream, reaching endOffset means success with state 1. Stopping
					// short sets 35, which gets one retry from the current offset; e.g. endOffset
					// 10000 with the stream ending at 9000 gives state 35.
					if(bytesRead <= -1) {
						if(currentOffset < endOffset) {
							flag = false;
							request.setState(35);
						} else {
							flag = true;
							request.setState(1);
						}

						return flag;
					}

					tmpFile.write(buffer, 0, bytesRead);
					currentOffset += (long)bytesRead;
					if(request.isCanceled()) {
						request.setState(2);
						return true;
					}

					// A currentOffset beyond endOffset sets state 41, which is never retried.
					if(!this.isOffsetValid(currentOffset, endOffset)) {
						request.setState(41);
						return false;
					}

					if(this.listener != null
							&& this.progressThrottle.isProgressIncreased(currentOffset, endOffset)) {
						this.listener.onProgress(request, request.getListener(), currentOffset, endOffset);
					}

					// Saving the offset after each chunk lets a retry's Range header resume here;
					// e.g. start 3000 plus a 2048-byte read makes the next request send
					// bytes=5048-10000.
					request.setStartOffset(currentOffset);
					if(request.isCanceled()) {
						request.setState(2);
						return true;
					}
				}
			} catch (SSLHandshakeException e) {
				request.setState(35);
				desiredStrategy = false;
			} catch (Exception e) {
				request.setState(31);
				desiredStrategy = false;
				return desiredStrategy;
			} finally {
				tmpFile.close();
				if(inputStream != null) {
					inputStream.close();
				}

			}

			return desiredStrategy;
		}
	}
}
