package com.fenviren.dj.dalvivo_check_control.api.exception

class ApiException : RuntimeException {
    private var code: Int? = null

    // The message is wrapped in a Throwable that becomes the cause
    constructor(message: String) : super(Throwable(message)) {}
    /**
     * Only this constructor sets code; the message-only one leaves it null.
     */
    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
    }
}
