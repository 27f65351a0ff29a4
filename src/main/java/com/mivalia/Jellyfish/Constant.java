/*
 * Holds app-wide constants: recording mode codes, the local folders for photos and videos, and the
 * preference file names with the keys and fixed values stored in them. The path strings are built
 * once, when the class is first loaded, from the external storage root. The VALUE_ strings are
 * written into preferences and later compared against the stored values, as in the login-platform
 * switch of LoginActivity. Changing one would therefore stop previously saved values from
 * matching.
 */
package com.mivalia.Jellyfish;

import android.os.Environment;

import java.io.File;

public class Constant {

    // 记录录像模式
    public static final int Record_Mode_Normal = 0 ;
    public static final int Record_Mode_Rotation360 = 16 ;
    public static final int Record_Mode_Rotate_Point = 32 ;
    public static final int Record_Mode_Gaze_After = 48 ;


    // 本地media存放目录
    public static String MEDIA_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM/UP_ZX";
    /**
     * Unlike MEDIA_PATH, these three folder paths end in a separator, so a file name can be
     * appended directly: PHOTO_PATH plus "a.jpg" gives ".../DCIM/UP_ZX/Photo/a.jpg".
     */
    public static String PHOTO_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM/UP_ZX/Photo/";
    public static String HIGH_PHOTO_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM/UP_ZX/HighPhoto/";
    public static String VIDEO_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM/UP_ZX/Video/";

    /**
     * The login screens, the settings and the flight screen keep their preferences in
     * SP_NAME_JELLYFISH.
     */
    public static final String SP_NAME = "UP_ZX";
    /**
     * LoginActivity opens this file with MODE_PRIVATE and reads the notice flag, login platform,
     * nickname and avatar URL from it.
     */
    public static final String SP_NAME_JELLYFISH = "Jellyfish";
    //用户通知
    public static final String KEY_User_Notice = "user_notice";
    public static final String KEY_First_Launcher = "first_launcher";
    public static final String KEY_PREVIEW_SIZE = "previewSize";
    public static final String KEY_BITRATE = "bitRate";
    public static final String KEY_FRAMERATE = "frameRate";
    public static final String KEY_ANGLE = "angle";
    public static final String KEY_VOICE = "voice";
    public static final String KEY_First_Calibration = "calibration";
    //用户信息
    public static final String KEY_Phone_Num = "phone_num";
    /**
     * After a login this key holds one of the four VALUE_Login_Platform_ strings below.
     * LoginActivity treats any other stored value, or a missing one, as logged out and shows the
     * login fragment.
     */
    public static final String KEY_Login_Platform = "login_platform";
    public static final String VALUE_Login_Platform_WX = "wx";
    public static final String VALUE_Login_Platform_QQ = "qq";
    public static final String VALUE_Login_Platform_Weibo = "weibo";
    public static final String VALUE_Login_Platform_Jellyfish = "jellyfish";
    public static final String KEY_Jellyfish_Token = "jellyfish_token";
    public static final String KEY_HeadImgUrl = "head_img_url";
    public static final String KEY_Nickname = "nickname";
    //飞控模式切换
    public static final String KEY_Fly_Mode = "fly_mode";
    public static final String VALUE_FlyMode_Normal = "normal";
    public static final String VALUE_FlyMode_HeadLess = "headless";
    public static final String VALUE_FlyMode_Gravity = "gravity";

    //遥控或体感
    public static final String KEY_Motion_Control = "motion_control";

    //AR手势
    public static final String KEY_RIGHTHAND = "rightHand";
    public static final String VALUE_AM_Hand = "AM_Hand";
    public static final String VALUE_JP_Hand = "JP_Hand";

    //AR跟随方式
    public static final String KEY_TrackMode = "track_mode";
    public static final String VALUE_TrackMode_Frame = "frame";
    public static final String VALUE_TrackMode_Click = "click";

    //遥控模式
    public static final String KEY_RC_Mode = "rc_mode";
}
