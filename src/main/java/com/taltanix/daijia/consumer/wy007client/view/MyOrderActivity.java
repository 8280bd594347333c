package com.taltanix.daijia.consumer.wy007client.view;

public class MyOrderActivity extends BaseActivity {

	/** Reloads the order list: the screen is built again. */
	public void onRefresh() {
		recreate();
	}
}
