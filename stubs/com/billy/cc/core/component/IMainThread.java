/*
 * Stand-in for the CC component library: a component that implements it says which actions run on the
 * main thread (true); null or false runs them on the caller's thread.
 */
package com.billy.cc.core.component;

public interface IMainThread {
    Boolean shouldActionRunOnMainThread(String actionName, CC cc);
}
