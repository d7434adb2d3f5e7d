// Stands in for the JieLi RCSP SDK's device settings info: batteries, work mode and keys.
package com.jieli.bluetooth.bean.response;

import java.util.List;

public class ADVInfoResponse {
    private final int left, right, bin;
    private final boolean leftCharging, rightCharging, binCharging;
    private final int workModel;
    private final List<KeySettings> keySettingsList;

    public ADVInfoResponse(int left, boolean leftCharging, int right, boolean rightCharging, int bin,
                           boolean binCharging, int workModel, List<KeySettings> keySettingsList) {
        this.left = left;
        this.leftCharging = leftCharging;
        this.right = right;
        this.rightCharging = rightCharging;
        this.bin = bin;
        this.binCharging = binCharging;
        this.workModel = workModel;
        this.keySettingsList = keySettingsList;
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

    // 1 normal, 2 game.
    public int getWorkModel() {
        return workModel;
    }

    public List<KeySettings> getKeySettingsList() {
        return keySettingsList;
    }

    @Override
    public String toString() {
        return "ADVInfoResponse{left=" + left + (leftCharging ? "+" : "") + ", right=" + right
                + (rightCharging ? "+" : "") + ", case=" + bin + (binCharging ? "+" : "")
                + ", workModel=" + workModel + ", keys=" + keySettingsList + "}";
    }

    /**
     * One key setting: keyNum 1 left / 2 right, action 1 single, 2 double, 3 triple, 4 long press.
     */
    public static class KeySettings {
        private int action;
        private int keyNum;
        private int function;

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public int getKeyNum() {
            return keyNum;
        }

        public void setKeyNum(int keyNum) {
            this.keyNum = keyNum;
        }

        public int getFunction() {
            return function;
        }

        public void setFunction(int function) {
            this.function = function;
        }

        @Override
        public String toString() {
            return "{key=" + keyNum + ", action=" + action + ", function=" + function + "}";
        }
    }
}
