/*
 * Names of the ad sources that AdType.adOrigin entries refer to as strings.
 */
package com.valrobex.adlibrary.manager

enum class AdOrigin { gdt, toutiao }
