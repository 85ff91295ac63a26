/*
 * A hand-built mutable property reference bound to one SipCallActivity's mPhoneNum. get and set
 * cast the stored receiver and read or write that field, so a non-String value passed to set
 * throws. The name, owner and JVM getter signature describe the property to Kotlin reflection.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class SipCallActivityMPhoneNumRef(activity: SipCallActivity): MutablePropertyReference0(activity) {
    override fun get() = (receiver as SipCallActivity).mPhoneNum

    override fun set(`value`: Any?) {
        (receiver as SipCallActivity).mPhoneNum = value as String
    }

    override fun getName() = "mPhoneNum"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(SipCallActivity::class.java)

    override fun getSignature() = "getMPhoneNum()Ljava/lang/String;"

}
