package com.valdelix.macrochip.util;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.app.MyApplication;
import com.valdelix.macrochip.model.ProtocolEnum;

import java.util.Arrays;

/**
 * 协议解析: 5a 5f, length LEN, LEN bytes (command and payload), then the XOR of every byte from
 * the length byte to the one before it.
 */
public class SjrcParse {

    public static void parse(AnalysisListener listener, byte[] frame) {
        int length = frame[2] & 0xff;
        byte check = 0;
        for (int i = 2; i < length + 3; i++) {
            check ^= frame[i];
        }
        if (check != frame[length + 3]) {
            LogUtils.e("校验失败 " + ObjectUtils.bytesToHexString(frame));
            return;
        }
        int command = frame[3] & 0xff;
        byte[] payload = Arrays.copyOfRange(frame, 4, length + 3);
        if (command == 0x10) {
            //协议检测应答
            MyApplication.protocol = ProtocolEnum.getProtocol(payload[0]);
        } else if (listener != null) {
            listener.data(5000 + command, payload);
        }
    }
}
