/*
 * Reuses the Umeng WeChat callback activity unchanged and adds no behavior.
 */
package com.syletix.health.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
