/*
 * Runs the aircraft control screen (the code calls the aircraft a plane). Telemetry arrives
 * through data(action, bytes), and each action code updates the distance text, battery, GPS and
 * Wi-Fi icons, alert text, calibration dialog or the in-progress FlightBean. Button taps set
 * values on ControlThread or toggle the follow flag on FollowThread. FollowThread streams the
 * phone's latest location over UDP every 200 ms. A main-looper Handler fades the splash, clears
 * alerts after a delay, and releases the take-off and landing values one second after they are
 * set. onDestroy undoes the listener, receiver and thread setup that onCreate performs.
 */
package com.valdelix.macrochip.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fh.lib.PlayInfo;
import com.photoalbum.activity.MediaActivity;
import com.valdelix.base_map.LocationUtils;
import com.valdelix.baselibrary.base.BaseOpenGlActivity;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FunctionUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.app.MyApplication;
import com.valdelix.macrochip.record.dao.FlightDao;
import com.valdelix.macrochip.record.model.FlightBean;
import com.valdelix.macrochip.record.ui.FlightActivity;
import com.valdelix.macrochip.thread.ControlThread;
import com.valdelix.macrochip.thread.SettingThread;
import com.valdelix.macrochip.util.ByteUtils;
import com.valdelix.macrochip.util.ElectricityUtils;
import com.valdelix.macrochip.util.SPUtils;
import com.valdelix.macrochip.util.StatusBarUtils;
import com.valdelix.macrochip.view.CalibrationDlalog;
import com.valdelix.macrochip.view.SettingPopuLayout;

import java.io.UnsupportedEncodingException;

/**
 * Receives decoded aircraft packets as an AnalysisListener and phone fixes as a LocationListener.
 * Both are registered in initData and removed in onDestroy.
 */
public class ControlActivity extends BaseOpenGlActivity implements AnalysisListener,
        LocationListener {

    /**
     * ButterKnife fills these view fields in ButterKnife.bind(this) in onCreate, so none of them
     * may be touched before that call.
     */
    @Bind(R.id.button_3d)
    CustomButton button3d;
    @Bind(R.id.button_menu)
    CustomButton buttonMenu;
    @Bind(R.id.button_flyRecord)
    CustomButton buttonFlyRecord;
    @Bind(R.id.button_album)
    CustomButton buttonAlbum;
    @Bind(R.id.button_planev)
    ImageButton buttonPlanev;
    @Bind(R.id.button_controlv)
    ImageButton buttonControlv;
    @Bind(R.id.button_gps)
    ImageButton buttonGps;
    @Bind(R.id.button_rev)
    CustomButton buttonRev;
    @Bind(R.id.button_photo)
    CustomButton buttonPhoto;
    @Bind(R.id.button_reco)
    CustomButton buttonReco;
    @Bind(R.id.button_tofly)
    CustomButton buttonTofly;
    @Bind(R.id.button_toland)
    CustomButton buttonToland;
    @Bind(R.id.button_back)
    CustomButton buttonBack;
    @Bind(R.id.button_guishui)
    CustomButton buttonGuishui;
    @Bind(R.id.button_fanhang)
    CustomButton buttonFanhang;
    @Bind(R.id.button_hide)
    CustomButton buttonHide;
    @Bind(R.id.button_stop)
    CustomButton buttonStop;
    @Bind(R.id.layout_control_left)
    LinearLayout layoutControlLeft;
    @Bind(R.id.layout_control_right)
    LinearLayout layoutControlRight;
    @Bind(R.id.fly_info)
    TextView flyInfo;
    @Bind(R.id.plane_distance_info_tv)
    TextView planeDistanceInfoTv;
    @Bind(R.id.wifi_status_iv)
    ImageView wifiStatusIv;

    /**
     * Last voltage decoded for action 5001. It is either the single-byte conversion or a two-byte
     * value divided by 100.
     */
    private float flyInfoPlaneV;
    private float flyInfoControlV;
    private int flyInfoGPS;

    private View mGlFrameLayout;
    private SettingPopuLayout mSpopuLayout;
    /**
     * Set in onCreate and cleared by the first qualifying video callback, so the splash fade
     * (message 2004) is posted only once.
     */
    private boolean isSplashShowing = false;
    /**
     * These toggles hold the UI's view of each mode. Each click flips one of them, and the new
     * value picks both the icon and the value sent on.
     */
    private boolean isRecVideo = false;
    private boolean isHide = false;
    private boolean isFollow = false;
    private boolean isGoBack = false;
    private boolean isFlying = false;
    private boolean isChinese;
    private boolean isStop;

    private CalibrationDlalog calibrationDlg;
    private String[] arrayFlyStatus;

    /**
     * Signed byte values from action 5006, so each lies in -128 to 127.
     */
    private int planeYAngle = 0;
    private int planeXAngle = 0;

    /**
     * Decoded from action 5003 as degrees. They are written to preferences only when both are
     * non-zero.
     */
    private float mNowPlaneLon;
    private float mNowPlaneLat;
    private LocationUtils mLocationUtils;
    /**
     * Volatile because onLocationChanged writes it while FollowThread reads it on its own thread.
     */
    private volatile Location mLocation;

    /**
     * In-progress flight summary. It is created lazily by initFlightBean and set back to null
     * after saveFlightBean stores it, so each flight starts a new record.
     */
    private FlightBean flightBean;
    private FlightDao flightDao;

    private ControlThread controlThread;
    private FollowThread followThread;

    /**
     * Message codes handled by mHandler. The handler also uses 2004, 2005 and 2006 for the splash
     * fade and the take-off and landing resets.
     */
    private static final int NOTIFY_UPDATE_FLY_INFO = 201;
    private static final int NOTIFY_HIDE_FLY_ALERT = 202;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, ControlActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        StatusBarUtils.setFull(hasFocus, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash background goes on the first child of mLayout before the content view is set.
        // It is faded out later by message 2004.
        super.onCreate(savedInstanceState);
        isSplashShowing = true;
        mGlFrameLayout = mLayout.getChildAt(0);
        mGlFrameLayout.setBackgroundResource(R.drawable.splash_bg);
        setContentView(R.layout.activity_control);
        // Binding must follow setContentView so the bound ids exist, and initData must follow
        // binding because telemetry callbacks touch the bound views.
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        isChinese = AppUtils.isChinese();
        // From here on, data() receives decoded packets. Setting is undone with null in onDestroy.
        MyApplication.instance.setAnalysisListener(this);
        registerReceiver(mBroadcastReceiver, getFilter());
        mLocationUtils = new LocationUtils(this);
        mLocationUtils.setLocationListener(this);
        // Both threads run for the whole life of the activity. They are cancelled and set to null
        // in onDestroy.
        controlThread = new ControlThread();
        controlThread.start();
        followThread = new FollowThread();
        followThread.start();
        // Pushes the stored flight limits once at start-up. The aircraft can request them again
        // with status 0x01 under action 5014.
        onSendSetting();
    }

    @Override
    public void onCbData(int fps, byte[] i420, int length) {
        super.onCbData(fps, i420, length);

        // Only an fps value of 5 is acted on. The isSplashShowing check turns repeated callbacks
        // into a single fade request.
        switch (fps) {
            case 5:
                if (isSplashShowing) {
                    isSplashShowing = false;
                    mHandler.sendEmptyMessage(2004);
                }
                break;
        }

    }

    @OnClick({R.id.button_3d, R.id.button_album, R.id.button_back, R.id.button_fanhang,
            R.id.button_flyRecord, R.id.button_gps, R.id.button_guishui, R.id.button_hide,
            R.id.button_menu, R.id.button_photo, R.id.button_reco, R.id.button_rev,
            R.id.button_stop, R.id.button_tofly, R.id.button_toland})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_3d:
                FunctionUtils.switchRvMode(this, new FunctionUtils.OnSwitchRvModeListener() {
                    @Override
                    public void onOpen() {
                        button3d.setBackgroundResource(R.drawable.ic_3d_on);
                    }

                    @Override
                    public void onClose() {
                        button3d.setBackgroundResource(R.drawable.ic_3d_off);
                    }
                });
                break;
            case R.id.button_album:
                startActivity(MediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                break;
            case R.id.button_back:
                finish();
                break;
            case R.id.button_fanhang:
                // One-key return is a toggle. A value of 1 stays set on controlThread until the
                // next tap sends 0.
                isGoBack = !isGoBack;
                if (isGoBack) {
                    controlThread.setOneKeyBack(1);
                    buttonFanhang.setBackgroundResource(R.drawable.img_fanhang_check);
                } else {
                    buttonFanhang.setBackgroundResource(R.drawable.img_fanhang_normal);
                    controlThread.setOneKeyBack(0);
                }
                break;
            case R.id.button_flyRecord:
                startActivity(FlightActivity.class);
                break;
            case R.id.button_gps:
                // Opens SeekPlaneActivity on the third tap when each tap comes within one second
                // of the previous one. For example, taps at 0, 400 and 800 ms give counts 0, 1 and
                // 2, and 2 launches the screen and resets the count. Because gpsButtonClickTime
                // starts at 0, the first tap always resets the count.
                long time = System.currentTimeMillis();
                if (time - gpsButtonClickTime < 1000) {
                    gpsButtonClickCount++;
                } else {
                    gpsButtonClickCount = 0;
                }
                gpsButtonClickTime = time;
                if (gpsButtonClickCount >= 2) {
                    gpsButtonClickCount = 0;
                    SeekPlaneActivity.startActivity(this);
                }
                break;
            case R.id.button_guishui:
                // Follow only flips the flag that FollowThread copies into bytes 16 and 17 of
                // every packet it sends.
                if (followThread == null) return;
                isFollow = !isFollow;
                if (isFollow) {
                    buttonGuishui.setBackgroundResource(R.drawable.img_follow_check);
                } else {
                    buttonGuishui.setBackgroundResource(R.drawable.img_follow_normal);
                }
                followThread.setFollow(isFollow);
                break;

            case R.id.button_hide:
                isHide = !isHide;
                if (isHide) {
                    layoutControlLeft.setVisibility(View.VISIBLE);
                    layoutControlRight.setVisibility(View.VISIBLE);
                } else {
                    layoutControlLeft.setVisibility(View.GONE);
                    layoutControlRight.setVisibility(View.GONE);
                }
                break;
            case R.id.button_menu:
                // A new popup is built on every tap, and the field keeps the latest one.
                // onSaveSetting and the 0x00 status under action 5014 read it later.
                mSpopuLayout = new SettingPopuLayout(this);
                mSpopuLayout.show(view);
                break;
            case R.id.button_photo:
                onTakingPictures();
                break;
            case R.id.button_reco:
                // The local flag flips before the call, so the record request carries the new
                // state. The icon changes only when the record listener reports start or stop.
                isRecVideo = !isRecVideo;
                onRecordVideo(isRecVideo);
                break;
            case R.id.button_rev:
                FunctionUtils.switchRev(new OnRevListener() {
                    @Override
                    public void onStart() {
                        buttonRev.setBackgroundResource(R.drawable.ic_rev_on);
                    }

                    @Override
                    public void onEnd() {
                        buttonRev.setBackgroundResource(R.drawable.ic_rev_off);
                    }
                });
                break;
            case R.id.button_stop:
                // Stop is a latched toggle. controlThread holds 1 or 0 until the button is pressed
                // again.
                isStop = !isStop;
                if (isStop) {
                    buttonStop.setBackgroundResource(R.drawable.ic_stop_off);
                    controlThread.setmStopValue(1);
                } else {
                    buttonStop.setBackgroundResource(R.drawable.ic_stop_on);
                    controlThread.setmStopValue(0);
                }
                break;
            case R.id.button_tofly:
                // Take-off is a timed pulse. The value 1 is held while the button is disabled, and
                // message 2005 sets it back to 0 and re-enables the button after 1000 ms. Landing
                // below works the same way through message 2006.
                controlThread.setmToflyValue(1);
                buttonTofly.setBackgroundResource(R.drawable.ic_to_flying);
                ViewUtils.setEnabledByAlpha(buttonTofly, false);
                mHandler.sendEmptyMessageDelayed(2005, 1000);
                break;
            case R.id.button_toland:
                controlThread.setmToLandValue(1);
                ViewUtils.setEnabledByAlpha(buttonToland, false);
                buttonToland.setBackgroundResource(R.drawable.ic_to_landing);
                mHandler.sendEmptyMessageDelayed(2006, 1000);
                break;
        }
    }

    private void onTakingPictures() {
        // Used both by the photo button and by action 5007 from the aircraft. The shutter sound
        // plays only when the photograph listener reports success.
        FunctionUtils.photograph(this, new OnPhotographListener() {
            @Override
            public void onSuccess() {
                SoundPoolUtil.play(getContext(), R.raw.shutter);
            }
        });
    }

    private void onRecordVideo(boolean isRecord) {
        // The start callback swaps in an animated background and starts it. It also disables photo
        // and album through setRecEnabled until the stop callback re-enables them.
        FunctionUtils.record(this, false, isRecord, new FunctionUtils.OnRecordListener() {
            @Override
            public void onStart() {
                SoundPoolUtil.play(getContext(), R.raw.video_rec);
                buttonReco.setBackgroundResource(R.drawable.anim_reco);
                ((AnimationDrawable) buttonReco.getBackground()).start();
                setRecEnabled(false);
            }

            @Override
            public void onStop() {
                buttonReco.setBackgroundResource(R.drawable.ic_reco_off);
                setRecEnabled(true);
            }
        });
    }

    private void setRecEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(buttonPhoto, enabled);
        ViewUtils.setEnabledByAlpha(buttonAlbum, enabled);
    }

    @Override
    public void data(int action, byte[] data) {
        // Each case reads fixed byte offsets from data, so the array must be at least as long as
        // the highest index that case reads.
        switch (action) {
            //飞行速度、高度、距离
            case 5000:
                // Four two-byte values: distance, height, horizontal speed and vertical speed.
                // data[8] equal to 0x0f shows zeros and skips the flight record.
                final float flyDistance = ByteUtils.byte2ToFloat(new byte[]{data[0], data[1]});
                final float flyHeight = ByteUtils.byte2ToFloat(new byte[]{data[2], data[3]});
                final float speedD = ByteUtils.byte2ToFloat(new byte[]{data[4], data[5]});
                final float speedH = ByteUtils.byte2ToFloat(new byte[]{data[6], data[7]});
                if (data[8] == 0x0f) {
                    planeDistanceInfoTv.setText("D:0.0 H:0.0 D.S:0.0 V.S:0.0");
                } else {
                    planeDistanceInfoTv.setText(String.format("D:%s H:%s D.S:%s V.S:%s", flyDistance, flyHeight, speedD, speedH));
                    //记录飞行数据
                    initFlightBean();
                    // The record keeps the maximum seen for each value. Distance is capped at 500
                    // before storing, so a reading of 620 is stored as 500, while height and speed
                    // are stored uncapped.
                    if (flyDistance > flightBean.getDistance()) {
                        float distance = flyDistance > 500 ? 500 : flyDistance;
                        flightBean.setDistance(distance);
                    }
                    if (flyHeight > flightBean.getAltitude()) {
                        flightBean.setAltitude(flyHeight);
                    }
                    if (speedD > flightBean.getSpeed()) {
                        flightBean.setSpeed(speedD);
                    }
                }
                break;

            //飞机电压
            case 5001:
                // A single byte goes through ElectricityUtils.toFloat. Two bytes are read low byte
                // first in hundredths, so {0x9C, 0x04} gives 0x049C = 1180, which becomes 11.8.
                if (data.length == 1) {
                    flyInfoPlaneV = ElectricityUtils.toFloat(data[0]);
                } else {
                    flyInfoPlaneV = ((data[1] & 0xff) << 8) + (data[0] & 0xff);
                    flyInfoPlaneV /= 100;
                }
                LogUtils.d("飞机电压=" + flyInfoPlaneV + "    遥控电压=" + flyInfoControlV);
                // The button's tag carries the previously shown level into
                // ElectricityUtils.newPlane2. It is seeded with 6 before the first reading.
                if (buttonPlanev.getTag() == null) {
                    buttonPlanev.setTag(6);
                }

                int index = (int) buttonPlanev.getTag();
                final int pIndex = ElectricityUtils.newPlane2(flyInfoPlaneV, index);

                // Only levels 0, 2, 3 and 4 change the icon and tag. Any other level leaves both
                // as they were, so the next call receives the old tag.
                switch (pIndex) {
                    case 0:
                        buttonPlanev.setImageResource(R.drawable.ic_planev_0);
                        buttonPlanev.setTag(0);
                        break;
                    case 2:
                        buttonPlanev.setImageResource(R.drawable.ic_planev_2);
                        buttonPlanev.setTag(2);
                        break;
                    case 3:
                        buttonPlanev.setImageResource(R.drawable.ic_planev_3);
                        buttonPlanev.setTag(3);
                        break;
                    case 4:
                        buttonPlanev.setImageResource(R.drawable.ic_planev_4);
                        buttonPlanev.setTag(4);
                        break;
                }
                break;

            //遥控电压
            case 5002:
                float controlV;
                if (data.length == 1) {
                    controlV = ElectricityUtils.toFloat(data[0]);
                } else {
                    // Same two-byte, hundredths decoding as the aircraft voltage. The level from
                    // ElectricityUtils.control is mapped to icons 0 to 4, and levels 5 and 6 share
                    // the full icon.
                    controlV = ((data[1] & 0xff) << 8) + (data[0] & 0xff);
                    controlV /= 100;
                }
                switch (ElectricityUtils.control(controlV)) {
                    case 1:
                        buttonControlv.setImageResource(R.drawable.ic_controlv_0);
                        break;
                    case 2:
                        buttonControlv.setImageResource(R.drawable.ic_controlv_1);
                        break;
                    case 3:
                        buttonControlv.setImageResource(R.drawable.ic_controlv_2);
                        break;
                    case 4:
                        buttonControlv.setImageResource(R.drawable.ic_controlv_3);
                        break;
                    case 5:
                    case 6:
                        buttonControlv.setImageResource(R.drawable.ic_controlv_4);
                        break;
                }
                break;

            //飞机经纬度
            case 5003:
                // Each coordinate is a little-endian 32-bit integer in units of 1e-7 degrees. For
                // example, bytes 40 3A 69 0D form 225000000, which divides to 22.5. The reverse of
                // this encoding is big-endian in FollowThread.
                mNowPlaneLon = ((data[0] & 0xff)
                        | ((data[1] & 0xff) << 8)
                        | ((data[2] & 0xff) << 16)
                        | ((data[3] & 0xff) << 24))
                        / 10000000f;
                mNowPlaneLat = ((data[4] & 0xff)
                        | ((data[5] & 0xff) << 8)
                        | ((data[6] & 0xff) << 16)
                        | ((data[7] & 0xff) << 24))
                        / 10000000f;
                // A zero in either coordinate is treated as no fix, so the stored last position is
                // not overwritten by it.
                if (0f != mNowPlaneLon && 0f != mNowPlaneLat) {
                    SPUtils.getInstance().put("planeLastLatitude", mNowPlaneLat);
                    SPUtils.getInstance().put("planeLastLongitude", mNowPlaneLon);
                }
                break;

            //飞机卫星等级
            case 5004:
                // Only values 0 to 3 change the icon. Any other value keeps the previous icon
                // while flyInfoGPS still records it.
                flyInfoGPS = data[0];
                if (flyInfoGPS == 0) {
                    buttonGps.setImageResource(R.drawable.ic_gps_0);
                } else if (flyInfoGPS == 1) {
                    buttonGps.setImageResource(R.drawable.ic_gps_1);
                } else if (flyInfoGPS == 2) {
                    buttonGps.setImageResource(R.drawable.ic_gps_2);
                } else if (flyInfoGPS == 3) {
                    buttonGps.setImageResource(R.drawable.ic_gps_3);
                }
                break;

            //飞机姿态
            case 5006:
                //这里数据 X、Y轴反过来的
                planeYAngle = data[0];
                planeXAngle = data[1];
                break;

            //拍照
            case 5007:
                onTakingPictures();
                break;

            //录像
            case 5008:
                // 0x20 stops and 0x10 starts recording, with isRecVideo updated so the next button
                // tap toggles from the right state. Other values are ignored.
                if (data[0] == 0x20) {
                    isRecVideo = false;
                    onRecordVideo(false);
                } else if (data[0] == 0x10) {
                    isRecVideo = true;
                    onRecordVideo(true);
                }
                break;
            //故障消息
            case 5009:
                String breakMsg = null;
                try {
                    // The alert text arrives GBK-encoded. It is handed to mHandler so the text
                    // update and its timed clearing run on the handler's looper.
                    breakMsg = new String(data, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Message message = mHandler.obtainMessage();
                message.what = NOTIFY_UPDATE_FLY_INFO;
                message.obj = breakMsg;
                mHandler.sendMessage(message);
                break;

            //跟随
            case 5011:
                LogUtils.e("跟随 " + data[0]);
                break;
            //飞机状态
            case 5014:
                // Status 0x00 means the aircraft accepted the settings. Only then are the popup's
                // values saved to preferences and the popup closed, so unaccepted edits are not
                // persisted.
                if (data[0] == 0x00) {
                    LogUtils.i("飞机收到设置数据");
                    onSaveSetting();
                    if (mSpopuLayout != null) {
                        mSpopuLayout.dismiss();
                        mSpopuLayout.proDismiss();
                    }
                } else if (data[0] == 0x01) {
                    onSendSetting();
                } else if (data[0] == 0x03) {
                    // Take-off opens the flight record. A normal stop (0x02) saves it and resets
                    // it to null, while an emergency stop (0x08) only clears isFlying.
                    LogRecordUtils.addLog("飞机起飞");
                    isFlying = true;
                    LogUtils.i(" 实例化 飞行记录实体");
                    initFlightBean();
                } else if (data[0] == 0x02) {
                    LogUtils.i("飞机正常停止");
                    LogRecordUtils.addLog("飞机正常停止");
                    isFlying = false;
                    saveFlightBean();
                } else if (data[0] == 0x08) {
                    LogUtils.i("飞机紧急停止");
                    LogRecordUtils.addLog("飞机紧急停止");
                    isFlying = false;
                } else if (data[0] == 0x0f) {
                    LogUtils.i("飞机低电--------------");
                    LogRecordUtils.addLog("飞机低电");
                }
                break;

            //指南针校准
            case 5015:
                byte status = data[0];
                // The status strings and the dialog are both created on first use and then reused
                // for later calibration packets.
                if (arrayFlyStatus == null) {
                    arrayFlyStatus = getResources().getStringArray(R.array.flyStatus);
                }
                if (calibrationDlg == null) {
                    calibrationDlg = new CalibrationDlalog(this);
                }
                // Statuses 0 to 6 index the string array directly. Status -1 shows entry 6 and
                // closes the dialog, and any other status re-shows the dialog with its previous
                // message.
                if (status >= 0 && status <= 6) {
                    calibrationDlg.setMsg("" + arrayFlyStatus[status]);
                }
                if (status == -1) {
                    calibrationDlg.setMsg("" + arrayFlyStatus[6]);
                    calibrationDlg.dismiss();
                } else {
                    calibrationDlg.show();
                }
                break;
        }

    }

    /**
     * Created while the activity is constructed, so it uses the main looper. This lets the delayed
     * messages touch views and ControlThread values.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_UPDATE_FLY_INFO:
                    // The text is lowercased before matching. The Chinese literals therefore
                    // compare unchanged, and the English ones use equalsIgnoreCase.
                    String command = ((String) msg.obj).toLowerCase().trim();
                    LogRecordUtils.addLog(command);
                    if (command.equals("遥控器电压低") || command.equalsIgnoreCase("Remote control low voltage")
                            || "指南针故障,需手动返航和降落".equals(command)
                            || "Prompt Compass failure,manual return and landing".equalsIgnoreCase(command)
                            || "Compass failure,manual return and landing".equalsIgnoreCase(command)) {
                        // For the listed low-voltage and compass alerts, the text is cleared while
                        // not flying and left as it is while flying. Any other alert replaces the
                        // shown text.
                        if (!isFlying) {
                            flyInfo.setText("");
                        }
                    } else {
                        flyInfo.setText(command);
                    }
                    // Dropping the pending hide first means each new alert gets a full second on
                    // screen before NOTIFY_HIDE_FLY_ALERT clears it.
                    mHandler.removeMessages(NOTIFY_HIDE_FLY_ALERT);
                    mHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_FLY_ALERT, 1000);
                    break;
                case NOTIFY_HIDE_FLY_ALERT:
                    flyInfo.setText("");
                    break;
                case 2004:
                    final Drawable drawable = mGlFrameLayout.getBackground();
                    // Fades the splash drawable's alpha from 255 to 0 over 1500 ms, showing what
                    // lies beneath it.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
                    valueAnimator.setDuration(1500);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int animatedValue = (int) animation.getAnimatedValue();
                            drawable.setAlpha(animatedValue);
                        }
                    });
                    valueAnimator.start();
                    break;
                case 2005:
                    ViewUtils.setEnabledByAlpha(buttonTofly, true);
                    buttonTofly.setBackgroundResource(R.drawable.ic_to_fly);
                    controlThread.setmToflyValue(0);
                    break;
                case 2006:
                    ViewUtils.setEnabledByAlpha(buttonToland, true);
                    buttonToland.setBackgroundResource(R.drawable.ic_to_land);
                    controlThread.setmToLandValue(0);
                    break;
            }
            return true;
        }
    });

    /**
     * Used only by the GPS button's repeated-tap check in onClick.
     */
    private long gpsButtonClickTime = 0;
    private int gpsButtonClickCount = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from packet delivery first, so no data() call can reach the views while the
        // rest is torn down.
        MyApplication.instance.setAnalysisListener(null);
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mLocationUtils != null) {
            mLocationUtils.removeLocationListener(this);
        }
        if (followThread != null) {
            // cancel stops the loop and interrupts the sleep. Setting the field to null also makes
            // the follow button return early afterwards.
            followThread.cancel();
            followThread = null;
        }

        if (controlThread != null) {
            controlThread.cancel();
            controlThread = null;
        }
        // Pending take-off and landing resets use controlThread, so they go with it.
        mHandler.removeCallbacksAndMessages(null);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wi-Fi strength is refreshed only on RSSI changes, and only while a device id is set
            // and the app reports Wi-Fi as connected.
            if (TextUtils.equals(intent.getAction(), WifiManager.RSSI_CHANGED_ACTION)) {
                if (PlayInfo.deviceId != null) {
                    if (MyApplication.getInstance().wifiConnected) {
                        refreshWifi();
                    }
                }
            }
        }
    };

    private IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        return filter;
    }

    private void refreshWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // RSSI is bucketed in steps of 10 dBm: for example, -65 shows icon_wifi_3. The bounds are
        // strict, so a reading exactly on -60, -70, -80 or -90, or one of 0 and above, falls to
        // icon_wifi_not.
        int rssi = connectionInfo.getRssi();
        if (rssi > -60 && rssi < 0) {
            wifiStatusIv.setImageResource(R.drawable.icon_wifi_4);
        } else if (rssi > -70 && rssi < -60) {
            wifiStatusIv.setImageResource(R.drawable.icon_wifi_3);
        } else if (rssi > -80 && rssi < -70) {
            wifiStatusIv.setImageResource(R.drawable.icon_wifi_2);
        } else if (rssi > -90 && rssi < -80) {
            wifiStatusIv.setImageResource(R.drawable.icon_wifi_1);
        } else {
            wifiStatusIv.setImageResource(R.drawable.icon_wifi_not);
        }
        LogUtils.d("wifi强度：", rssi);
    }

    /**
     * 实例化飞行记录实体类
     */
    private void initFlightBean() {
        // Called on take-off and on every non-zero distance packet. The first call fixes the
        // record's date, and later calls keep the same record.
        if (flightBean == null) {
            flightBean = new FlightBean();
            flightBean.setDate(System.currentTimeMillis());
        }
    }

    /**
     * 保存飞行记录
     */
    private void saveFlightBean() {
        if (flightBean != null) {
            if (flightDao == null) {
                flightDao = new FlightDao(this);
            }
            // After saving, the record is set to null, so the next take-off or distance packet
            // starts a new one with a new date.
            flightDao.save(flightBean);
            LogUtils.i("保存飞行记录 " + flightBean);
            flightBean = null;
        } else {
            LogUtils.e("保存飞行记录失败");
        }
    }

    /**
     * 保存设置内容
     */
    private void onSaveSetting() {
        // Without a popup there are no edited values, so the stored preferences stay as they are.
        if (mSpopuLayout == null) return;
        SPUtils.getInstance().put("flyDistance", mSpopuLayout.getFlyDistance());
        SPUtils.getInstance().put("flyHeight", mSpopuLayout.getFlyHeight());
        SPUtils.getInstance().put("returnHeight", mSpopuLayout.getReturnHeight());
    }

    /**
     * 发送设置内容
     */
    public void onSendSetting() {
        // The defaults 30, 15, 25 and true apply until onSaveSetting has stored accepted values. A
        // new SettingThread is started on each call.
        int flyHeight = SPUtils.getInstance().getInt("flyHeight", 30);
        int flyDistance = SPUtils.getInstance().getInt("flyDistance", 15);
        int returnHeight = SPUtils.getInstance().getInt("returnHeight", 25);
        boolean newfishMode = SPUtils.getInstance().getBoolean("newfishMode", true);

        SettingThread th = new SettingThread();
        th.setData(flyDistance, flyHeight, returnHeight, newfishMode, isChinese);
        th.start();
    }

    @Override
    public void onLocationChanged(Location location) {
        LogRecordUtils.addLog("当前经纬度，" + location.getLatitude() + "   当前经度，" + location.getLongitude());
        // Only stored here. FollowThread picks up the newest fix on its next 200 ms cycle.
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * 跟随线程
     */
    public class FollowThread extends Thread {
        /**
         * Both flags are volatile because the UI thread sets them while run() reads them in its
         * loop.
         */
        private volatile boolean isRun = true;
        private volatile boolean isFollow;

        @Override
        public void run() {
            super.run();
            while (isRun) {
                int lat = 0;
                int lon = 0;
                // Coordinates are sent only when the fix claims 10 m accuracy or better. Otherwise
                // latitude and longitude go out as 0, while accuracy and bearing are still sent if
                // a fix exists.
                if (mLocation != null && mLocation.getAccuracy() <= 10) {
                    lat = (int) (mLocation.getLatitude() * 1E7);
                    lon = (int) (mLocation.getLongitude() * 1E7);
                    LogUtils.d("lat  " + lat + "  lon" + lon);
                }
                // The packet is 19 bytes: four fixed header bytes, then latitude and longitude as
                // big-endian 1e-7 degree integers. For example, 22.5 becomes 225000000, sent as 0D
                // 69 3A 40. Two-byte accuracy and bearing follow, then the follow flag pair, then
                // a checksum.
                byte[] bytes = new byte[19];
                bytes[0] = 0x5a;
                bytes[1] = 0x55;
                bytes[2] = 0x0f;
                bytes[3] = 0x01;

                bytes[4] = (byte) ((lat & 0xFF000000) >> 24);
                bytes[5] = (byte) ((lat & 0x00FF0000) >> 16);
                bytes[6] = (byte) ((lat & 0x0000FF00) >> 8);
                bytes[7] = (byte) (lat & 0x000000FF);

                bytes[8] = (byte) ((lon & 0xFF000000) >> 24);
                bytes[9] = (byte) ((lon & 0x00FF0000) >> 16);
                bytes[10] = (byte) ((lon & 0x0000FF00) >> 8);
                bytes[11] = (byte) (lon & 0x000000FF);

                if (mLocation != null) {
                    // Accuracy and bearing are truncated to short and sent high byte first. For
                    // example, a bearing of 270.9 is sent as 270, that is 01 0E.
                    short accuracy = (short) mLocation.getAccuracy();
                    bytes[12] = (byte) ((accuracy & 0xFF00) >> 8);
                    bytes[13] = (byte) (accuracy & 0x00FF);

                    short bearing = (short) mLocation.getBearing();
                    bytes[14] = (byte) ((bearing & 0xFF00) >> 8);
                    bytes[15] = (byte) (bearing & 0x00FF);
                } else {
                    bytes[12] = 0;
                    bytes[13] = 0;
                    bytes[14] = 0;
                    bytes[15] = 0;
                }
                if (isFollow) {
                    bytes[16] = (byte) 0xff;
                    bytes[17] = (byte) 0xff;
                } else {
                    bytes[16] = 0x00;
                    bytes[17] = 0x00;
                }
                // The checksum is the XOR of bytes 2 through 17, which leaves the first two header
                // bytes out.
                bytes[18] = (byte) (
                        bytes[2] ^ bytes[3] ^ bytes[4] ^ bytes[5] ^ bytes[6] ^ bytes[7]
                                ^ bytes[8] ^ bytes[9] ^ bytes[10] ^ bytes[11] ^ bytes[12]
                                ^ bytes[13] ^ bytes[14] ^ bytes[15] ^ bytes[16] ^ bytes[17]
                );
                MyApplication.getInstance().writeUDPCmd(bytes);
                // Sets the 200 ms send rate. An interrupt from cancel() ends the sleep early, and
                // the loop then sees isRun false and exits.
                try {
                    Thread.sleep(200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

        public void setFollow(boolean follow) {
            isFollow = follow;
        }

        /**
         * Clearing isRun alone would still wait out the current sleep, so the interrupt wakes the
         * thread at once.
         */
        public void cancel() {
            isRun = false;
            interrupt();
        }
    }
}
