/*
 * Starts the program with the ZHIFUBAO_FILE image copied into test-classes under the WEIXIN_FILE
 * path, so the copy shadows that resource. It then checks that the first window shown is a
 * fixed-size HBox whose first ImageView holds an image. The copy is deleted after all tests, so
 * later runs load the real resource again.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ErrorStartTest {

	// test-classes comes ahead of classes on the class path
	static Path weixin;

	@AfterAll
	static void restore() throws Exception {
		Files.deleteIfExists(weixin);
	}

	@Test
	void otherQrContentsOpenErrorWindow() throws Exception {
		// The code source of this test class is its test-classes directory.
		Path testClasses = Paths.get(ErrorStartTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		weixin = testClasses.resolve("application/" + ImageUtil.WEIXIN_FILE);
		Files.createDirectories(weixin.getParent());
		try (InputStream other = ZkTools.class.getResourceAsStream(ImageUtil.ZHIFUBAO_FILE)) {
			Files.copy(other, weixin);
		}
		Stage stage = FxApp.start();
		HBox root = (HBox) stage.getScene().getRoot();
		assertNotNull(((ImageView) root.getChildren().get(0)).getImage());
		assertFalse(stage.isResizable());
	}
}
