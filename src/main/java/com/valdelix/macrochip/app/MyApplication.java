package com.valdelix.macrochip.app;

import com.fh.lib.PlayInfo;
import com.photoalbum.entity.Setting;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.model.ProtocolEnum;
import com.valdelix.macrochip.util.SjrcParse;

import java.util.Locale;

public class MyApplication extends BaseApplication {

    public static MyApplication instance;
    private SendCheckThread sendCheckThread;

    public static MyApplication getInstance() {
        return instance;
    }

    public static ProtocolEnum protocol;

    @Override
    public void onCreate() {
        // These run before super.onCreate(), so anything the base class does in its onCreate
        // already sees them set.
        AppUtils.init(this);
        ConfigureInfo.CAUGHT_EXCEPTION = true;//异常捕获
        super.onCreate();
        // Assigned only after super.onCreate() returns; getInstance() gives null before that
        // point.
        instance = this;
        String mes = String.format("APP:%s APP version:%s", getString(R.string.app_name), "1.8.9");
        LogRecordUtils.addLog(mes);
        initAlbum();
    }

    @Override
    public void onUdpReceiveData(byte[] data) {
        super.onUdpReceiveData(data);
        // The check thread starts once, on the first UDP packet that arrives after
        // PlayInfo.deviceId is non-empty; later packets skip this block.
        if (PlayInfo.deviceId != null && !PlayInfo.deviceId.isEmpty()){
            if (sendCheckThread == null){
                sendCheckThread = new SendCheckThread();
                sendCheckThread.start();
            }
        }
    }

    @Override
    public void onTcpReceiveData(byte[] data) {
        super.onTcpReceiveData(data);
        String s = ObjectUtils.bytesToHexString(data);

        LogUtils.d("协议", s);
        // Buffers that do not begin with the "5a5f" marker are only logged and never parsed; one
        // buffer may hold several frames.
        if (s.startsWith("5a5f")){
            // An exception in any frame stops the remaining frames of this buffer from being
            // parsed.
            try {
                // Each frame is cut by its own length byte, so marker digits inside a payload do not
                // split it; the next frame is looked for from the end of this one.
                for (int i = 0, len; i >= 0 && i + 6 <= s.length(); i = s.indexOf("5a5f", i + len)) {
                    // 帧长 = 长度字节 * 2 (十六进制字符) + 头部与校验
                    len = Integer.parseInt(s.substring(i + 4, i + 6),16)*2+8;
                    // Example: length byte 08 gives 8*2+8 = 24 hex characters, a 12-byte frame;
                    // a frame that runs past the end of the buffer is logged and skipped.
                    if (s.length() - i >= len){
                        data = ObjectUtils.hexStringToByte(s.substring(i, i + len));
                        SjrcParse.parse(analysisListener, data);
                    }else {
                        LogUtils.i("数据不正常 不解析 "+s.substring(i)+"\n 完整："+s);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    private void initAlbum() {
        Setting.init(Locale.getDefault(), null, null, false, false);
    }

    /**
     * Sends the check command at least once, then every 2 s until protocol is set, and stops after
     * the first send that finds it set.
     */
    private class SendCheckThread extends Thread {

        private boolean isRun = true;

        @Override
        public void run() {
            super.run();
            while (isRun){
                byte[] cmd = new byte[]{
                        (byte) 0xff,
                        (byte) 0xfd,
                        0x10,
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                };
                // Last byte is the XOR of bytes 2..17; with this payload it is 0x10.
                cmd[18] = (byte) (cmd[2]^cmd[3]^cmd[4]^cmd[5]^cmd[6]^cmd[7]^cmd[8]^cmd[9]^cmd[10]^cmd[11]^cmd[12]^cmd[13]^cmd[14]^cmd[15]^cmd[16]^cmd[17]);
                getInstance().writeUDPCmd(cmd);

                if (protocol == null){
                    try {
                        // An interrupt only prints and the loop goes on.
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    isRun = false;
                }
            }
        }
    }
}
