/*
 * Starts the JavaFX desktop tool. main first loads ConfigUtil, whose static setup writes the
 * default config file if it is missing and reads it, and only then launches JavaFX. start builds
 * the window from main.fxml and application.css, keeps the Stage in a public static field,
 * maximizes it and sets a minimum size.
 */
package cn.qualator.tools;

import cn.qualator.tools.util.ConfigUtil;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main extends Application {

	private static final Logger log = LoggerFactory.getLogger(Main.class);


	public static void main(String[] args) {
		// Called for its side effect of initializing the class, so the config file exists and is
		// loaded before any screen reads settings.
		ConfigUtil.getInstance();
		launch(args);
	}

	public static Stage primaryStage;
	@Override
	public void start(Stage primaryStage) throws Exception {
		Main.primaryStage = primaryStage;
		// Loaded through the class loader, so "main.fxml" is taken from the classpath root without
		// a leading slash.
		Parent root = FXMLLoader.load(getClass().getClassLoader().getResource("main.fxml"));
		primaryStage.setTitle(Const.TITLE);

		primaryStage.setMaximized(true);

		Rectangle2D rectangle2D = Screen.getPrimary().getBounds();

		// The minimum is 80% of the primary screen. On a 1920x1080 screen the window cannot shrink
		// below 1536x864.
		primaryStage.setMinWidth(rectangle2D.getWidth()*0.8);
		primaryStage.setMinHeight(rectangle2D.getHeight()*0.8);

		Scene scene = new Scene(root);
		scene.getStylesheets().add(getClass().getResource("/application.css").toExternalForm());
		primaryStage.setScene(scene);
		primaryStage.show();
		// 关闭事件
		primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
				// Exits the whole JVM on closing, which also ends any background threads the UI
				// started.
				System.exit(0);
			}
		});
	}
}
