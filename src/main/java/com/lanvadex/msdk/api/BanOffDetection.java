/*
 * Process-wide singleton that maps a level to a polling interval using a JSON array. setJsonArray
 * must be called before getDelayMillis.
 */
package com.lanvadex.msdk.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BanOffDetection {
    private JSONArray jsonArray;
    private static  BanOffDetection banOffDetection;
    private BanOffDetection (){}
    public static synchronized BanOffDetection getInstance() {
        if (banOffDetection==null){
            banOffDetection=new BanOffDetection();
        }
        return banOffDetection;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

        /**
         * 根据等级找到对应轮训时间
         */
     public long getDelayMillis(int level){
         // Default of 10 minutes in milliseconds (600000), returned when no entry matches.
         long delayMillis = 10*60*1000;
         try {
             for (int i=0;i<jsonArray.length();i++) {
                 JSONObject jsonObject = jsonArray.getJSONObject(i);
                 int levelStart = jsonObject.optInt("level_start");
                 int levelend = jsonObject.optInt("level_end");
                 // Ranges include the start and exclude the end, and the first match wins. For
                 // example, {level_start:1, level_end:10, time:5} gives 300000 for level 9 and no
                 // match for level 10. Missing keys read as 0.
                 if (level>=levelStart&&level<levelend){
                     delayMillis = jsonObject.optInt("time")*60*1000;
                     break;
                 }
             }
         } catch (JSONException e) {
             e.printStackTrace();
         }
         return  delayMillis;
     }


}
