/*
 * Keeps one recognizer for the app and starts, stops or cancels it. init must run before start,
 * stop or cancel, because each of them calls the stored recognizer directly. start asks the
 * recognizer to recognize speech and also save the audio to the given file.
 */
package com.pelvero.jz3d.voice;

import android.util.Log;

import com.baidu.aip.asrwakeup3.core.recog.IStatus;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;

import java.util.HashMap;
import java.util.Map;

public class VoiceSdkRecorder implements IStatus {
    private static VoiceSdkRecorder _instance;
    protected MyRecognizer myRecognizer;

    private VoiceSdkRecorder()
    {

    }
    /**
     * Creates the instance on first call. The method is not synchronized.
     */
    public static VoiceSdkRecorder getInstance()
    {
        if(_instance==null)
        {
            _instance=new VoiceSdkRecorder();

        }
        return _instance;
    }
    public void init(MyRecognizer myRecognizer) {
        this.myRecognizer = myRecognizer;
    }
    protected void start(String outfile) {
        // The params are passed to the recognizer unchanged. The outfile key carries the path
        // given by the caller.
        Map<String, Object> params = new HashMap<String, Object>();

        // 参数配置：开始识别并保存录音文件
        params.put("accept-audio-data", true);
        params.put("accept-audio-volume", false);
        params.put("accept-audio-data", true);
        params.put("outfile", outfile);
        params.put("pid", 15373);
        params.put("vad", "touch");

        Log.e("Main2Activity", "设置的start输入参数：" + params);
        myRecognizer.start(params);
    }
    protected void stop() {
        // 停止录音
        myRecognizer.stop();
    }

    protected void cancel() {
        // 取消识别
        myRecognizer.cancel();
    }
}
