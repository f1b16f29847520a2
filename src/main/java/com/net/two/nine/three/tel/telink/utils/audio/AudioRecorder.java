/*
 * Records raw audio from an AudioRecord and writes it, AMR-WB encoded, to a file, using two
 * threads that startRecord starts together. The capture thread reads into a buffer, cuts it into
 * 6400-byte blocks and appends each block to a synchronized list. The encoder thread removes
 * blocks from the front, encodes each with the AmrWB codec into the output file, and keeps going
 * after capture ends until the list is empty. stopRecord stores a stop or cancel flag that ends
 * the capture loop; the encoder then reports onRecordEnd and clears enRunning, which allows the
 * next startRecord. setAmrWB and setOnAudioRecordListener must be called before startRecord, since
 * both threads use them directly.
 */
package com.net.two.nine.three.tel.telink.utils.audio;

import android.media.AudioRecord;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.calvivia.android.codec.AmrWB;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AudioRecorder {
    /**
     * Flags for stopRecord: only USER_RECORD_STOP gives a false state in onRecordEnd; CANCEL or
     * any other nonzero value gives true.
     */
    public final static int USER_RECORD_STOP = 1;
    public final static int USER_RECORD_CANCEL = USER_RECORD_STOP + 1;

    /**
     * Only the write lock is used; it guards start, stop and the final reset of enRunning and
     * cancelFlag.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock writeLock = readWriteLock.writeLock();

    private File outFile;
    private AudioRecord audioRecorder;
    /**
     * Capture loop condition; startRecord sets it and the capture thread clears it on exit, after
     * which the encoder only drains what is left.
     */
    private boolean isRunning = false;
    private AmrWB amrWB = null;

    //param
    private int audioSource;
    private int sampleRateInHz;
    private int channelConfig;
    private int audioFormat;
    private int bufferSizeInBytes;

    private final int USER_RECORD_NONE = 0;
    /**
     * Zero while recording; any other value ends the capture loop, and the encoder thread resets
     * it after reporting.
     */
    private int cancelFlag = USER_RECORD_NONE;
    private OnAudioRecordListener onAudioRecordListener = null;
    /**
     * True from startRecord until the encoder thread finishes; startRecord refuses while it is
     * set, so a new recording waits for the previous encoding.
     */
    private boolean enRunning = false;
    /**
     * Raw 6400-byte blocks passed from capture to encoder, oldest first.
     */
    private List<byte[]> enArray = Collections.synchronizedList(new ArrayList<byte[]>());

    public void setAmrWB(AmrWB amrWB) {
        this.amrWB = amrWB;
    }

    public AudioRecorder(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        this.audioSource = audioSource;
        this.sampleRateInHz = sampleRateInHz;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.bufferSizeInBytes = bufferSizeInBytes;
    }

    public void initAudioRecorder() {
        // The buffer is doubled as in the player, so 1280 becomes 2560 bytes.
        audioRecorder = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes << 1);
    }

    public void setOnAudioRecordListener(OnAudioRecordListener onAudioRecordListener) {
        this.onAudioRecordListener = onAudioRecordListener;
    }

    /**
     * Stops first when capture is active, then releases; nulling the field lets startRecord create
     * a new recorder.
     */
    public void releaseAudioRecorder() {
        if (audioRecorder != null) {
            try {
                if (audioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecorder.stop();
                }
                audioRecorder.release();
                audioRecorder = null;
            } catch (Exception e) {
                Log.e("OV_TALK", e.toString(), e);
            }
        }
    }

    public boolean isRecord() {
        // True only while both the capture and the encoder thread are active.
        return isRunning & enRunning;
    }

    public int startRecord(String outFilePath) {
        if (audioRecorder == null) {
            initAudioRecorder();
        }

        writeLock.lock();
        try {
            // Returns -1 when either thread of an earlier recording is still active or no path is
            // given; 1 means both threads were started.
            if (isRunning || enRunning || TextUtils.isEmpty(outFilePath)) {
                return -1;
            }

            isRunning = true;
            enRunning = true;

            // If the recorder failed to initialize, recording is not started, but both threads
            // still run.
            if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecorder.startRecording();
            }

            // Reset before the threads start, since any nonzero flag would end the capture loop at
            // once.
            cancelFlag = USER_RECORD_NONE;
            outFile = new File(outFilePath);

            new Thread(speakThread).start();
            new Thread(enThread).start();

        } finally {
            writeLock.unlock();
        }
        return 1;
    }

    public void stopRecord(int cancelFlag) {
        writeLock.lock();
        try {
            if (null != audioRecorder) {
                if (audioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    // The capture loop checks the flag before each read and exits once it is set;
                    // the encoder then drains the remaining blocks.
                    audioRecorder.stop();
                }
            }
            this.cancelFlag = cancelFlag;
        } finally {
            writeLock.unlock();
        }
    }

    private Runnable enThread = new Runnable() {

        @Override
        public void run() {
            boolean isError = false;
            FileOutputStream fileStream = null;
            // Output buffer for one encoded block; encode returns how many of its bytes to write.
            byte[] enByte = new byte[10240];

            try {
                // Waits up to 500 ms, or until the capture thread's first full block notifies it,
                // before opening the file.
                synchronized (enThread) {
                    enThread.wait(500);
                }

                fileStream = new FileOutputStream(new File(outFile.getAbsolutePath()));
                // Continues after capture stops until every queued block is encoded, so audio
                // recorded just before the stop is still written.
                while (isRunning || enArray.size() > 0) {

                    if (enArray.size() > 0) {

                        byte[] readByte = enArray.remove(0);

                        int encSize = amrWB.encode(readByte, 0, readByte.length, enByte, 0);
                        fileStream.write(enByte, 0, encSize);
                    }

                    synchronized (enThread) {
                        // The capture thread notifies only once per recording, so this 1 ms timed
                        // wait is what paces the polling.
                        enThread.wait(1);
                    }
                }

                fileStream.flush();

            } catch (Exception e) {
                isError = true;
                // On failure the listener gets state true, and isError prevents a second report in
                // finally.
                onAudioRecordListener.onRecordEnd(outFile.getAbsolutePath(), true);
                Log.e("OV_TALK", e.toString(), e);
            } finally {
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (Exception e) {
                    }
                }

                if (!isError) {
                    onAudioRecordListener.onRecordEnd(outFile.getAbsolutePath(), cancelFlag != USER_RECORD_STOP);
                }

                // Cleared under the lock after reporting, so startRecord accepts a new recording
                // only once this thread is done.
                writeLock.lock();
                try {
                    enRunning = false;
                    cancelFlag = USER_RECORD_NONE;
                } finally {
                    writeLock.unlock();
                }
            }
        }
    };

    /**
     * Makes the capture thread notify the encoder only for the first block of a recording; it is
     * reset when capture ends.
     */
    private boolean isNotify = false;

    private Runnable speakThread = new Runnable() {

        public void run() {
            FileOutputStream fileStream = null;
            try {
                fileStream = new FileOutputStream(outFile);

                int recordSize = 0;
                // Room for one 6400-byte block plus one more read, since up to 6399 leftover bytes
                // stay at the front before the next read.
                byte[] readByte = new byte[6400 + bufferSizeInBytes];
                int beforeOffset = 0;
                byte[] enByte = new byte[6400];

                onAudioRecordListener.onRecordStart(outFile.getAbsolutePath());
                while (isRunning && cancelFlag == USER_RECORD_NONE) {

                    // If releaseAudioRecorder nulled the recorder, both flags are cleared and the
                    // loop ends.
                    if (audioRecorder == null) {
                        isRunning = false;
                        enRunning = false;
                        continue;
                    }

                    // Each read is appended after the leftover bytes, starting at beforeOffset.
                    recordSize = audioRecorder.read(readByte, beforeOffset, bufferSizeInBytes);
                    if (beforeOffset + recordSize >= enByte.length) {

                        // The first 6400 bytes become a block.
                        System.arraycopy(readByte, 0, enByte, 0, enByte.length);

                        enArray.add(enByte);

                        // Bytes past 6400 are moved to the front of readByte, so e.g. 6400+640
                        // leaves offset 640.
                        beforeOffset = beforeOffset + recordSize - enByte.length;
                        System.arraycopy(readByte, enByte.length, readByte, 0, beforeOffset);

                        // A new array for each block, because the queued one is now consumed by
                        // the encoder thread.
                        enByte = new byte[6400];
                        if (!isNotify) {
                            synchronized (enThread) {
                                enThread.notify();
                            }
                        }

                        isNotify = true;
                    } else {
                        beforeOffset += recordSize;
                    }

                    // Reports the byte count of this read only, not a running total.
                    onAudioRecordListener.onRecordTimeUpdate(recordSize);
                }

                // queue the remaining whole frames
                if (beforeOffset >= 640) {
                    // Only whole 640-byte frames are copied, so 1500 leftover bytes copy 1280; the
                    // rest of the 6400-byte array stays zero, and the encoder still gets a
                    // full-size block.
                    System.arraycopy(readByte, 0, enByte, 0, beforeOffset - (beforeOffset % 640));
                    enArray.add(enByte);
                }
            } catch (Exception e) {
                Log.e("OV_TALK", e.toString(), e);
                // When FileIOUtil classifies the exception as a storage write error, it is also
                // reported through onDontWriteSDCard.
                if (FileIOUtil.checkSdCardWriteException(e) && onAudioRecordListener != null) {
                    onAudioRecordListener.onDontWriteSDCard(e);
                }
            } finally {
                if (null != fileStream) {
                    try {
                        fileStream.close();
                    } catch (Exception e) {
                    }
                }
                isNotify = false;
                // Clearing isRunning lets the encoder loop end once the list is empty.
                isRunning = false;
            }
        }
    };



    /**
     * onRecordStart, onRecordTimeUpdate and onDontWriteSDCard run on the capture thread and
     * onRecordEnd on the encoder thread, never on the caller's thread.
     */
    public interface OnAudioRecordListener {
        void onRecordStart(String filePath);

        void onRecordEnd(String filePath, boolean state);

        void onRecordTimeUpdate(long recordSize);

        void onDontWriteSDCard(Exception e);
    }
}
