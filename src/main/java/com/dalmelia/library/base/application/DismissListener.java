package com.dalmelia.library.base.application;

/**
 * Told when a panel or page the listener owns has been dismissed.
 */
public interface DismissListener {
    void onDismiss();
}
