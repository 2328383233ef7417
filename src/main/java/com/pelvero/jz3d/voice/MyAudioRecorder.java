/*
 * Records 16 kHz mono 16-bit PCM from the microphone into a file on a background thread, then
 * hands the file to VoiceUtil for encoding. startRecording sizes the buffer, opens the AudioRecord
 * and the output stream, and starts run() on a new thread. stopRecording clears the volatile flag
 * and joins that thread, so the last write and close happen before encoding. run() stops, releases
 * and nulls the AudioRecord, so the next startRecording builds a fresh one.
 */
package com.pelvero.jz3d.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.pelvero.jz3d.UnityMessageSender;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public  class MyAudioRecorder implements Runnable {

	String LOG = "Recorder ";
	
	public  static final int RECORDER_CHANNEL_CONFIG =AudioFormat.CHANNEL_IN_MONO;
	// 录音声音频率，可选为44100，22050，11025，8000等
	public  static final int SAMPLERATE = 16000;
	// 音频编码精度
	public  static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	// 音频采样来源：麦克风
		public  static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	

	// 录音类
	private AudioRecord audioRecord;
	public  void startRecording(String targetPath)
	{
		this.targetPath=targetPath;
		// Uses the smallest buffer the device reports for this rate, channel and format. Each read
		// then returns at most this many bytes.
		audioBufSize =AudioRecord. getMinBufferSize(SAMPLERATE,
				RECORDER_CHANNEL_CONFIG, AUDIO_FORMAT);
		if (audioBufSize == AudioRecord.ERROR_BAD_VALUE) {
			Log.e(LOG, "audioBufSize error");
			return;
		}
		samples = new byte[audioBufSize];
		// An AudioRecord survives here only if no run() has finished since it was built, because
		// run() nulls it on exit.
		if (audioRecord == null) {
			audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLERATE,
					RECORDER_CHANNEL_CONFIG, AUDIO_FORMAT, audioBufSize); // 实例化AudioRecord类
		}
		try {
			os=new FileOutputStream(targetPath);
		} catch (FileNotFoundException e) {
			Log.e(LOG, "cannot open " + targetPath + ": " + e);
			return;
		}
		// The flag is set before the thread starts, so the loop in run() enters on its first
		// check.
		isRecording = true;
		recordThread = new Thread(this);
		recordThread.start();

	}
	public  void  stopRecording()
	{
		// run() leaves its loop once the read in progress returns; its last write and close come
		// before the file is encoded.
		isRecording=false;
		try {
			// If startRecording returned early, recordThread is still the unstarted thread from
			// the field initializer, and join returns at once.
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		VoiceUtil.encodeVoiceFile(targetPath, "");
	}
	public  boolean isRecording()
	{
		return isRecording;
	}
	private byte[] samples;
	
	private volatile boolean isRecording=false;
	private int audioBufSize=0;
	private int bufferRead=0;
	private String targetPath;
	private Thread recordThread = new Thread();
	FileOutputStream os;

	
	@Override
	public  void run() {
		audioRecord.startRecording();
		
		while (isRecording) {
			bufferRead = audioRecord.read(samples, 0, audioBufSize);
			// On ERROR_INVALID_OPERATION recording ends and Unity is sent "close". Only the bytes a
			// read returned are written.
			if (AudioRecord.ERROR_INVALID_OPERATION != bufferRead) {
				try {
					if (bufferRead > 0) os.write(samples, 0, bufferRead);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else
			{
				isRecording=false;
				UnityMessageSender.sendToSdk("OnRealStartRecordCallBack","close");

			}
		}
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
}
