/*
 * Names every push channel the library knows, each with a distinct bit and a notify flag.
 */
package com.fenvolin.lib.push;

public class PushConstants {

    /**
     * Push channels. The name is what is stored and compared (ITokenInfo.CHANNEL_*), the type a
     * one-bit code: a payload's "ch" value is a mask of these codes.
     */
    public enum PushType {
        /**
         * Codes run 1, 2, 4 and so on up to 32, so a ch of 5 (1 | 4) selects GETUI and XIAOMI. A
         * new channel needs the next unused bit, and renaming a constant changes its stored token
         * and tag keys, which orphans the values saved under the old name.
         */
        GETUI(1, false),
        GETUI_PLUS(1 << 1, true),
        XIAOMI(1 << 2, true),
        XINGE(1 << 3, false),
        HW(1 << 4, true),
        MZ(1 << 5, true);

        private final int mPushType;
        private final boolean mIsNotifyChannel;

        PushType(int pushType, boolean isNotifyChannel) {
            mPushType = pushType;
            mIsNotifyChannel = isNotifyChannel;
        }

        public String getPushName() {
            return name();
        }

        public int getPushType() {
            return mPushType;
        }

        /**
         * True for channels whose notifications the system shows itself, false for channels that
         * deliver transparent messages to the app.
         */
        public boolean isNotifyChannel() {
            return mIsNotifyChannel;
        }
    }
}
