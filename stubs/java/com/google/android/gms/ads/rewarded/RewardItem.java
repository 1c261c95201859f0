/*
 * Stand-in for the ads SDK's RewardItem: the app reads nothing from the reward it is given.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
