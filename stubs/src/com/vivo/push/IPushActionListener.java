// Stand-in for the vivo push SDK's IPushActionListener: the result of a push switch.
package com.vivo.push;

/**
 * Hears the state after turning push on (0 is success).
 */
public interface IPushActionListener {
    void onStateChanged(int state);
}
