/*
 * Holds an order's type number, which can be set but not read here.
 */
package com.taltanix.daijia.consumer.wy007client.data;

public class ShenBuOrder {

	private int type;

	public void setType(int type) {
		this.type = type;
	}
}
