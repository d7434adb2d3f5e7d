// Stands in for the JieLi RCSP SDK's command bean: one command or reply on the RCSP link.
package com.jieli.bluetooth.bean.base;

public class CommandBase {
    // A notification that wants no reply, a reply, and a request that wants a reply.
    public static final int TYPE_NO_RESPONSE = 0;
    public static final int TYPE_RESPONSE = 1;
    public static final int TYPE_REQUEST = 2;

    private final int id;
    private final int type;
    private int status;

    public CommandBase(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", type=" + type + ", status=" + status + "}";
    }
}
