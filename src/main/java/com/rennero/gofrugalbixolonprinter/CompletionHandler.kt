/*
 * Callback pair: onSuccess receives the result, onFailure receives the thrown error.
 */
package com.rennero.gofrugalbixolonprinter

abstract class CompletionHandler<T> {

    abstract fun onSuccess(response: T)

    abstract fun onFailure(response: Throwable)
}
