package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the giraffeplayer2 video view (a renderer, not served here). It plays nothing and
 * keeps the path it was asked to play.
 */
public class VideoView extends FrameLayout {
	private String videoPath;
	private final GiraffePlayer player = new GiraffePlayer();

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView setVideoPath(String path) {
		videoPath = path;
		return this;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public GiraffePlayer getPlayer() {
		return player;
	}
}
