/*
 * Lets a callback choose how the runnables that deliver results to it are executed.
 */
package com.solrinex.api;

public interface SolrinexCallback
{
    void invokeCallback (Runnable runnable);
}
