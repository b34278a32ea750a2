/*
 * Lists the supported protocols, each tied to an integer index; getProtocol maps an index back to
 * its constant and returns null when none matches.
 */
package com.valdelix.macrochip.model;

public enum ProtocolEnum {
    VISON(0),
    LAN_GUANG(1),
    FEI_SHA(2),
    BI_TE(3),
    LI_HUANG(4);


    ProtocolEnum(int index) {
        this.index = index;
    }

    private int index;


    public int getIndex() {

        return index;

    }

    public static ProtocolEnum getProtocol(int index){
        for (ProtocolEnum e :
                ProtocolEnum.values()) {
            if (e.getIndex() == index)
            return e;

        }
        return null;
    }
}
