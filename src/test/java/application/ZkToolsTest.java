package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.Button;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ZkToolsTest {

	static Stage stage;

	@BeforeAll
	static void start() throws Exception {
		stage = FxApp.start();
	}

	@Test
	void startOpensMainWindow() throws Exception {
		assertEquals("  zktools", stage.getTitle());
		assertEquals(1030, stage.getMinWidth());
		assertEquals(650, stage.getMinHeight());
		assertFalse(stage.getIcons().isEmpty());
		// initialize of ZkMainController gave the find button its icon
		Button findButt = (Button) stage.getScene().lookup("#findButt");
		assertNotNull(findButt.getGraphic());
		assertTrue(findButt.isDisable());
	}
}
