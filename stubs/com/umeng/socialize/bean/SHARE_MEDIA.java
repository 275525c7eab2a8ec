// Stand-in for the social share SDK (a sign-in and share service that cannot be had here): the
// platforms that the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
