/*
 * Empty subclass that reuses DownloadManagerActivity's behaviour in full under this class name.
 */
package com.elrelor.lib.base.ui;

import com.torlabex.fb.download.ui.DownloadManagerActivity;

public class MDownloadManagerActivity extends DownloadManagerActivity {
}
