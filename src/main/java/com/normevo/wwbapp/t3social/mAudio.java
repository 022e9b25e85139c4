/*
 * Captures 8 kHz mono 16-bit PCM from the microphone. It writes the data into a PipedOutputStream
 * that the constructor connects to the caller's PipedInputStream, and a reader such as
 * mAudioPlayer drains that stream on another thread.
 */
package com.normevo.wwbapp.t3social;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * 录音：把麦克风的PCM数据写入管道
 */
public class mAudio {
    /**
     * mAudioPlayer reads this too, so playback uses the same rate as capture.
     */
    static final int SAMPLE_RATE = 8000;
    private PipedOutputStream out;

    public mAudio(Context context, PipedInputStream in) throws IOException {
        out = new PipedOutputStream(in);
    }

    /**
     * 开始录音，直到管道被关闭
     */
    public void StartAudioData() throws IOException {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        byte[] buffer = new byte[size];
        record.startRecording();
        try {
            // Runs until write throws, for example once the reading side of the pipe is closed.
            // The finally block then stops and releases the recorder and closes the pipe.
            while (true) {
                int n = record.read(buffer, 0, buffer.length);
                // read returns 0 or a negative error code on failure, and only positive counts are
                // written.
                if (n > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            record.stop();
            record.release();
            out.close();
        }
    }
}
