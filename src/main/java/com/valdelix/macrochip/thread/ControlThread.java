/*
 * Streams a 12-byte flight-control frame over UDP every 20 ms until cancel is called. Other
 * threads change the four command values through the setters; the fields are volatile so each loop
 * picks up the latest values when it builds the next frame.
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
        while (isRun) {
            byte[] sendFlyDate = new byte[12];
            sendFlyDate[0] = 0x5a;
            sendFlyDate[1] = 0x55;
            sendFlyDate[2] = 0x08;
            sendFlyDate[3] = 0x02;
            // 第0位 起飞, 第1位 降落, 第2位 一键返航, 第7位 急停
            sendFlyDate[4] = 0x00;
            // Each value is ORed into its own bit, so values are expected to be 0 or 1; a 2 in
            // mToLandValue, shifted left by one, would set bit 2 as well. Example: tofly 1 and
            // stop 1 give 0x81.
            sendFlyDate[4] = (byte) (sendFlyDate[4] | mToflyValue);
            sendFlyDate[4] = (byte) (sendFlyDate[4] | (mToLandValue << 1));
            sendFlyDate[4] = (byte) (sendFlyDate[4] | (oneKeyBack << 2));

            sendFlyDate[4] = (byte) (sendFlyDate[4] | (mStopValue << 7));

            sendFlyDate[5] = 127;
            sendFlyDate[6] = 127;
            sendFlyDate[7] = (byte) 0x80;
            sendFlyDate[8] = (byte) 0x80;
            sendFlyDate[9] = (byte) 0x20;
            sendFlyDate[10] = (byte) 0x20;
            // Checksum is the XOR of bytes 2 through 10; the two header bytes are left out.
            sendFlyDate[11] = (byte) (sendFlyDate[2]^sendFlyDate[3]^sendFlyDate[4]^
                    sendFlyDate[5]^sendFlyDate[6]^sendFlyDate[7]^sendFlyDate[8]^sendFlyDate[9]^sendFlyDate[10]);
            LogUtils.d("发送 飞控 数据------", mToflyValue, mToLandValue, oneKeyBack, mStopValue);
            byte[] new_value = sendFlyDate;
            MyApplication.getInstance().writeUDPCmd(new_value);
            try {
                Thread.sleep(20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void cancel() {

        // Clearing the flag and interrupting ends a pending sleep early, so the loop stops at its
        // next check instead of waiting out the sleep.
        this.isRun = false;
        interrupt();

    }
    public boolean getRun() {
        return isRun;
    }
}
