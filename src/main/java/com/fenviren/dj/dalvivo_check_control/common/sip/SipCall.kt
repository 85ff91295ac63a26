/*
 * Declares an empty class with no properties, methods or behavior.
 */
package com.fenviren.dj.dalvivo_check_control.common.sip

class SipCall()
