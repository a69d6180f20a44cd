package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

/**
 * Settings of one report destination; DataTransferWorker receives it as JSON and each
 * DataTransfer casts it to its own kind.
 */
@Keep
abstract class TransferConfig
