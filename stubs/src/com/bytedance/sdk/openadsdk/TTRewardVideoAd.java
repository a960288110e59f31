/*
 * Holds only its slot and has no way to be shown.
 */
package com.bytedance.sdk.openadsdk;

/** Stand-in for a loaded Pangle reward video: the slot it was loaded for. */
public class TTRewardVideoAd {
    private final AdSlot slot;

    public TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    @Override
    public String toString() {
        return "TTRewardVideoAd " + slot.getCodeId();
    }
}
