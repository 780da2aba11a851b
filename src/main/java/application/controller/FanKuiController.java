/*
 * Controller for a feedback dialog. sub prints the content of the name text node to standard
 * output and then closes the window, the same way close does on its own.
 */
package application.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class FanKuiController implements Initializable {

	@FXML
	private Button closeButt;

	@FXML
	private Text name;

	@FXML
	private TextField title;

	@FXML
	private TextArea text;

	public void sub() {
		String t = name.getText();
		System.out.println(t);
		this.close();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {

	}

	public void close() {
		// The stage is found through the button's scene, so the button must sit in a scene that is
		// showing.
		Stage stage = (Stage) closeButt.getScene().getWindow();
		stage.close();
	}
}
