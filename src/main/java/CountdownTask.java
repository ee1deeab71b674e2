import java.util.TimerTask;

final class CountdownTask extends TimerTask {
	int ticks = 0;

	/**
	 * Refreshes the canvas for 80 runs. Every later run calls MGW.showErrorScene.
	 */
	public final void run() {
		if (this.ticks < 80) {
			MGW.canvas.refresh();
			this.ticks++;
		} else {
			MGW.showErrorScene();
		}
	}
}
