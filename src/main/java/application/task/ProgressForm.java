/*
 * Shows a modal, undecorated spinner window over the owner stage while a task runs. The
 * constructor closes the window once the task's running property turns false, however the task
 * ends. activateProgressBar starts the task on its own thread and then shows the window.
 */
package application.task;

import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * 异步任务进度框
 *
 */
public class ProgressForm {

	private Stage dialogStage;

	private Task<?> task;

	public ProgressForm(Task<?> task, Stage owner) {
		this.task = task;
		dialogStage = new Stage();
		dialogStage.initOwner(owner);
		dialogStage.initModality(Modality.WINDOW_MODAL);
		dialogStage.initStyle(StageStyle.UNDECORATED);
		VBox root = new VBox(new ProgressIndicator());
		root.setPadding(new Insets(20));
		dialogStage.setScene(new Scene(root));
		// 任务结束(成功或失败)时关闭进度框
		task.runningProperty().addListener((observable, oldValue, running) -> {
			if (!running) {
				dialogStage.close();
			}
		});
	}

	/**
	 * 后台线程运行任务, 并显示进度框
	 */
	public void activateProgressBar() {
		Thread thread = new Thread(task);
		// A daemon thread cannot keep the JVM alive once the program exits.
		thread.setDaemon(true);
		thread.start();
		dialogStage.show();
	}
}
