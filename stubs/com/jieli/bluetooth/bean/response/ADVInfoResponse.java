// Stands in for the JieLi RCSP SDK's device settings info: batteries (as in the notification), work mode and keys.
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;

import java.util.List;

public class ADVInfoResponse extends NotifyAdvInfoParam {
    private final int workModel;
    private final List<KeySettings> keySettingsList;

    public ADVInfoResponse(int left, boolean leftCharging, int right, boolean rightCharging, int bin,
                           boolean binCharging, int workModel, List<KeySettings> keySettingsList) {
        super(left, leftCharging, right, rightCharging, bin, binCharging);
        this.workModel = workModel;
        this.keySettingsList = keySettingsList;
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
        return super.toString() + "{workModel=" + workModel + ", keys=" + keySettingsList + "}";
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
