package com.selviro.ggpro.other.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts MessageEvents on the default EventBus. Codes: 1001 battery/device info, 1002 noise mode,
 * 1003 EQ report, 1004 disconnected, 1005 connected, 1006 game mode, 1007 custom-command payload.
 */
public final class EventUtils {

    public static void post(int type) {
        post(type, null);
    }

    public static void post(int type, Object data) {
        EventBus.getDefault().post(new MessageEvent(type, data));
    }
}
