// Stands in for the JieLi RCSP SDK's battery notification payload.
package com.jieli.bluetooth.bean.parameter;

public class NotifyAdvInfoParam {
    private final int left, right, bin;
    private final boolean leftCharging, rightCharging, binCharging;

    public NotifyAdvInfoParam(int left, boolean leftCharging, int right, boolean rightCharging, int bin, boolean binCharging) {
        this.left = left;
        this.leftCharging = leftCharging;
        this.right = right;
        this.rightCharging = rightCharging;
        this.bin = bin;
        this.binCharging = binCharging;
    }

    public int getLeftDeviceQuantity() {
        return left;
    }

    public boolean isLeftCharging() {
        return leftCharging;
    }

    public int getRightDeviceQuantity() {
        return right;
    }

    public boolean isRightCharging() {
        return rightCharging;
    }

    public int getChargingBinQuantity() {
        return bin;
    }

    // The charging case's charging flag.
    public boolean isDeviceCharging() {
        return binCharging;
    }

    @Override
    public String toString() {
        return "NotifyAdvInfoParam{left=" + left + (leftCharging ? "+" : "") + ", right=" + right
                + (rightCharging ? "+" : "") + ", case=" + bin + (binCharging ? "+" : "") + "}";
    }
}
