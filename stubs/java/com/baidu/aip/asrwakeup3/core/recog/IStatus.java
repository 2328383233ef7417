// Stand-in for the Baidu speech-recognition SDK's IStatus: the recognizer states the stand-in
// MyRecognizer reports.
package com.baidu.aip.asrwakeup3.core.recog;

public interface IStatus {
    int STATUS_NONE = 2;
    int STATUS_READY = 3;
    int STATUS_STOPPED = 10;
}
