// Stand-in for the old ExoPlayer library (r1), which is not served. The app only creates a player
// through Factory.newInstance and calls nothing on it, so the player has no members.
package com.google.android.exoplayer;

public interface ExoPlayer {

    final class Factory {
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayer() {
            };
        }
    }
}
