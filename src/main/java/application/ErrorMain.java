/*
 * JavaFX application whose start method opens no window and does nothing.
 */
package application;

import javafx.application.Application;
import javafx.stage.Stage;

public class ErrorMain extends Application {
	
	@Override
	public void start(Stage primaryStage) throws Exception {
	}
}
