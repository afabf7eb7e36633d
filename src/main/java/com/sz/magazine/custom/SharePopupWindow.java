package com.sz.magazine.custom;

import android.widget.PopupWindow;

/**
 * Share menu popup (WeChat / Tencent Weibo buttons); the screens only dismiss it.
 */
public class SharePopupWindow extends PopupWindow {
}
