/*
 * Exposes one lazily created TaskHolder instance through a private holder object.
 */
package com.bravato.apt.task

class TaskHolder {
    companion object {
        val instance by lazy { SingletonHolder.INSTANCE }
    }

    private object SingletonHolder {
        val INSTANCE = TaskHolder()
    }
}
