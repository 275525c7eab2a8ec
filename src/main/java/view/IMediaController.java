package view;

/**
 * Told by a TextureViewReleationLayout of its player's state and of the size that the video fits.
 */
public interface IMediaController {
    void setControllerState(int state);

    void setMediaView(int videoWidth, int videoHeight);
}
