package com.example.transsion.model

/**
 * 状态码
 * */
enum class ConfigInitRspCode {
    //未知
    IRC_UNKNOWN,
    //未修改
    IRC_NOT_MODIFIED,
    // 已修改
    IRC_MODIFIED
}
