// Stand-in for the WeChat open SDK's sign-in request (outside code). sendReq opens no WeChat: when
// WeChat counts as installed (package com.tencent.mm known to the package manager, which only a
// test's own call can arrange) the user "agrees" at once and a Resp (errCode 0) arrives on the main
// thread with a code "<stable part>_<one-time part>", the stable part the same for one app id on this
// device (as the QQ stand-in's openid); otherwise it returns false. A test's own call can set
// `denied` to answer errCode -4 instead.
package com.tencent.mm.opensdk.modelmsg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public class SendAuth {
    public static volatile boolean denied = false;

    public static class Req {
        public String scope;
        public String state;
    }

    public static class Resp {
        public int errCode;
        public String code;
        public String state;
    }

    public interface Handler {
        void onResp(Resp resp);
    }

    public static boolean sendReq(Context context, String appId, Req req, final Handler handler) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        final Resp resp = new Resp();
        resp.state = req.state;
        resp.errCode = denied ? -4 : 0;
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        resp.code = denied ? null : UUID.nameUUIDFromBytes((appId + ":" + device).getBytes()).toString().replace("-", "")
                + "_" + UUID.randomUUID().toString().replace("-", "");
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResp(resp);
            }
        });
        return true;
    }
}
