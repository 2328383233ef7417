/*
 * Encodes a whole PCM file into mu-law in one pass, two input bytes to one output byte, and
 * provides the per-sample conversions in both directions. VoiceProcessor uses muLawToLinear to
 * reverse linearToMuLaw.
 */
package com.pelvero.jz3d.voice;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * G.711 mu-law coding of the recorded 16-bit little-endian PCM: one byte per sample.
 */
public class VoiceUtil {
    private static final int BIAS = 0x84;
    /**
     * 32635 plus BIAS is 32767, which still fits in 15 bits, so the exponent search never needs a
     * bit above bit 14.
     */
    private static final int CLIP = 32635;

    /** Encodes the PCM file src into dst, or over src when dst is empty. */
    public static void encodeVoiceFile(String src, String dst) {
        try {
            File file = new File(src);
            byte[] pcm = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int read = 0;
            while (read < pcm.length) {
                int n = in.read(pcm, read, pcm.length - read);
                if (n < 0) break;
                read += n;
            }
            in.close();
            // A trailing odd byte is dropped; for example, 1001 bytes read give 500 samples.
            byte[] out = new byte[read / 2];
            for (int i = 0; i < out.length; i++) {
                // The low byte is masked to keep it unsigned, and the high byte keeps its sign
                // through the shift. Together they rebuild the signed little-endian sample.
                out[i] = linearToMuLaw((short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8)));
            }
            // When dst is empty, the encoded bytes overwrite src and the PCM is lost.
            FileOutputStream os = new FileOutputStream(TextUtils.isEmpty(dst) ? src : dst);
            os.write(out);
            os.close();
        } catch (IOException e) {
            Log.e("VoiceUtil", "encode failed: " + e);
        }
    }

    static byte linearToMuLaw(short sample) {
        int pcm = sample;
        int sign = (pcm >> 8) & 0x80;
        if (sign != 0) pcm = -pcm;
        if (pcm > CLIP) pcm = CLIP;
        pcm += BIAS;
        int exponent = 7;
        // The exponent is the position of the highest set bit from 14 down to 7, mapped to 7 down
        // to 0. For example, 1000 plus the bias is 1132, whose top bit is 10, so exponent is 3 and
        // mantissa is (1132 >> 6) & 15 = 1, giving ~0x31 = 0xCE.
        for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
        int mantissa = (pcm >> (exponent + 3)) & 0x0f;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    static short muLawToLinear(byte code) {
        int u = ~code & 0xff;
        // Decoding 0xCE: u is 0x31 and t = (8 + 132) << 3 = 1120. 1120 - 132 = 988, close to the
        // 1000 that was encoded.
        int t = (((u & 0x0f) << 3) + BIAS) << ((u & 0x70) >> 4);
        return (short) ((u & 0x80) != 0 ? BIAS - t : t - BIAS);
    }
}
