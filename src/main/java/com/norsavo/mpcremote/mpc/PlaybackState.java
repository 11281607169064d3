/*
 * Lists the remote player's playback states; fromCode turns numeric state codes into them.
 */
package com.norsavo.mpcremote.mpc;

public enum PlaybackState {
    Unavailable,
    N_A,
    Playing,
    Paused,
    Stopped;

    /**
     * Codes -1 to 2 map to N_A, Stopped, Paused and Playing; any other code gives Unavailable.
     */
    public static PlaybackState fromCode(int state) {
        switch (state) {
            case -1:
                return PlaybackState.N_A;
            case 0:
                return PlaybackState.Stopped;
            case 1:
                return PlaybackState.Paused;
            case 2:
                return PlaybackState.Playing;
            default:
                return Unavailable;
        }
    }
}
