package com.selviro.ggpro.other;

import android.content.Context;

import com.selviro.ggpro.other.bean.EqInfo;

import java.util.ArrayList;
import java.util.List;

public class AppConstant {

    /** The six EQ presets, ten gains each. A preset's position is the EQ mode the earbuds use. */
    public static class PresetEQ {
        private static final float[][] GAINS = {
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {-1, 0, 2, 4, 5, 4, 2, 0, -1, -1},
                {5, 4, 2, 0, -1, -1, 1, 3, 4, 5},
                {3, 2, 1, 2, -1, -1, 0, 1, 2, 3},
                {4, 3, 2, 1, 0, 0, 0, 1, 2, 3},
                {6, 5, 4, 2, 0, 0, 0, 0, 0, 0},
        };

        /** The same presets for every argument, named "preset_eq_0".."preset_eq_5". */
        public static List<EqInfo> getList(int type) {
            List<EqInfo> list = new ArrayList<>();
            for (int i = 0; i < GAINS.length; i++) {
                list.add(MyUtils.generatePresetEqBean("preset_eq_" + i, gains(i)));
            }
            return list;
        }

        /** A new list of the flat preset's gains, where a new custom slot starts. */
        public static List<Float> get() {
            return gains(0);
        }

        private static List<Float> gains(int preset) {
            List<Float> list = new ArrayList<>();
            for (float gain : GAINS[preset]) {
                list.add(gain);
            }
            return list;
        }
    }

    public static class Config {
        /** Each earbud needs at least this battery level (%) for a firmware update. */
        public static final int OTA_MIN_BATTERY_LIMIT = 30;

        /** A placeholder for the maker's privacy page; %s is MyUtils.getLang(). */
        private static final String PRIVACY_URL = "https://example.com/ggpro/privacy_%s.html";

        /** The firmware file under assets/ota. */
        public static String getOtaFileName() {
            return "update.ufw";
        }

        /** The privacy page's URL in the app's language. */
        public static String startPrivacy(Context context) {
            return String.format(PRIVACY_URL, MyUtils.getLang());
        }
    }

    public static class BleProtocol {
        /** The custom-command frame {cmd, type, data...} sent with JL_sendCommand. */
        public static byte[] getCmd(byte cmd, byte type, Byte... data) {
            byte[] frame = new byte[2 + data.length];
            frame[0] = cmd;
            frame[1] = type;
            for (int i = 0; i < data.length; i++) {
                frame[2 + i] = data[i];
            }
            return frame;
        }
    }
}
