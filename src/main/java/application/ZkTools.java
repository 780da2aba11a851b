/*
 * Before JavaFX starts, main decodes the three bundled QR images and compares their texts with
 * fixed strings. The result, kept in a static flag, decides whether start shows the main ZooKeeper
 * view or an error view. main must therefore run before start, since the flag is set nowhere else.
 * The main window's close request is intercepted so the shared ZooKeeper monitor and client are
 * stopped before the stage closes.
 */
package application;

import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norsara.tools.connection.ZkClientFactory;
import com.norsara.tools.connection.ZkMonitor;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Hashtable;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class ZkTools extends Application {
	
	/**
	 * Written once in main before launch and read in start on the JavaFX thread; it stays false if
	 * start runs without main.
	 */
	private static boolean OK = false;

	public static void main(String[] args) throws Exception {
		// decode throws when an image holds no readable code, which ends main before launch is
		// reached.
		String wx = decode(ImageUtil.WEIXIN_FILE);
		String zfb = decode(ImageUtil.ZHIFUBAO_FILE);
		String gzh = decode(ImageUtil.GZH_FILE);
		// the bundled QR code images must decode to the expected contents
		OK = "wxp://f2f0ExamplePayCode000000000000000000".equals(wx)
				&& "HTTPS://QR.ALIPAY.COM/EXAMPLEPAYCODE000000000"
						.equals(zfb)
				&& "http://weixin.qq.com/r/ExampleAccount000000".equals(gzh);
		launch(args);
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		if(OK) {
			zkMain(primaryStage);
		} else {
			errorMain(primaryStage);
		}
	}
	
	private void errorMain(Stage primaryStage) {
		try {
			HBox root = FXMLLoader.load(ZkTools.class.getResource("view/ErrorView.fxml"));
			
			// The FXML must put an ImageView first among the root's children, or this cast throws
			// and only a stack trace is printed, with no window.
			ImageView err = (ImageView) root.getChildren().get(0);
			err.setImage(ImageUtil.TIMG);
			err.setFitWidth(400);
			err.setFitHeight(500);
			
			Scene scene = new Scene(root);
			primaryStage.setScene(scene);
			primaryStage.setResizable(false);
			primaryStage.setTitle("  zktools");
			primaryStage.getIcons().add(ImageUtil.APP);
			primaryStage.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void zkMain(Stage primaryStage) {
		try {
			VBox root = FXMLLoader.load(ZkTools.class.getResource("view/MainView.fxml"));
			
			Scene scene = new Scene(root);
			primaryStage.setScene(scene);
			primaryStage.setHeight(650);
			primaryStage.setWidth(1030);
			primaryStage.setMinHeight(650);
			primaryStage.setMinWidth(1030);
			primaryStage.setTitle("  zktools");
			primaryStage.getIcons().add(ImageUtil.APP);
			primaryStage.show();
			
			// Consuming the request means the window closes only through close, after the
			// ZooKeeper resources are released.
			primaryStage.setOnCloseRequest(e -> {
				e.consume();
				close(primaryStage);
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void close(Stage primaryStage) {
		System.out.println("关闭了主窗口");
		ZkMonitor zkMonitor = ZkMonitor.singleton();
		// The monitor and client factory are shut down only when a monitor instance exists; the
		// stage closes either way.
		if (zkMonitor != null) {
			ZkMonitor.stop();
			ZkClientFactory.close();
		}
		primaryStage.close();
	}
	
	private static String decode(String file) throws Exception {
		InputStream input = ZkTools.class.getResourceAsStream(file);
		BufferedImage image = ImageIO.read(input);

		// ImageIO.read returns null when no installed reader handles the format; main then
		// compares a null text, so the check fails.
		if (image == null) {
			return null;
		}

		BufferedImageLuminanceSource source = new BufferedImageLuminanceSource(image);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		Result result = new MultiFormatReader().decode(bitmap, hints);
		return result.getText();
	}
}
