package com.renlalio.baselibrary.bean

/** Answer of the account server: ret 200 means success, otherwise msg says why. Filled by Gson. */
class RegisterBean {
    var ret = 0
        private set
    var msg: String? = null
        private set
}
