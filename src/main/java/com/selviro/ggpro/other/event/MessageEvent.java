package com.selviro.ggpro.other.event;

/**
 * EventBus message: an event code (see EventUtils) and an optional payload.
 */
public class MessageEvent {

    public final int type;
    public final Object data;

    public MessageEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
