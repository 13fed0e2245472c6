/*
 * Adds no behavior; everything is inherited from WXCallbackActivity.
 */
package com.zalrelia.yunma.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
