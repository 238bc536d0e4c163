package tcking.github.com.giraffeplayer2;

/**
 * Stand-in for the giraffeplayer2 player: it keeps whether it was started.
 */
public class GiraffePlayer {
	private boolean started;

	public GiraffePlayer start() {
		started = true;
		return this;
	}

	public GiraffePlayer aspectRatio(int ratio) {
		return this;
	}

	public boolean isStarted() {
		return started;
	}
}
