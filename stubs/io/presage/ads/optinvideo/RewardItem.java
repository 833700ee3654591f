package io.presage.ads.optinvideo;

/**
 * Stand-in for the Ogury (Presage) SDK's reward of a watched opt-in video.
 */
public final class RewardItem {
}
