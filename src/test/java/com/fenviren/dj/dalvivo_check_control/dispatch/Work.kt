package com.fenviren.dj.dalvivo_check_control.dispatch

import android.view.View
import com.fenviren.dj.dalvivo_check_control.AppTest
import org.junit.Assert.assertTrue

/** Like waitFor, while the phone's time runs on. */
fun AppTest.waitRunning(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        pass(50)
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** A tap on a view tapped before: the code's clickWithTrigger drops taps within 600 ms (of the wall clock) of the last. */
fun AppTest.tapAgain(view: View) {
    Thread.sleep(600)
    click(view)
}
