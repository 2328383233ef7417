/*
 * Enforces play-time limits per account from a server anti-addiction config, keeping all state in
 * a SharedPreferences file named game_time_data_ plus the uid. recordGameLimitInfo runs with the
 * server reply: it stores messages, whether limits apply, the age status and the limits. It also
 * resets daily or tourist counters and shows a limit or verification dialog when stored counters
 * are already over. updateOnlineTime is then called repeatedly; each call adds 5 to the relevant
 * counter and shows warning or limit dialogs from the stored values. Both share the static
 * gameTimeLimitDialog, and updateOnlineTime does nothing for a uid until recordGameLimitInfo has
 * stored anti_addiction_system_enable as true.
 */
package com.lanvadex.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatMenuView;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.bravaRa.view.com.RyAntiAddictionSystemDialog;
import com.bravaRa.view.com.RyGameTimeLimitDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTimeStatisticUtil {
    /**
     * Shared by both methods so updateOnlineTime can check whether a limit dialog is already on
     * screen. Each newly built dialog replaces the reference.
     */
    private static RyGameTimeLimitDialog gameTimeLimitDialog;
    /**
     * Values stored under age_certification. updateOnlineTime counts time only for AGE_MINOR and
     * AGE_UNAUTHORIZED, so AGE_ADULT means untracked.
     */
    public static final int AGE_UNAUTHORIZED = 0;
    public static final int AGE_MINOR = 1;
    public static final int AGE_ADULT = 2;
    /**
     * 根据服务器返回的防沉迷配置记录游戏限制信息
     */
    public static void recordGameLimitInfo(JSONObject realNameLimitData, String uid, Context context, RequestManager requestManager) {
        try {
            // getJSONObject, getString and getInt throw when a key is missing, which sends the
            // method to the catch before editor.apply, so none of the edits are saved. Dialogs
            // shown before the failure stay shown.
            JSONObject msgObject = realNameLimitData.getJSONObject("msg");
            String alertMessage = msgObject.getString("msg1");
            String tourMessage = msgObject.getString("msg2");

            // One preferences file per uid keeps the counters of different accounts apart.
            SharedPreferences preferences = context.getSharedPreferences("game_time_data_"+uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("game_time_limit_alert_message", alertMessage);   //认证正常和超时提示
            editor.putString("game_time_limit_unauthorized_message", tourMessage);//认证未成年或未认证提示
            Log.v("===zss===",realNameLimitData.toString()+"");
            String toast = msgObject.optString("msg3");
            if (TextUtils.isEmpty(toast)) {
                // the callers set LoginInfomayi.zhognshangAccount only after this call, so the
                // welcome dialog's own greeting (with the account it is given) is used instead
                editor.remove("tourist_toast_message");
            } else {
                editor.putString("tourist_toast_message", toast);
            }
            //服务器根据规则处理
            if (realNameLimitData.getInt("is_ext") == 1) {
                //不限制
                editor.putBoolean("anti_addiction_system_enable", false);
                editor.remove("login_date");
                editor.remove("game_time");
                editor.remove("game_limit_time");
                editor.remove("tourist_payable");
                editor.remove("tourist_game_days_limit");
                editor.remove("tourist_game_time_limit");
                editor.remove("tourist_first_login_date");
                editor.remove("tourist_game_time");
                // Any is_realname other than 0 counts as adult here. The removals above mean a
                // later re-enable starts from new-day and first-login state, since login_date
                // reads as empty and the tourist start date as its marker.
                if (realNameLimitData.getInt("is_realname") == 0){
                    editor.putInt("age_certification", AGE_UNAUTHORIZED);
                }else {
                    editor.putInt("age_certification", AGE_ADULT);
                }

            } else {
                //开启了防沉迷系统
                editor.putBoolean("anti_addiction_system_enable", true);
                // With a status other than 1, only the enable flag and messages are written, and
                // age_certification keeps whatever was stored before.
                if (realNameLimitData.getInt("status") == 1) {
                    long currentTime = System.currentTimeMillis();
                    Date date = new Date(currentTime);
                    // Dates are compared as yyyy-MM-dd strings in the device's default time zone,
                    // so the day changes at local midnight.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    String currentDate = formatter.format(date);
                    //0=未认证、1=未成年
                    if (realNameLimitData.getInt("is_realname") == 1) {
                        //已实名未成年
                        String loginDate = preferences.getString("login_date", "");
                        int gameTime = preferences.getInt("game_time", 0);

                        //服务器已经计算好，以服务器数据为准
                        int gameLimitTime = realNameLimitData.getInt("today_login_time");
                        BaseZHwanCore.sendLog("当前用户：未成年，gameTime=" + gameTime + "，gameLimitTime=" + gameLimitTime);
                        // Same day: the stored counter is checked against the fresh limit. For
                        // example, game_time 125 with a limit of 120 shows the limit dialog at
                        // login. On a new day the counter restarts at 0 and no dialog appears.
                        if (loginDate.equals(currentDate)) {
                            //登录时已超出限制时间，弹出提示并限制
                            if (gameTime > gameLimitTime) {
                                Activity activityContext = OutilTool
                                        .getTopActivityInstance();
                                gameTimeLimitDialog = new RyGameTimeLimitDialog(activityContext,requestManager,true, uid);
                                if (!gameTimeLimitDialog.isShowing()) {
                                    gameTimeLimitDialog.show();
                                }
                            }
                        } else {
                            //新的一天，重新记录在线时间
                            editor.putString("login_date", currentDate);
                            editor.putInt("game_time", 0);
                        }
                        editor.putInt("age_certification", AGE_MINOR);
                        editor.putInt("game_limit_time", gameLimitTime);
                    } else if (realNameLimitData.getInt("is_realname") == 0) {
                        //未认证，登录时需要弹出提示
                        boolean isForcedVerified = (realNameLimitData.getInt("is_force_check") == 2 );
                        boolean showAntiAddictionDialogImmediately = (realNameLimitData.getInt("is_show_msg") == 1 );
                        int touristGameDaysLimit = 0;
                        int touristGameTimeLimit = 0;
                        boolean touristPayable = false;
                        if (!isForcedVerified) {
                            touristGameDaysLimit = realNameLimitData.getInt("tourist_login_day");
                            touristGameTimeLimit = realNameLimitData.getInt("tourist_login_time");
                            touristPayable = (realNameLimitData.getInt("tourist_is_pay") == 1);
                            editor.putInt("tourist_game_days_limit", touristGameDaysLimit);
                            editor.putInt("tourist_game_time_limit", touristGameTimeLimit);
                            editor.putBoolean("tourist_payable", touristPayable);
                        }
                        editor.putInt("age_certification", AGE_UNAUTHORIZED);

                        // 0000-00-00 is the default that marks a first login for this uid.
                        String firstLoginDate = preferences.getString("tourist_first_login_date", "0000-00-00");

                        BaseZHwanCore.sendLog("当前用户：未认证，isForcedVerified=" + isForcedVerified
                                + "，showAntiAddictionDialogImmediately=" + showAntiAddictionDialogImmediately
                                + "，touristGameDaysLimit" + touristGameDaysLimit
                                + "，touristGameTimeLimit=" + touristGameTimeLimit
                                + "，touristPayable=" + touristPayable);
                        // First login starts the tourist period today with no time played. A
                        // forced check shows the dialog with false; otherwise the dialog with true
                        // appears only if is_show_msg is 1.
                        if (firstLoginDate.equals("0000-00-00")) {
                            //第一次登陆，初始化账号信息，
                            editor.putString("tourist_first_login_date", currentDate);
                            editor.putInt("tourist_game_time", 0);
                            if (isForcedVerified) {
                                //强制被限制了
                                Activity activityContext = OutilTool
                                        .getTopActivityInstance();
                                RyAntiAddictionSystemDialog dialog = new RyAntiAddictionSystemDialog(activityContext,requestManager,null,false,uid);
                                dialog.show();
                            } else {
                                if (showAntiAddictionDialogImmediately) {
                                    //验证提示
                                    Activity activityContext = OutilTool
                                            .getTopActivityInstance();
                                    RyAntiAddictionSystemDialog dialog = new RyAntiAddictionSystemDialog(activityContext,requestManager,null,true,uid);
                                    dialog.show();
                                }
                            }
                        } else {
                            //不是第一次登录
                            //游戏大于游戏天数，重置
                            int days = daysBetween(firstLoginDate, currentDate);
                            if (days > touristGameDaysLimit) {
                                editor.putString("tourist_first_login_date", currentDate);
                                editor.putInt("tourist_game_time", 0);
                                //重置
                                Activity activityContext = OutilTool
                                        .getTopActivityInstance();
                                RyAntiAddictionSystemDialog dialog = new RyAntiAddictionSystemDialog(activityContext,requestManager,null,true,uid);
                                dialog.show();
                            } else {
                                //还在时间段内
                                int gameTime = preferences.getInt("tourist_game_time", 0);
                                // Within the period, a counter at or above tourist_login_time
                                // shows the dialog with false. Below it, the forced and
                                // is_show_msg rules match the first-login case.
                                if (gameTime >= touristGameTimeLimit) {
                                    //限制
                                    Activity activityContext = OutilTool
                                            .getTopActivityInstance();
                                    RyAntiAddictionSystemDialog dialog = new RyAntiAddictionSystemDialog(activityContext,requestManager,null,false,uid);
                                    dialog.show();
                                } else {
                                    if (isForcedVerified) {
                                        //强制限制
                                        Activity activityContext = OutilTool
                                                .getTopActivityInstance();
                                        RyAntiAddictionSystemDialog dialog = new RyAntiAddictionSystemDialog(activityContext,requestManager,null,false,uid);
                                        dialog.show();
                                    } else {
                                        if (showAntiAddictionDialogImmediately) {
                                            //验证提示
                                            Activity activityContext = OutilTool
                                                    .getTopActivityInstance();
                                            RyAntiAddictionSystemDialog dialog = new RyAntiAddictionSystemDialog(activityContext,requestManager,null,true,uid);
                                            dialog.show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // apply writes all edits in one asynchronous commit, after any dialog has been shown.
            editor.apply();
            // The floating view is shown for every reply that parsed, and the red dot is refreshed
            // only when that view is showing.
            FloatViewManager.getFloatManager(context).showFloatView();
            if (FloatViewManager.getFloatManager(context).isShowing()) {
                FloatMenuView.updateRedDot(uid, context);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds 5 to the counter of the age group stored for uid and shows dialogs when limits are
     * reached. Checks use the value read before adding. For example, with a minor limit of 120, a
     * call reading 120 stores 125 without a dialog, and the next call reads 125 and shows it.
     */
    public static void updateOnlineTime(Context context, String uid, RequestManager requestManager) {

        SharedPreferences preferences = context.getSharedPreferences("game_time_data_"+uid, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.getBoolean("anti_addiction_system_enable", false)) {
            String loginDate = preferences.getString("login_date", "");
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = formatter.format(date);
            BaseZHwanCore.sendLog("记录游戏时长：");
            // The AGE_ADULT default when nothing is stored means no counting.
            int ageCertification = preferences.getInt("age_certification", AGE_ADULT);

            if (ageCertification == AGE_MINOR) {
                //未成年
                if (currentDate.equals(loginDate)) {
                    //同一天
                    int gameTime = preferences.getInt("game_time", 0);
                    //统计游戏时长
                    editor.putInt("game_time", gameTime + 5);
                    int gameLimitTime = preferences.getInt("game_limit_time", 1440);
                    BaseZHwanCore.sendLog("AGE_MINOR: gameTime=" + gameTime + " gameLimitTime=" + gameLimitTime + " ageCertification=" + ageCertification);
                    // A limit of 0 blocks at once; otherwise the pre-increment value must exceed
                    // the limit. 1440 is used only when no limit was stored.
                    if (gameTime > gameLimitTime || gameLimitTime == 0) {
                        //限制
                        Activity activityContext = OutilTool
                                .getTopActivityInstance();
                        BaseZHwanCore.sendLog("Context=" + activityContext+" gameLimitTime="+gameLimitTime+" uid="+uid);
                        // A new dialog is built only when none exists or the last one is no longer
                        // showing, so repeated calls don't stack dialogs.
                        if (gameTimeLimitDialog == null || !gameTimeLimitDialog.isShowing()) {
                            gameTimeLimitDialog = new RyGameTimeLimitDialog(activityContext,requestManager,true, uid);
                            gameTimeLimitDialog.show();
                        }
                    }
                } else {
                    //不是同一天，重置游戏时间
                    editor.putInt("game_time", 0);
                    // A new day resets the counter without counting this call's 5 and updates
                    // login_date, so the next call counts again.
                    editor.putString("login_date", currentDate);
                }
            } else if (ageCertification == AGE_UNAUTHORIZED) {
                //游客
                String firstLoginDate = preferences.getString("tourist_first_login_date", "0000-00-00");
                // The 9999 fallbacks apply when no tourist limits were ever stored for this uid,
                // as after a forced check.
                int touristGameDaysLimit = preferences.getInt("tourist_game_days_limit", 9999);
                int touristGameTimeLimit = preferences.getInt("tourist_game_time_limit", 9999);
                BaseZHwanCore.sendLog("AGE_UNAUTHORIZED: touristFirstLoginDate=" + firstLoginDate + " touristGameDaysLimit=" + touristGameDaysLimit + " touristGameTimeLimit=" + touristGameTimeLimit);
                // With no start date yet, the period starts today without counting this call.
                if (firstLoginDate.equals("0000-00-00")) {
                    editor.putString("tourist_first_login_date", currentDate);
                    editor.putInt("tourist_game_time", 0);
                } else {
                    //不是第一次登录
                    //游戏大于游戏天数
                    int days = daysBetween(firstLoginDate, currentDate);
                    // Past the period, the limit dialog is built on each call and the counter does
                    // not advance. Unlike recordGameLimitInfo, this path does not reset the start
                    // date.
                    if (days > touristGameDaysLimit) {
                        gameTimeLimitDialog = new RyGameTimeLimitDialog(OutilTool
                                .getTopActivityInstance(),requestManager,true, uid);
                        if (!gameTimeLimitDialog.isShowing()) {
                            gameTimeLimitDialog.show();
                        }
                    } else {
                        //还在时间段内
                        int gameTime = preferences.getInt("tourist_game_time", 0);
                        //统计游戏时长
                        BaseZHwanCore.sendLog("AGE_UNAUTHORIZED: touristGameTime=" + gameTime);
                        editor.putInt("tourist_game_time", gameTime + 5);
                        // With a limit of 60, a read of 50 shows the 10 variant (60 >= 60 and 55 <
                        // 60). A read of 55 shows the 5 variant (60 >= 60), and 60 or more shows
                        // the limit dialog.
                        if (gameTime >= touristGameTimeLimit) {
                            //限制
                            gameTimeLimitDialog = new RyGameTimeLimitDialog(OutilTool
                                    .getTopActivityInstance(),requestManager,true, uid);
                            if (!gameTimeLimitDialog.isShowing()) {
                                gameTimeLimitDialog.show();
                            }
                        } else if (gameTime + 10 >= touristGameTimeLimit && gameTime + 5 < touristGameTimeLimit) {
                            // Passes the int 10 instead of true, which uses the other constructor.
                            // The branch below passes 5.
                            gameTimeLimitDialog = new RyGameTimeLimitDialog(OutilTool
                                    .getTopActivityInstance(),requestManager,10, uid);
                            if (!gameTimeLimitDialog.isShowing()) {
                                gameTimeLimitDialog.show();
                            }
                            //10分钟提示
                        } else if (gameTime + 5 >= touristGameTimeLimit) {
                            //5分钟提示
                            gameTimeLimitDialog = new RyGameTimeLimitDialog(OutilTool
                                    .getTopActivityInstance(),requestManager,5, uid);
                            if (!gameTimeLimitDialog.isShowing()) {
                                gameTimeLimitDialog.show();
                            }
                        }
                    }
                }
            }
        }
        // Runs on every call. When the system is disabled, the editor holds no changes.
        editor.apply();
    }

    /**
     * 对两个日期进行比较
     *
     * @param earlyDate 较早的日期
     * @param lateDate  较晚的日期
     * @return 相差的天数
     */
    private static int daysBetween(String earlyDate, String lateDate) {
        // Both strings are parsed as yyyy-MM-dd. If either fails to parse, that side stays as the
        // current time and feeds the result instead.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date early = new Date();
        Date late = new Date();
        try {
            early = df.parse(earlyDate);
            late = df.parse(lateDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(early);
        cal2.setTime(late);
        // 设置为零点零分零秒
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        // Whole days come from integer division of the seconds difference, truncating toward zero.
        // Dates three days apart give 259200 / 3600 / 24 = 3, and an early date later than the
        // late date gives a negative count.
        return ((int) (cal2.getTime().getTime() / 1000) - (int) (cal1.getTime().getTime() / 1000)) / 3600 / 24;
    }
}
