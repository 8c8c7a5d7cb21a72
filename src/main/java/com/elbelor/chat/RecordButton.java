/*
 * Touch events drive a small state machine keyed on whether recorder is non-null: startRecord
 * creates it, and finishRecord, cancelRecord and a failed start all go through releaseRecorder,
 * which nulls it again. A main-thread ticker polls the elapsed time every 200 ms to refresh the
 * box and enforce the upper limit, and every stop path removes it before the recorder goes away.
 * The hint box is built once and reused for later recordings.
 */
package com.elbelor.chat;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.hjq.toast.Toaster;
import com.elbelor.R;
import com.elbelor.util.ImageUtils;

import java.io.File;
import java.util.UUID;

/**
 * Hold-to-talk button of the chat input. Pressing starts recording from the microphone into a new
 * file under the cache's voice folder and shows a box with the elapsed seconds; releasing sends
 * the file to the OnFinishedRecordListener with its length in whole seconds. Sliding the finger
 * up off the button turns the release into a cancel, and a recording shorter than MIN_TIME is
 * dropped with a toast. A recording reaching MAX_TIME finishes by itself.
 */
public class RecordButton extends AppCompatButton {
    private static final String TAG = "RecordButton";

    /**
     * Both limits are milliseconds, compared with differences of SystemClock.elapsedRealtime(),
     * which wall-clock changes do not move.
     */
    private static final long MIN_TIME = 1000;
    private static final long MAX_TIME = 60 * 1000;
    /** How far above the button (px) the finger must go to cancel. */
    private static final int CANCEL_DISTANCE = 50;

    private OnFinishedRecordListener finishedListener;
    /**
     * Non-null only from startRecord until releaseRecorder; the touch handler, the ticker and
     * every stop path test it instead of a separate flag.
     */
    private MediaRecorder recorder;
    /**
     * Path of the latest file; it stays set after a recording ends, and deleteFile is reached only
     * on the stop and failure paths of that same recording.
     */
    private String mFile;
    private long startTime;
    private boolean isCanceling;

    private Dialog recordDialog;
    private ImageView dialogImage;
    private TextView dialogTime;
    private TextView dialogTitle;

    /**
     * Bound to the main looper, so the ticker runs on the UI thread and may touch the dialog's
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // A tick already queued when recording stops ends here without reposting.
            if (recorder == null) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            // Reaching MAX_TIME finishes while the finger is still down; the later ACTION_UP finds
            // recorder null and only calls performClick.
            if (elapsed >= MAX_TIME) {
                finishRecord();
                return;
            }
            if (dialogTime != null) {
                // Whole seconds, truncated: 1999 ms shows 1".
                dialogTime.setText(elapsed / 1000 + "\"");
            }
            // Reposts itself every 200 ms until stopRecorder or dismissDialog removes it.
            handler.postDelayed(this, 200);
        }
    };

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        finishedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    // getY() is relative to the button's top, so it is negative above it: -60
                    // cancels, -40 does not, and sliding back down clears the cancel.
                    setCanceling(event.getY() < -CANCEL_DISTANCE);
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (recorder != null) {
                    if (isCanceling) {
                        cancelRecord();
                    } else {
                        finishRecord();
                    }
                }
                // Reported on every release because this handler consumes all events, so click
                // listeners and accessibility services still see the click.
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                cancelRecord();
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void startRecord() {
        // A second ACTION_DOWN while recording is ignored.
        if (recorder != null) {
            return;
        }
        File dir = new File(ImageUtils.getCachePath() + "/voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A random UUID with the dashes removed gives each recording its own file name.
        mFile = new File(dir, UUID.randomUUID().toString().replace("-", "") + ".m4a").getAbsolutePath();
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, encoder and its settings, output
        // file, prepare, start; out of order it throws IllegalStateException.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(16000);
            recorder.setAudioEncodingBitRate(32000);
            recorder.setOutputFile(mFile);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "cannot start recording", e);
            releaseRecorder();
            deleteFile();
            return;
        }
        // The clock starts only after start() succeeded.
        startTime = SystemClock.elapsedRealtime();
        isCanceling = false;
        showDialog();
        handler.post(ticker);
    }

    /** Stops and reports the file, or drops it when it is too short. */
    private void finishRecord() {
        if (recorder == null) {
            return;
        }
        // Measured before stopping, so time spent inside stop does not count.
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        boolean ok = stopRecorder();
        dismissDialog();
        // A failed stop drops the file silently; only a working but too-short recording shows the
        // toast.
        if (!ok || elapsed < MIN_TIME) {
            deleteFile();
            if (ok) {
                Toaster.show(R.string.zeffect_recordbutton_time_too_short);
            }
            return;
        }
        // Rounded to the nearest second: 1499 ms gives 1, 1500 ms gives 2, 59700 ms gives 60.
        long seconds = Math.max(1, Math.round(elapsed / 1000.0));
        if (finishedListener != null) {
            finishedListener.onFinishedRecord(mFile, String.valueOf(seconds));
        }
    }

    private void cancelRecord() {
        if (recorder == null) {
            return;
        }
        // The stop result is ignored because the file is deleted either way.
        stopRecorder();
        dismissDialog();
        deleteFile();
    }

    /** False when the recorder failed, e.g. stopped before any audio was written. */
    private boolean stopRecorder() {
        // The ticker is removed first so no tick calls finishRecord against a recorder that is
        // being stopped.
        handler.removeCallbacks(ticker);
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop failed", e);
            ok = false;
        }
        // Released whether or not stop succeeded, which also nulls recorder.
        releaseRecorder();
        return ok;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void deleteFile() {
        if (mFile != null) {
            new File(mFile).delete();
        }
    }

    private void showDialog() {
        if (recordDialog == null) {
            recordDialog = new Dialog(getContext(), R.style.recordbutton_alert_dialog);
            recordDialog.setContentView(R.layout.chat_dialog_recordbutton);
            // Not cancelable, so the back key cannot close the box while the finger is still held.
            recordDialog.setCancelable(false);
            dialogImage = recordDialog.findViewById(R.id.zeffect_recordbutton_dialog_imageview);
            dialogTime = recordDialog.findViewById(R.id.zeffect_recordbutton_dialog_time_tv);
            dialogTitle = recordDialog.findViewById(R.id.zeffect_recordbutton_dialog_title_tv);
        }
        if (dialogImage != null) {
            dialogImage.setImageResource(R.drawable.zeffect_recordbutton_micrphone);
        }
        if (dialogTime != null) {
            dialogTime.setText("0\"");
        }
        updateTitle();
        recordDialog.show();
    }

    private void dismissDialog() {
        handler.removeCallbacks(ticker);
        if (recordDialog != null && recordDialog.isShowing()) {
            recordDialog.dismiss();
        }
    }

    private void setCanceling(boolean canceling) {
        // Changes only when the finger crosses the line, so the many ACTION_MOVE events do not
        // reset the text each time.
        if (isCanceling != canceling) {
            isCanceling = canceling;
            updateTitle();
        }
    }

    /** The hint says "slide up to cancel" while recording and "release to cancel" once slid up. */
    private void updateTitle() {
        if (dialogTitle == null) {
            return;
        }
        if (isCanceling) {
            dialogTitle.setText(R.string.zeffect_recordbutton_releasing_finger_to_cancal_send);
            dialogTitle.setBackgroundResource(R.drawable.zeffect_recordbutton_dialog_tr_bg);
        } else {
            dialogTitle.setText(R.string.zeffect_recordbutton_finger_up_to_cancal_send);
            // Resource 0 clears the background set in the cancel state.
            dialogTitle.setBackgroundResource(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching mid-recording stops the microphone and deletes the partial file; when idle
        // this does nothing.
        cancelRecord();
        super.onDetachedFromWindow();
    }

    /**
     * Gets the finished recording: its file path and its length in seconds as text.
     */
    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath, String duration);
    }
}
