package com.telsarix.v3mobileplus.notificationscan

import android.content.Context
import com.telsarix.msgclient.ScanClient

/*
    - type 2 는 타입을 넘겨 검사, type 3 은 별도 검사 경로로 처리
 */
suspend fun requestBindingScanBlock(type: Int, wrapper: MsgClientWrapper, context: Context, pkgName: String, client3: ScanClient, urlString: String) {
    // Only types 2 and 3 trigger a scan; any other value returns without calling the wrapper.
    when(type){
        2 -> {
            wrapper.scanWithType(context, pkgName, client3, urlString, 2)
        }
        3 -> {
            wrapper.scanDefault(context, pkgName, client3, urlString)
        }
    }
}
