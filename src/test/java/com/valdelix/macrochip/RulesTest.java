/*
 * Checks rules that need no screen: protocol lookup by index, unsigned scaling of raw bytes,
 * battery level thresholds, and how MyApplication splits a TCP buffer into frames for its analysis
 * listener.
 */
package com.valdelix.macrochip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valdelix.macrochip.app.MyApplication;
import com.valdelix.macrochip.model.ProtocolEnum;
import com.valdelix.macrochip.util.ByteUtils;
import com.valdelix.macrochip.util.ElectricityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void protocolByIndex() {
        assertEquals(ProtocolEnum.VISON, ProtocolEnum.getProtocol(0));
        assertEquals(ProtocolEnum.LI_HUANG, ProtocolEnum.getProtocol(4));
        // One past the last index gives null rather than throwing.
        assertNull(ProtocolEnum.getProtocol(5));
    }

    @Test
    public void batteryLevelsAndUnsignedValues() {
        // 0xff is read as unsigned 255 and divided by ten. A signed read would give a negative
        // value.
        assertEquals(25.5f, ElectricityUtils.toFloat((byte) 0xff), 1e-6);
        // The two bytes 0xffff are read as unsigned 65535, then divided by ten.
        assertEquals(6553.5f, ByteUtils.byte2ToFloat(new byte[]{(byte) 0xff, (byte) 0xff}), 1e-3);
        // Pairs straddle each threshold: 3.9 gives 4 but 3.89 gives 3, and 3.5 gives 1 but 3.49
        // gives 0.
        float[] volts = {3.9f, 3.89f, 3.75f, 3.6f, 3.5f, 3.49f};
        int[] levels = {4, 3, 3, 2, 1, 0};
        for (int i = 0; i < volts.length; i++) {
            assertEquals(levels[i], ElectricityUtils.newPlane2(volts[i], 6));
        }
        assertEquals(2, ElectricityUtils.newPlane2(4.2f, 2));
        // Remote levels fall by one per 0.1 V, from 6 at 4.0 V down to 1 at 3.59 V.
        float[] remote = {4.0f, 3.9f, 3.8f, 3.7f, 3.6f, 3.59f};
        for (int i = 0; i < remote.length; i++) {
            assertEquals(6 - i, ElectricityUtils.control(remote[i]));
        }
    }

    @Test
    public void tcpBufferIsSplitIntoFramesAndShortOnesSkipped() {
        List<Integer> actions = new ArrayList<>();
        MyApplication app = MyApplication.getInstance();
        app.setAnalysisListener((action, data) -> actions.add(action));
        // A stray 0x01 before the bytes of frame(0x04, 0x02) makes the whole buffer yield no
        // action.
        app.onTcpReceiveData(new byte[]{0x01, 0x5a, 0x5f, 0x02, 0x04, 0x02, 0x04});
        assertEquals(0, actions.size());
        // The complete frame yields action 5004. The tail adds nothing, because its length byte 5
        // promises more bytes than follow.
        app.onTcpReceiveData(FakeDrone.join(FakeDrone.frame(0x04, 0x02), new byte[]{0x5a, 0x5f, 0x05, 0x01, 0x02}));
        assertEquals(1, actions.size());
        assertEquals(5004, (int) actions.get(0));
    }
}
