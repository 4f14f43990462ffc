package com.download.http;

import com.download.sdk.core.BaseTask;
import com.download.sdk.core.TaskDispatcher;
import com.download.sdk.core.base.DownloadInfo;
import com.a.a.a.download.callback.MultiTaskListener;
import com.a.a.a.download.callback.ProgressListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @ClassName: DownloadManager
 */
public class DownloadManager implements MultiTaskListener {

    /**
     * Splits one download into segments, tracks per-segment progress and reports the combined
     * result once.
     */
    private TaskDispatcher dispatcher = null;
    private DownloadInfo info = null;
    private ProgressListener listener;
    private int segmentCount = 0;   // segment count
    private long segmentSize = 0;   // segment size
    private AtomicInteger finishedCount = new AtomicInteger();
    private AtomicInteger failedCount = new AtomicInteger();
    private volatile int errorState = 0;

    private Map<Integer, SegmentInfo> segments = new HashMap<>();
    private Map<Integer, SegmentInfo> savedSegments = null;
    private Map<Integer, DownloadTask> tasks = new HashMap<>();
    private final Object mLock = new Object();


    /**
     * count a finished segment and report once all segments are done
     *
     * @param state state of the finished segment
     */
    private void onSegmentDone(int state) {
        // Without a listener, finished segments are not even counted.
        if(listener == null)
            return;

        int finished = finishedCount.incrementAndGet();
        int failed = failedCount.get();
        // Reports once the done count reaches the segment count; any failure turns the whole
        // result into an error.
        if (finished >= segmentCount) {
            // The state of the last segment to finish becomes the overall state unless a segment failed.
            info.setState(state);
            if(failed > 0){
                info.setState(errorState);
                listener.onError(info.getState());
            }else{
                listener.onFinish(info);
            }
        }
    }

    /**
     * calculate sub thread everage download size
     *
     * @param totalSize total size
     * @param count     sub count
     * @return sub thread download size
     */
    private long sizePerSegment(long totalSize, int count) {
        // Integer division; the remainder goes to the last segment, e.g. 10 bytes in 4 gives 2, 2,
        // 2, 4.
        return totalSize / count;
    }

    /**
     * sub size
     *
     * @param totalSize total size
     * @return sub count
     */
    private int segmentCountFor(long totalSize) {
        // Files over 10 MiB use 10 segments, smaller ones use 4.
        return totalSize > 10 * 1024 * 1024 ? 10 : 4;
    }

    /**
     * callback for download
     *
     * @param index segment index
     * @param seek  download Pointer
     * @param total unused
     */
    @Override
    public void onProgress(int index, long seek, long total) {
        synchronized (mLock) {
            SegmentInfo segmentInfo = segments.get(index);
            // The index must exist in segments, or this throws NullPointerException.
            segmentInfo.downloadPos = seek;

            if(listener == null)
                return;

            long downloadPos = 0;
            // Assumes the keys run from 0 without gaps, which start() ensures.
            for (int position = 0; position < segments.size(); position++) {
                SegmentInfo mSegmentInfo = segments.get(position);
                // Sums bytes done per segment; the result is an estimate because the segment
                // bounds overlap.
                downloadPos += Math.max(0, mSegmentInfo.downloadPos - mSegmentInfo.startPos);
            }

            listener.onProgress(downloadPos, info.getTotalSize());
        }
    }

    /**
     * call back download complete
     * @param index
     * @param downloadTask
     */
    @Override
    public void onFinish(int index, BaseTask downloadTask) {
        SegmentInfo segmentInfo = segments.get(index);
        segmentInfo.finished = true;
        onSegmentDone(downloadTask.getState());
    }

    /**
     * split the download into segments and add them to the dispatcher
     *
     * @return false if dispatcher or info is null
     */
    public boolean start(TaskDispatcher dispatcher, DownloadInfo info) {
        boolean result = false;
        this.info = info;
        this.dispatcher = dispatcher;

        // The fields are assigned before the null check, so they may be left holding null.
        if (dispatcher == null || info == null) {
            return false;
        }
        long totalSize = info.getTotalSize();

        // calculate size
        segmentCount = segmentCountFor(totalSize);
        segmentSize = sizePerSegment(totalSize, segmentCount);

        long startPos = -1;
        long endPos;
        for (int i = 0; i < segmentCount; i++) {
            // startPos begins at -1, so the first segment starts at 0.
            startPos = startPos + 1;
            if (i == (segmentCount - 1)) {
                // The last segment ends at totalSize to pick up the division remainder.
                endPos = totalSize;
            } else {
                endPos = startPos + segmentSize - 1;
            }

            DownloadTask task = new DownloadTask(info);
            task.index = i;
            task.setListener(this);
            task.setStartPos(startPos);
            task.setExpectedSize(endPos);


            // resume from saved segments
            if (savedSegments != null && savedSegments.size() >= i) {
                SegmentInfo savedSegment = null;
                for (Integer index : savedSegments.keySet()) {
                    if (savedSegments.get(index).startPos == startPos) {
                        savedSegment = savedSegments.get(index);
                        break;
                    }
                }
                if (savedSegment != null) {
                    // A segment resumes from its saved write offset, not its start.
                    task.setPosition(savedSegment.downloadPos);
                } else {
                    task.setPosition(startPos);
                }
            } else {
                task.setPosition(startPos);
            }

            tasks.put(i, task);
            SegmentInfo segment = new SegmentInfo();
            segment.startPos = startPos;
            segment.endPos = endPos;
            segments.put(i, segment);

            // The next start is endPos + 1, so segments after the first begin one byte later than
            // the split points.
            startPos = endPos;
        }
        // Tasks are queued only after every segment is registered, so callbacks always find their
        // index.
        for (Integer index : tasks.keySet()) {
            DownloadTask task = tasks.get(index);
            dispatcher.addTask(task);
        }
        result = true;
        return result;
    }


    /**
     * restore saved segment information
     *
     * @param data string of save sub infor
     */
    public void restoreSegments(String data) {
        Gson gson = new Gson();
        // Must be called before start() to have any effect; it replaces any earlier saved data.
        savedSegments = gson.fromJson(data, new TypeToken<Map<Integer, SegmentInfo>>() {
        }.getType());
    }

    /**
     * setting callback
     * @param listener
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * all task was canceled
     */
    public void cancel() {
        // Only marks tasks cancelled; running segments notice it at their next check.
        for (Integer index : tasks.keySet()) {
            DownloadTask task = tasks.get(index);
            task.cancel();
        }
    }


    @Override
    public void onError(int index, int error) {
        // The failure is counted before onSegmentDone so the last segment sees it.
        errorState = error;
        failedCount.incrementAndGet();
        SegmentInfo segmentInfo = segments.get(index);
        segmentInfo.finished = true;
        segmentInfo.failed = true;
        onSegmentDone(error);
    }

    /**
     * Per-segment bookkeeping; instances are also the values read back by restoreSegments.
     */
    public class SegmentInfo {
        public long startPos = 0L;
        public long downloadPos =0L;
        public long endPos = 0L;
        public boolean finished = false;
        public boolean failed = false;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("startPos:").append(startPos);
            sb.append(" endPos:").append(endPos);
            sb.append(" downloadPos:").append(downloadPos);
            sb.append(" failed:").append(failed);
            sb.append(" finish:").append(finished);
            return sb.toString();
        }
    }
}
