/*
 * Once-a-minute pass over the locally stored H5 pay orders. Orders with 14 or more attempts are
 * deleted, and the rest are resubmitted through LoginHelper.submitPayOrder, whose callbacks either
 * delete an order or raise its attempt count.
 */
package com.lanrenia.sdk.helper;

import com.lanrenia.sdk.db.OrderDao;
import com.lanrenia.sdk.net.bean.PayH5OrderBean;

import java.util.List;
import java.util.TimerTask;

class OrderRetryTask extends TimerTask{
	final OrderRetryRunner runner;
	OrderRetryTask(OrderRetryRunner runner){
		this.runner = runner;
	}

	@Override
	public void run() {
		List<PayH5OrderBean> list = OrderDao.getInstance(runner.context).queryAllOrders();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Uses the same cutoff of 14 as submitPayOrder's error path.
				if (list.get(i).getTimes() >= 14) {
					OrderDao.getInstance(runner.context).deleteOrder(list.get(i));
				} else {
					runner.loginHelper.submitPayOrder(runner.context, list.get(i));
				}
			}
		}
	}
}
