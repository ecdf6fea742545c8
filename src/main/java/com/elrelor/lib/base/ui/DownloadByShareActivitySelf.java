/*
 * Concrete subclass that adds nothing, so BaseDownloadByShareActivity's behaviour gets a second
 * activity class.
 */
package com.elrelor.lib.base.ui;

import share.BaseDownloadByShareActivity;

public class DownloadByShareActivitySelf extends BaseDownloadByShareActivity {
}
