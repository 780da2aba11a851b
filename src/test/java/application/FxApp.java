package application;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test helper: starts the program through ZkTools.main, once per test JVM, and runs steps on the
 * FX thread.
 */
public class FxApp {

	public static Stage start() throws Exception {
		Thread main = new Thread(() -> {
			try {
				ZkTools.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		main.setDaemon(true);
		main.start();
		return (Stage) waitFor(() -> Window.getWindows().isEmpty() ? null : Window.getWindows().get(0));
	}

	public static <T> T fx(Callable<T> step) throws Exception {
		FutureTask<T> task = new FutureTask<>(step);
		Platform.runLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	/** Repeats the step until it gives neither null nor false. */
	public static <T> T waitFor(Callable<T> step) throws Exception {
		for (int i = 0; i < 300; i++) {
			try {
				T value = fx(step);
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
			} catch (IllegalStateException e) {
				// the toolkit is not up yet
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the shown window of that title. */
	public static Stage window(String title) throws Exception {
		return waitFor(() -> (Stage) Window.getWindows().stream()
				.filter(w -> w.isShowing() && title.equals(((Stage) w).getTitle())).findFirst().orElse(null));
	}

	/** Fires the window's buttons of that text; on the FX thread. */
	public static void fire(Stage window, String text) {
		window.getScene().getRoot().lookupAll(".button").stream().filter(n -> text.equals(((Button) n).getText()))
				.forEach(n -> ((Button) n).fire());
	}
}
