/*
 * A one-shot callback holder. Each companion extension takes a setup lambda, makes a fresh
 * ACResult, lets the lambda register handlers on it, and then fires exactly one event: result,
 * failure or completed. The handler set by setDoFinally runs after the completed and failure
 * handlers, but not after a result.
 */
package com.quadevan.androidcontacts.contactgetter.acresult

class ACResult<Result, Exception>() {
    /**
     * By default, completion and failure still run the doFinally hook even when no handler is set,
     * while a result does nothing.
     */
    private var onCompleted: (() -> Unit) = { doFinally() }
    private var onFailure: ((Exception) -> Unit) = { doFinally() }
    private var onResult: ((Result) -> Unit) = { }
    private var doFinally: () -> Unit = { }


    fun setDoFinally(func: () -> Unit) {
        this.doFinally = func
    }

    fun setOnCompleted(func: () -> Unit) {
        // The closure reads doFinally only when it runs, so a hook given later through
        // setDoFinally is still the one called.
        this.onCompleted = {
            func()
            doFinally()
        }
    }

    fun setOnFailure(func: (Exception) -> Unit) {
        this.onFailure = {
            func(it)
            doFinally()
        }
    }

    fun setOnResult(func: (Result) -> Unit) {
        this.onResult = func
    }

    private fun runOnCompleted() = this.onCompleted()
    private fun runOnFailure(error: Exception) = this.onFailure(error)
    private fun runOnResult(result: Result) = this.onResult(result)


    companion object {
        // Example: handler.result(5) builds a new ACResult, lets handler set its callbacks, then
        // passes 5 to onResult, with no doFinally call.
        fun <Result, Exception> ((ACResult<Result, Exception>) -> Unit).result(
            result: Result
        ) {
            val acResult = ACResult<Result, Exception>()
            this(acResult)
            acResult.runOnResult(result)
        }

        fun <Result, Exception> ((ACResult<Result, Exception>) -> Unit).failure(
            error: Exception
        ) {
            val acResult = ACResult<Result, Exception>()
            this(acResult)
            acResult.runOnFailure(error)
        }

        fun <Result, Exception> ((ACResult<Result, Exception>) -> Unit).completed() {
            val acResult = ACResult<Result, Exception>()
            this(acResult)
            acResult.runOnCompleted()
        }
    }
}
