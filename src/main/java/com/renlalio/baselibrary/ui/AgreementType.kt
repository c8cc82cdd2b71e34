/*
 * Agreement kinds for AgreementContentActivity, passed by name through its getIntent.
 */
package com.renlalio.baselibrary.ui

enum class AgreementType { fuwu }
