// Stands in for the Bluetrum ABMate SDK's DevicePower (not served).
package com.bluetrum.devicemanager.models;

/**
 * Battery of the left and right earbud and of the case.
 */
public class DevicePower {

    public static class Power {

        private final int mPowerLevel;
        private final boolean mCharging;

        public Power(int powerLevel, boolean charging) {
            mPowerLevel = powerLevel;
            mCharging = charging;
        }

        public int getPowerLevel() {
            return mPowerLevel;
        }

        public boolean isCharging() {
            return mCharging;
        }

        @Override
        public String toString() {
            return mPowerLevel + (mCharging ? "% charging" : "%");
        }
    }

    private final Power mLeft;
    private final Power mRight;
    private final Power mCase;

    public DevicePower(Power left, Power right, Power casePower) {
        mLeft = left;
        mRight = right;
        mCase = casePower;
    }

    public Power getLeftSidePower() {
        return mLeft;
    }

    public Power getRightSidePower() {
        return mRight;
    }

    public Power getCasePower() {
        return mCase;
    }

    @Override
    public String toString() {
        return "DevicePower{left=" + mLeft + ", right=" + mRight + ", case=" + mCase + "}";
    }
}
