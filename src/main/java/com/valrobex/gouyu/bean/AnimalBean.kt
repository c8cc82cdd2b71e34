/*
 * An immutable animal entry; img is the resource given to setImage.
 */
package com.valrobex.gouyu.bean

data class AnimalBean(val name: String, val url: String, val img: Int, val id: Int)
