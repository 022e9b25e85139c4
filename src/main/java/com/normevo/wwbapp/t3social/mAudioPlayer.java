/*
 * Plays 8 kHz mono 16-bit PCM from a pipe through a streaming AudioTrack. setOutputStream must be
 * called before startPlayAudio, and startPlayAudio blocks its thread until the pipe ends.
 */
package com.normevo.wwbapp.t3social;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * 播放：从管道读PCM数据交给AudioTrack
 */
public class mAudioPlayer {
    private PipedInputStream in;

    public void setOutputStream(PipedOutputStream out) throws IOException {
        in = new PipedInputStream(out);
    }

    /**
     * 开始播放，直到管道断开
     */
    public void startPlayAudio() {
        // Uses mAudio's rate, channel and encoding, so the captured bytes are read in the same
        // format they were written.
        int size = AudioTrack.getMinBufferSize(mAudio.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, mAudio.SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        byte[] buffer = new byte[size];
        track.play();
        try {
            int n;
            // read returns -1 once the writer has closed the pipe, which ends playback. A broken
            // pipe throws instead, is logged, and the track is still released.
            while ((n = in.read(buffer)) != -1) {
                track.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            track.stop();
            track.release();
        }
    }
}
