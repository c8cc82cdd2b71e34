package com.renlalio.baselibrary.bean

/** WeChat OAuth token answer; both fields stay null when WeChat returns an errcode. Filled by Gson. */
class WechatTokenBean {
    var access_token: String? = null
        private set
    var openid: String? = null
        private set
}
