/*
 * Stores loaded devices on the view model, flagging when their count exceeds the limit.
 */
package com.example.data

fun setLoadedDevices(vm: StreamingViewModel, devices: List<Pair<String, String>>) {
    vm._devices.value = devices
    if (devices.size > vm.maxDeviceLimit) {
        vm._isDeviceLimitReached.value = true
    }
}
