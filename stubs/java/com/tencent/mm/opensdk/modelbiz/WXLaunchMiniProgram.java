// Stand-in for the WeChat open SDK's mini-program launch (billing). sendReq opens no WeChat: it
// records the request and, when WeChat counts as installed (package com.tencent.mm known to the
// package manager, which only a test's own call can arrange), answers on the main thread with
// `answer`: unpaid ("cancel") unless a test's own call sets it ("success", "fail", ...).
package com.tencent.mm.opensdk.modelbiz;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXLaunchMiniProgram {
    public static volatile String answer = "cancel";
    public static final List<Req> LAUNCHED = Collections.synchronizedList(new ArrayList<Req>());

    public static class Req {
        public String appId;
        public String userName;
        public String path;
        public int miniprogramType;
    }

    public static class Resp {
        public String extMsg;
        public int errCode;
        public String errStr;
    }

    public interface Handler {
        void onResp(Resp resp);
    }

    private static boolean isWXAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean sendReq(Context context, String appId, Req req, final Handler handler) {
        if (!isWXAppInstalled(context)) return false;
        req.appId = appId;
        LAUNCHED.add(req);
        final Resp resp = new Resp();
        resp.extMsg = answer;
        resp.errCode = "fail".equals(answer) ? -1 : 0;
        resp.errStr = "fail".equals(answer) ? "支付失败" : null;
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResp(resp);
            }
        });
        return true;
    }
}
