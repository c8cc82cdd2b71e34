/*
 * Ad sources that can show an insert ad, which takes no container view.
 */
package com.valrobex.adlibrary.adInterface

interface IInsertAd {
    fun showInsertAd()
}
