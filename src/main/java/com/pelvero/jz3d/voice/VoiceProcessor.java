/*
 * Expands each mu-law byte through VoiceUtil.muLawToLinear into one 16-bit sample, so the output
 * is always twice the input length.
 */
package com.pelvero.jz3d.voice;

/**
 * Turns a mu-law voice file (see VoiceUtil) back into 16-bit little-endian PCM for AudioTrack.
 */
public class VoiceProcessor {

    /**
     * frameMs and channels describe the frames of the stream; mu-law codes every sample on its own,
     * so the frames decode back to back and interleaved channels stay interleaved.
     */
    public static byte[] decode(int frameMs, int channels, byte[] data) {
        byte[] pcm = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            short s = VoiceUtil.muLawToLinear(data[i]);
            // The low byte comes first. For example, 988 is 0x03DC and is written as DC 03.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }
}
