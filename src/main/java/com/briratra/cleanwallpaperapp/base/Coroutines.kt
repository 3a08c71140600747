package com.briratra.cleanwallpaperapp.base

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs [block] in a coroutine on the main thread. */
fun corMain(block: suspend CoroutineScope.() -> Unit): Job = CoroutineScope(Dispatchers.Main).launch(block = block)

/** Posts [block] to the main looper. */
fun handler(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}
