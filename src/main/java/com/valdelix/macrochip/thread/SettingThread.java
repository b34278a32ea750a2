/*
 * Sends a 12-byte TCP settings packet twice, 1.5 s apart, built from the values stored by setData.
 * setData should run before start: the fields are not volatile, so writes made before start are
 * visible to run, but later writes may not be.
 */
package com.valdelix.macrochip.thread;

import com.valdelix.macrochip.app.MyApplication;
import com.valdelix.macrochip.util.ByteUtils;

/**
 * 飞机参数设置线程
 */
public class SettingThread extends Thread {

    //发送次数
    private int count = 0;
    private int TIMES = 2;

    @Override
    public void run() {
        super.run();
        // Post-increment against TIMES=2 sends at count 0 and count 1, so two packets in total.
        while (count++ < TIMES){
            byte[] data = new byte[12];
            data[0] = 0x5a;
            data[1] = 0x55;
            data[2] = 0x08;
            data[3] = 0x06;
            // The byte cast keeps only the low 8 bits, e.g. a height of 300 sends 44.
            data[4] = (byte) flyHeight;             //飞行高度
            // Byte 5 is capped at 250. Bytes 9-10 carry flyDistance*2 as a short, e.g. 300 gives
            // 600.
            if (flyDistance > 250) {
                data[5] = (byte) 250;            //超过250时按250发送
            } else
                data[5] = (byte) flyDistance; //飞行距离
            data[6] = (byte) returnHeight;             //返航高度

            if (newfishMode) {
                data[7] = 0x2f;
            } else {
                data[7] = 0x20;
            }

            data[8] = 0x00;
            byte[] distance = ByteUtils.shortToByte((short)(flyDistance*2));
            data[9] = distance[0];
            data[10] = distance[1];
            // The last byte is the XOR of bytes 2 through 10, so it is computed only after every
            // other byte is set.
            data[11] = (byte) (data[2]^data[3]^data[4]^data[5]^
                    data[6]^data[7]^data[8]^data[9]^data[10]);
            MyApplication.getInstance().writeTCPCmd(data);
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    private int flyDistance, flyHeight, returnHeight;
    private boolean newfishMode, isChinese;

    public void setData(int flyDistance, int flyHeight, int returnHeight, boolean newfishMode, boolean isChinese) {
        this.flyDistance = flyDistance;
        this.flyHeight = flyHeight;
        this.returnHeight = returnHeight;
        this.newfishMode = newfishMode;
        this.isChinese = isChinese;
    }
}
