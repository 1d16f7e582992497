/*
 * Refreshes the personal-center coin balance whenever a coin-change broadcast arrives. The
 * fragment is handed in at construction; if it is null, broadcasts are ignored.
 */
package com.lanrenia.sdk.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrenia.sdk.ui.PersonalCenterFragment;

public class CoinChangeReceiver extends BroadcastReceiver {

	private PersonalCenterFragment balanceView;

	public CoinChangeReceiver(PersonalCenterFragment view) {
		balanceView = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.lanrenia.action.COIN_CHANGE".equals(intent.getAction())) {
			if (balanceView != null) {
				balanceView.loadCoinBalance();
			}
		}
	}
}
