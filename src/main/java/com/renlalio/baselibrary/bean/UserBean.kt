/*
 * Immutable pair of a user's nickname and user id.
 */
package com.renlalio.baselibrary.bean

data class UserBean(val nickname: String, val userId: String)
