/*
 * Exercises the voice code that a Unity game calls into. MyAudioRecorder reads microphone PCM and
 * writes a mu-law file; VoiceProcessor.decode turns that file back into 16-bit PCM; VoicePlayer
 * plays a file through AudioTrack; VoiceSdkRecorder forwards start, stop and cancel to a
 * recognizer. Robolectric's shadow AudioRecord source supplies the samples, and a shadow
 * AudioTrack listener captures what is played. Recording and playback report only through
 * UnityPlayer.MESSAGES, from other threads, so waitForMessage polls that list. tearDown clears the
 * source and the messages so that one test's state never reaches another.
 */
package com.pelvero.jz3d.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.baidu.aip.asrwakeup3.core.recog.IStatus;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * Number of successful reads the first source gives before it fails, which ends the recording.
     */
    private static final int CHUNKS = 5;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        UnityPlayer.MESSAGES.clear();
    }

    /** The Unity side records, plays back and drives the recognizer. */
    @Test
    public void recordPlayAndRecognize() throws Exception {
        // Microphone: a 440 Hz tone for CHUNKS reads, then the recorder reports a failed read.
        final ByteArrayOutputStream heard = new ByteArrayOutputStream();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // reads counts the calls; t is the running sample index, so the tone carries on
            // smoothly from one read to the next.
            int reads, t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The sixth call returns an error code instead of data, and the recorder has to
                // treat that as the end of input.
                if (reads++ == CHUNKS) return AudioRecord.ERROR_INVALID_OPERATION;
                // For example, size 1000 gives 500 bytes and size 1003 gives 501 & ~1 = 500, so n
                // is always even and holds whole 16-bit samples.
                int n = size / 2 & ~1; // short reads: only the bytes returned belong in the file
                for (int i = offset; i + 1 < offset + n; i += 2, t++) {
                    // A 440 Hz sine at amplitude 8000 and 16000 samples per second, stored low
                    // byte first as little-endian PCM.
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0));
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                heard.write(data, offset, n);
                return n;
            }
        });
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.pcm");
        MyAudioRecorder recorder = new MyAudioRecorder();
        recorder.startRecording(file.getPath());
        // The start message comes asynchronously; waiting for it makes sure reading is under way
        // before stop is called.
        waitForMessage("OnRealStartRecordCallBack");
        recorder.stopRecording();

        byte[] pcm = heard.toByteArray();
        byte[] encoded = Files.readAllBytes(file.toPath());
        // Mu-law keeps one byte per 16-bit sample, so the file is exactly half the length of the
        // PCM that was read.
        assertEquals(pcm.length / 2, encoded.length);
        byte[] decoded = VoiceProcessor.decode(20, 1, encoded);
        assertWithinMuLawStep(pcm, decoded);

        // Playback decodes the file and plays it; Unity hears of start and stop.
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        VoicePlayer.startPlay(file.getPath());
        // Each message is an array whose element 1 is the method name, as waitForMessage reads it.
        // The play-start message sits at index 1.
        assertEquals("OnStartPlayRecordCallBack", UnityPlayer.MESSAGES.get(1)[1]);
        waitForMessage("OnStopPlayRecordCallBack");
        ShadowAudioTrack.removeAudioDataListener(listener);
        // The bytes played equal the decoded file byte for byte, so playback decodes the same way
        // and writes nothing else.
        assertArrayEquals(decoded, played.toByteArray());
        assertEquals("SdkCallback", UnityPlayer.MESSAGES.get(0)[0]);
        assertEquals("close", UnityPlayer.MESSAGES.get(0)[2]);

        // Speech recognition: start with its parameters, stop, cancel.
        MyRecognizer recognizer = new MyRecognizer();
        VoiceSdkRecorder sdk = VoiceSdkRecorder.getInstance();
        // init hands the recognizer to the shared instance and has to come before start.
        sdk.init(recognizer);
        sdk.start("/sdcard/asr.pcm");
        // start passes the output path, touch VAD and the pid to the recognizer's params. The
        // status reads READY after start and STOPPED after stop.
        assertEquals("/sdcard/asr.pcm", recognizer.params.get("outfile"));
        assertEquals("touch", recognizer.params.get("vad"));
        assertEquals(15373, recognizer.params.get("pid"));
        assertEquals(IStatus.STATUS_READY, recognizer.status);
        sdk.stop();
        assertEquals(IStatus.STATUS_STOPPED, recognizer.status);
        sdk.cancel();
        // The recognizer logs each call, so this checks both that the calls were forwarded and
        // their order.
        assertEquals(Arrays.asList("start", "stop", "cancel"), recognizer.calls);

        // Stopped while a read is under way: the file is encoded once that read is written.
        final ByteArrayOutputStream slow = new ByteArrayOutputStream();
        // Each read fills the whole buffer and then parks for 40 ms, so stop almost surely lands
        // while a read is in progress.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                slow.write(data, offset, size);
                LockSupport.parkNanos(40000000);
                return size;
            }
        });
        File slowFile = new File(file.getParent(), "slow.pcm");
        MyAudioRecorder slowRecorder = new MyAudioRecorder();
        slowRecorder.startRecording(slowFile.getPath());
        // Polls for up to 500 × 5 ms = 2.5 s until the first read has begun, so that stop comes
        // after reading has started.
        for (int i = 0; i < 500 && slow.size() == 0; i++) Thread.sleep(5);
        slowRecorder.stopRecording();
        // Every byte read, including the read still running when stop was called, ends up encoded
        // at half length. So stopRecording waits for that read before encoding.
        assertEquals(slow.size() / 2, slowFile.length());
    }

    /** Error paths: a target that can't be opened starts no recording; a missing file still ends playback. */
    @Test
    public void recorderAndPlayerFailures() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        MyAudioRecorder recorder = new MyAudioRecorder();
        // The parent directories don't exist, so the file can't be opened and recording never
        // starts.
        recorder.startRecording(new File(dir, "no/such/dir/voice.pcm").getPath());
        assertFalse(recorder.isRecording());

        // Even with no file to play, the stop message still reaches Unity, so a caller waiting for
        // it is not left hanging.
        VoicePlayer.startPlay(new File(dir, "missing.pcm").getPath());
        waitForMessage("OnStopPlayRecordCallBack");
    }

    /** The mu-law rule: round trip within half a step, silence, clipping, dst or over src. */
    @Test
    public void muLawRule() throws Exception {
        // Covers zero, ±1, mid-range values, 32635 (the top of the range mu-law encodes without
        // clipping) and the two 16-bit extremes.
        short[] samples = {0, 1, -1, 100, -100, 1000, -1000, 8000, -8000, 20000, -20000, 32635, 32767, -32768};
        byte[] pcm = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rule.pcm");
        File dst = new File(src.getParent(), "rule.ulaw");
        FileOutputStream out = new FileOutputStream(src);
        out.write(pcm);
        out.close();

        // The source length is checked after encoding to show that encoding leaves the source file
        // as it was.
        VoiceUtil.encodeVoiceFile(src.getPath(), dst.getPath());
        assertEquals(pcm.length, src.length());
        byte[] encoded = Files.readAllBytes(dst.toPath());
        assertEquals(samples.length, encoded.length);
        // Silence encodes to 0xFF, as in standard mu-law.
        assertEquals((byte) 0xFF, encoded[0]);
        byte[] decoded = VoiceProcessor.decode(20, 1, encoded);
        // The last two samples (4 bytes) are left out because they are clipped: 32767 and -32768
        // decode to ±32124, checked below.
        assertWithinMuLawStep(Arrays.copyOf(pcm, pcm.length - 4), Arrays.copyOf(decoded, decoded.length - 4));
        assertEquals(0, sample(decoded, 0));
        assertEquals(32124, sample(decoded, samples.length - 2));
        assertEquals(-32124, sample(decoded, samples.length - 1));

        // A blank destination makes encodeVoiceFile write over the source; the source then holds
        // the same bytes as the earlier encoding.
        VoiceUtil.encodeVoiceFile(src.getPath(), "");
        assertArrayEquals(encoded, Files.readAllBytes(src.toPath()));
    }

    private static short sample(byte[] pcm, int i) {
        // The low byte is masked to stop sign extension; the shifted high byte carries the sign.
        // For example, bytes 0x18 0xFC give -1000.
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }

    private static void assertWithinMuLawStep(byte[] expected, byte[] actual) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length / 2; i++) {
            int v = sample(expected, i);
            int err = Math.abs(v - sample(actual, i));
            // The allowed error grows with magnitude: v = 0 allows (0 + 132) / 32 + 1 = 5, and v =
            // 1000 allows 1132 / 32 + 1 = 36.
            assertTrue("sample " + i + ": " + v + " -> " + sample(actual, i), err <= (Math.abs(v) + 132) / 32 + 1);
        }
    }

    private static void waitForMessage(String method) throws InterruptedException {
        // Tries for up to 500 × 10 ms = 5 s. It locks the list because the recorder and player
        // threads add to it while the loop reads.
        for (int i = 0; i < 500; i++) {
            synchronized (UnityPlayer.MESSAGES) {
                for (String[] m : UnityPlayer.MESSAGES) {
                    if (m[1].equals(method)) return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Unity got no " + method + ": " + UnityPlayer.MESSAGES.size());
    }
}
