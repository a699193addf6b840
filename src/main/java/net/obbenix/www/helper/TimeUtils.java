/*
 * Computes how many seconds remain until midnight from the current hour and minute, returning a
 * fixed three hours when the system 12/24-hour setting cannot be read.
 */
package net.obbenix.www.helper;

import android.content.Context;
import android.provider.Settings;

import java.util.Calendar;

public class TimeUtils {
    /**获取距离凌晨还有多少秒(取不到时制设置时默认3小时)*/
    public static int getSecondsUntilMidnight(Context context){
        String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        Calendar calendar = Calendar.getInstance();
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        int minute=calendar.get(Calendar.MINUTE);

        if (timeFormat == null){
            // 出错了，默认3个小时
            return 3*60*60;
        }
        else if(timeFormat.equals("24")){
            // Example: at 22:15, lasthour is 1 and lastminute is 45, so the result is 3600 + 2700
            // = 6300; the current second is not counted.
            int lasthour = 23-hour;
            int lastminute=Math.abs(60-minute);
            if(lasthour==0&&lastminute==0){
                return 24*60*60;
            }else {
                return lasthour*60*60+lastminute*60;
            }

        }else{
            // Same arithmetic as the 24-hour branch, so once the setting is non-null the result
            // does not depend on the format.
            int lasthour = 23-hour;
            int lastminute=Math.abs(60-minute);
            if(lasthour==0&&lastminute==0){
                return 24*60*60;
            }else {
                return lasthour*60*60+lastminute*60;
            }
        }
    }
}
