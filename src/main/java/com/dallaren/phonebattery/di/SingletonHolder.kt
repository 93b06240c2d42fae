/*
 * Lazily builds one instance per holder from a one-argument creator, using double-checked locking.
 */
package com.dallaren.phonebattery.di

open class SingletonHolder<T, A>(private var creator: ((A) -> T)?) {
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T =
        instance ?: synchronized(this) {
            instance ?: creator!!(arg).also {
                instance = it
                // The creator is released after use, and later arguments are ignored.
                creator = null
            }
        }
}
