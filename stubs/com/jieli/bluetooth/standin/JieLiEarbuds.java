// Stands in for one pair of JieLi earbuds (the hardware behind the RCSP SDK): it holds their
// state, answers RCSPController's requests, applies writes and notifies. Tests and runs create
// one per classic address, set its public fields and call the notify methods.
package com.jieli.bluetooth.standin;

import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.command.tws.NotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.parameter.CustomParam;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.impl.rcsp.RCSPController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JieLiEarbuds {

    private static final Map<String, JieLiEarbuds> all = new HashMap<>();

    // New earbuds at a classic address (upper case, as Android gives it), replacing any there.
    public static JieLiEarbuds create(String address) {
        JieLiEarbuds earbuds = new JieLiEarbuds(address);
        all.put(address, earbuds);
        return earbuds;
    }

    public static JieLiEarbuds get(String address) {
        return all.get(address);
    }

    public static void clear() {
        all.clear();
    }

    public final String address;
    public String name = "JL Earbuds";
    public String bleAddress;
    public String versionName = "V_0.1.0.0";
    public boolean supportDoubleBackup;
    public int singleBackupOtaWay = 1;
    public int leftBattery = 100, rightBattery = 100, caseBattery = 100;
    public boolean leftCharging, rightCharging, caseCharging;
    // 1 normal, 2 game
    public int workMode = 1;
    public final List<ADVInfoResponse.KeySettings> keySettings = new ArrayList<>();
    public int eqMode;
    public byte[] eqGains = new byte[10];
    // State of custom command k: 4 voice wake, 5 case wake, 6 in-ear.
    public final byte[] states = new byte[7];
    public int voiceMode;
    public int[] voiceModes = {0, 1, 2};
    public boolean advertising = true;
    // The last complete firmware image taken by OTA.
    public byte[] firmware;
    // The app's last reply to a command these earbuds sent.
    public CommandBase lastResponse;

    private final ByteArrayOutputStream mOtaBuffer = new ByteArrayOutputStream();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private JieLiEarbuds(String address) {
        this.address = address;
        // keyNum 1 left, 2 right; actions 1-4 play/pause, previous|next, assistant, ANC mode.
        int[][] functions = {{5, 3, 2, 12}, {5, 4, 2, 12}};
        for (int key = 1; key <= 2; key++) {
            for (int action = 1; action <= 4; action++) {
                keySettings.add(key(key, action, functions[key - 1][action - 1]));
            }
        }
    }

    ////////  answers

    public DeviceInfo deviceInfo() {
        return new DeviceInfo(versionName, supportDoubleBackup, singleBackupOtaWay, address, bleAddress);
    }

    public ADVInfoResponse settingsInfo() {
        List<ADVInfoResponse.KeySettings> keys = new ArrayList<>();
        for (ADVInfoResponse.KeySettings k : keySettings) keys.add(key(k.getKeyNum(), k.getAction(), k.getFunction()));
        return new ADVInfoResponse(leftBattery, leftCharging, rightBattery, rightCharging, caseBattery, caseCharging, workMode, keys);
    }

    public EqInfo eqInfo() {
        return new EqInfo(eqMode, eqGains.clone());
    }

    ////////  writes (return the status: 0 success)

    // Type 5 is the work mode.
    public int modifySettings(int type, byte[] params) {
        if (type == 5 && params != null && params.length > 0 && (params[0] == 1 || params[0] == 2)) {
            workMode = params[0];
            return 0;
        }
        return 1;
    }

    public void configEq(EqInfo info) {
        eqMode = info.getMode();
        eqGains = info.getValue().clone();
    }

    public int configKeys(List<ADVInfoResponse.KeySettings> list) {
        keySettings.clear();
        for (ADVInfoResponse.KeySettings k : list) keySettings.add(key(k.getKeyNum(), k.getAction(), k.getFunction()));
        return 0;
    }

    // Payload {cmd, type, data...}: 0 asks for the states, sent after the reply as {0, s0..s6};
    // 4, 5, 6 set that state to data[0].
    public int onCustomCommand(byte[] data) {
        if (data == null || data.length < 2 || data[0] < 0 || data[0] >= states.length) return 1;
        if (data[0] == 0) {
            mHandler.post(this::notifyStates);
            return 0;
        }
        if (data[0] >= 4 && data.length > 2) {
            states[data[0]] = data[2];
            return 0;
        }
        return 1;
    }

    // Blocks must come in order from offset 0; the image is kept once total bytes are in.
    public int otaWrite(int offset, byte[] block, int total) {
        if (offset == 0) mOtaBuffer.reset();
        if (offset != mOtaBuffer.size()) return 1;
        mOtaBuffer.write(block, 0, block.length);
        if (mOtaBuffer.size() == total) firmware = mOtaBuffer.toByteArray();
        return 0;
    }

    ////////  notifications (reach the app only while these earbuds are connected)

    public void notifyBattery() {
        NotifyAdvInfoParam param = new NotifyAdvInfoParam(leftBattery, leftCharging, rightBattery, rightCharging, caseBattery, caseCharging);
        RCSPController.getInstance().onEarbudsCommand(this, new NotifyAdvInfoCmd(param));
    }

    public void notifySettings() {
        RCSPController.getInstance().onEarbudsSettings(this, settingsInfo());
    }

    public void notifyEq() {
        RCSPController.getInstance().onEarbudsEq(this, eqInfo());
    }

    public void notifyVoiceMode() {
        RCSPController.getInstance().onEarbudsVoiceMode(this, new VoiceMode(voiceMode));
    }

    public void notifyCustom(byte... payload) {
        RCSPController.getInstance().onEarbudsCommand(this, new CustomCmd(CommandBase.TYPE_NO_RESPONSE, new CustomParam(payload)));
    }

    public void notifyStates() {
        byte[] payload = new byte[states.length + 1];
        System.arraycopy(states, 0, payload, 1, states.length);
        notifyCustom(payload);
    }

    // Game mode changed: {1, workMode}.
    public void notifyWorkMode() {
        notifyCustom((byte) 1, (byte) workMode);
    }

    // The earbuds go out of range: the link drops.
    public void drop() {
        RCSPController.getInstance().onEarbudsDropped(this);
    }

    private static ADVInfoResponse.KeySettings key(int keyNum, int action, int function) {
        ADVInfoResponse.KeySettings k = new ADVInfoResponse.KeySettings();
        k.setKeyNum(keyNum);
        k.setAction(action);
        k.setFunction(function);
        return k;
    }
}
