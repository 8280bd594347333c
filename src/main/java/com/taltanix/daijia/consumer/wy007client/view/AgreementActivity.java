/*
 * Adds nothing to BaseActivity; notice pushes open it before agreement is recorded.
 */
package com.taltanix.daijia.consumer.wy007client.view;

public class AgreementActivity extends BaseActivity {
}
