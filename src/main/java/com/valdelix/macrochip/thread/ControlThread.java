/*
 * Repeatedly builds a 12-byte UDP packet and sends it about every 20 ms until cancel is called.
 * Byte 4 packs four command flags, which setter calls on other threads change through volatile
 * fields. Bytes 5 to 10 are the same constants on every pass, and the last byte is the XOR of
 * bytes 2 through 10.
 */
package com.valdelix.macrochip.thread;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.app.MyApplication;

/**
 *遥控线程
 */
public class ControlThread extends Thread {


    private volatile int mToflyValue = 0;
    private volatile int mToLandValue = 0;
    private volatile int oneKeyBack = 0;
    private volatile int mStopValue = 0;

    public void setmStopValue(int mStopValue) {
        this.mStopValue = mStopValue;
    }

    public void setmToflyValue(int mToflyValue) {
        this.mToflyValue = mToflyValue;
    }

    public void setmToLandValue(int mToLandValue) {
        this.mToLandValue = mToLandValue;
    }

    public void setOneKeyBack(int oneKeyBack){
        this.oneKeyBack = oneKeyBack;
    }

    private volatile boolean isRun = true;

    @Override
    public void run() {
        super.run();
        // isRun is volatile, so the false written by cancel on another thread ends the loop after
        // the current pass.
        while (isRun) {
            byte[] sendFlyData = new byte[12];
            sendFlyData[0] = 0x5a;
            sendFlyData[1] = 0x55;
            sendFlyData[2] = 0x08;
            sendFlyData[3] = 0x02;
            // 第0位 起飞, 第1位 降落, 第2位 一键返航, 第7位 急停
            sendFlyData[4] = 0x00;
            // Flags are shifted but not masked, so a value of 1 sets only its own bit; e.g.
            // mToflyValue=1 and mStopValue=1 give 0x81.
            sendFlyData[4] = (byte) (sendFlyData[4] | mToflyValue);
            sendFlyData[4] = (byte) (sendFlyData[4] | (mToLandValue << 1));
            sendFlyData[4] = (byte) (sendFlyData[4] | (oneKeyBack << 2));

            sendFlyData[4] = (byte) (sendFlyData[4] | (mStopValue << 7));

            sendFlyData[5] = 127;
            sendFlyData[6] = 127;
            sendFlyData[7] = (byte) 0x80;
            sendFlyData[8] = (byte) 0x80;
            sendFlyData[9] = 0x20;
            sendFlyData[10] = 0x20;
            sendFlyData[11] = (byte) (sendFlyData[2]^sendFlyData[3]^sendFlyData[4]^
                    sendFlyData[5]^sendFlyData[6]^sendFlyData[7]^sendFlyData[8]^sendFlyData[9]^sendFlyData[10]);
            LogUtils.d("发送 飞控 数据------", mToflyValue, mToLandValue, oneKeyBack, mStopValue);
            MyApplication.getInstance().writeUDPCmd(sendFlyData);
            try {
                Thread.sleep(20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void cancel() {

        this.isRun = false;
        // interrupt wakes a pending sleep; the exception is caught and printed, and the loop then
        // sees isRun false and exits.
        interrupt();

    }
    public boolean getRun() {
        return isRun;
    }
}
