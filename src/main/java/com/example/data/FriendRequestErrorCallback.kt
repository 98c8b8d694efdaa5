package com.example.data

/**
 * detail must be non-null; a null throws before onComplete is called.
 */
suspend fun StreamingViewModel.friendRequestErrorCallback(onComplete: (Boolean, String) -> Unit, detail: String?) {
                onComplete(false, detail!!)
            }
