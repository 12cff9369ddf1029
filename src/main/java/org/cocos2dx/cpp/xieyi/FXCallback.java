/*
 * Single-method hook through which a dialog reports a yes-or-no choice.
 */
package org.cocos2dx.cpp.xieyi;

/**
 * FXAlertDialog's answer: true for btn_ok, false for btn_cancel.
 */
public interface FXCallback {
    void onResult(boolean result);
}
