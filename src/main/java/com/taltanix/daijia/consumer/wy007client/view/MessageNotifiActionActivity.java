/*
 * Adds nothing to BaseActivity; notice and activity pushes open it once the user is logged in.
 */
package com.taltanix.daijia.consumer.wy007client.view;

public class MessageNotifiActionActivity extends BaseActivity {
}
