/*
 * Plays a voice file by reading all of it, decoding it with VoiceProcessor, and streaming the
 * result in chunks to a 16 kHz mono 16-bit AudioTrack on a background thread. All state is static.
 * A second startPlay returns at once while playThread is set, and the thread clears it when it
 * tears the track down. stopPlay clears the flag and releases the track from the caller's thread.
 * Both paths tell Unity through OnStopPlayRecordCallBack.
 */
package com.pelvero.jz3d.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.pelvero.jz3d.UnityMessageSender;

import java.io.File;
import java.io.FileInputStream;

public class VoicePlayer {

    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private static final int SAMPLE_RATE = 16000;
    private static final int TRACK_MODE = AudioTrack.MODE_STREAM;
    private static AudioTrack audioTrack;
    private static boolean isPlaying;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private static Thread playThread;

    public static void startPlay(final String filePath) {

        Log.e("VoicePlayer startPlay", "");
        if (playThread != null)
            return;

        playThread = new Thread(new Runnable() {

            @Override
            public void run() {
                 android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    isPlaying = true;
                    int mMinBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AUDIO_FORMAT);
                    // Doubles the minimum and rounds up past the next multiple of 800. Example: a
                    // minimum of 1280 gives 2560/800 = 3, plus 1, times 800 = 3200. An exact
                    // multiple also moves up: 1200 gives 2400/800 = 3, so 3200.
                    int mBestSize = ((mMinBufferSize * 2 / 800 + 1) * 800);
                    Log.e("VoicePlayer minBufSize", String.valueOf(mMinBufferSize));
                    Log.e("VoicePlayer mBestSize", String.valueOf(mBestSize));
                    // The track buffer is the minimum size while the loop writes mBestSize chunks.
                    // In stream mode each write blocks until its chunk is queued.
                    audioTrack = new AudioTrack(STREAM_TYPE, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AUDIO_FORMAT, mMinBufferSize, TRACK_MODE);
                    audioTrack.setStereoVolume(1.0f, 1.0f);

                    File file = new File(filePath);
                    FileInputStream fileIn = new FileInputStream(file);
                    // The whole file is read into one array, sized by casting its length to int.
                    byte[] data = new byte[(int) file.length()];
                    fileIn.read(data, 0, (int) file.length());
                    fileIn.close();
                    data = VoiceProcessor.decode(20, 1, data);


                    // The chunk is capped at the data length, so a short clip goes out in one
                    // write.
                    int chunkLength = mBestSize > data.length ? data.length : mBestSize;
                    int start = 0;

                    // 启动播放器
                    boolean isStartPlay = false;
                    while (isPlaying) {
                        // Example: with 7000 bytes and 3200-byte chunks, the loop writes bytes
                        // 0–3200, then 3200–6400. At start = 6400, 6400 + 3200 >= 7000, so the
                        // last write is 600 bytes and the loop ends.
                        if (chunkLength + start >= data.length) {
                            isPlaying = false;
                            chunkLength = data.length - start;
                        }
                        int written = audioTrack.write(data, start, chunkLength);
                        // play() is called only after the first write, so the track already has
                        // data queued.
                        if (!isStartPlay) {
                            audioTrack.play();
                            isStartPlay = true;
                        }
                        if (AudioTrack.ERROR_INVALID_OPERATION == written) {
                            break;
                        }
                        start += chunkLength;
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // If stopPlay already released the track, it is null here. In that case this
                    // thread skips the teardown and callback that stopPlay has already done.
                    if (audioTrack != null) {
                        audioTrack.stop();
                        audioTrack.release();
                        audioTrack = null;
                        playThread = null;
                        UnityMessageSender.sendToSdk("OnStopPlayRecordCallBack");

                    }
                } catch (Throwable t) {
                    // Reached on a missing file, a failed decode, or a track released by stopPlay
                    // during a write. Teardown and the stop callback run only if the track is
                    // still set.
                    Log.e("VoicePlayer", "playback failed: " + t);
                    isPlaying=false;
                    if (audioTrack != null) {
                        audioTrack.stop();
                        audioTrack.release();
                        audioTrack = null;
                        playThread = null;
                        UnityMessageSender.sendToSdk("OnStopPlayRecordCallBack");
                    }
                }
            }
        });
        playThread.start();
        // Sent as soon as the thread starts, before the file is read or any audio plays.
        UnityMessageSender.sendToSdk("OnStartPlayRecordCallBack","");

    }

    public static void stopPlay() {
        // Clearing the flag lets the play loop exit after its current write.
        isPlaying = false;

        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
            playThread.interrupt();
            playThread = null;
        }
        // Sent even when nothing was playing.
        UnityMessageSender.sendToSdk("OnStopPlayRecordCallBack");

    }

    public static boolean getIsPlaying() {
        return isPlaying;
    }
}
