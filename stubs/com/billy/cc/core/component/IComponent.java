/*
 * Stand-in for the CC component library (com.billy.cc), which no registry serves here:
 * written from this project's calls. A component answers the calls made to its name.
 */
package com.billy.cc.core.component;

public interface IComponent {
    String getName();

    /**
     * @return true when the result will be sent later with {@link CC#sendCCResult}
     */
    boolean onCall(CC cc);
}
