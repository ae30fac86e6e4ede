/*
 * Runs GameCanvas.preloadWithReport on its own thread once started.
 */
package unnamed;

public final class BackgroundTaskThread extends Thread {

	public final void run() {
		GameCanvas.preloadWithReport();
	}
}
