// Stand-in for the Baidu speech-recognition SDK's MyRecognizer: records the calls, the parameters of
// the last start and the state they leave it in; it recognises nothing.
package com.baidu.aip.asrwakeup3.core.recog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRecognizer implements IStatus {
    public final List<String> calls = new ArrayList<String>();
    public Map<String, Object> params;
    public int status = STATUS_NONE;

    public void start(Map<String, Object> params) {
        calls.add("start");
        this.params = new HashMap<String, Object>(params);
        status = STATUS_READY;
    }

    public void stop() {
        calls.add("stop");
        status = STATUS_STOPPED;
    }

    public void cancel() {
        calls.add("cancel");
        status = STATUS_NONE;
    }
}
