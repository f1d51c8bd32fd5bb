// Minimal one-shot timer used by flash messages.
public final class DelayTimer {
	public boolean running;
	public long startedAt;
	public long duration;
	public boolean idle;

	public DelayTimer() {
		running = false;
		idle = true;
	}

	public final void start(long millis) {
		// A call while running is ignored, so a pending timer keeps its original start and
		// duration.
		if (running) {
			return;
		}
		idle = false;
		running = true;
		duration = millis;
		startedAt = System.currentTimeMillis();
	}

	/**
	 * Returns true at most once per start and then false until start is called again.
	 */
	public final boolean checkExpired() {
		if (!idle) {
			if (System.currentTimeMillis() - startedAt >= duration && running) {
				running = false;
				return true;
			}
			return false;
		}
		return false;
	}

	public final void reset() {
		idle = true;
		running = false;
	}
}
