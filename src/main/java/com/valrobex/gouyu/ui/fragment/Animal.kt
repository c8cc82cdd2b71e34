/*
 * Home page animals, each with the title string shown for it.
 */
package com.valrobex.gouyu.ui.fragment

enum class Animal(val title: String) {
    cat("猫语"),
    dog("狗语")
}
