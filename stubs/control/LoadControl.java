// ExoPlayer r2.x pipeline stand-in (DefaultLoadControl): handed to ExoPlayerFactory; the stand-in loads the whole media.
package control;

public class LoadControl {
}
