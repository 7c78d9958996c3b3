/*
 * Wraps JavaFX modal dialogs; each method blocks in showAndWait until the user closes the dialog,
 * so callers must be on the FX application thread.
 */
package cn.qualator.tools.util;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputDialog;

/**
 * 对话框
 */
public class DialogUtil {

    //确认，只有点击确定才返回true
    public static boolean showConfirmDialog(String msg) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, msg);
        // Closing the dialog without a button gives an empty Optional, which orElse turns into
        // CANCEL, so only OK returns true.
        return alert.showAndWait().orElse(ButtonType.CANCEL) == ButtonType.OK;
    }

    //输入，取消时返回null
    public static String showInputDialog(String title, String msg) {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle(title);
        dialog.setHeaderText(title);
        dialog.setContentText(msg);
        return dialog.showAndWait().orElse(null);
    }

    //错误提示
    public static void showError(String msg) {
        new Alert(Alert.AlertType.ERROR, msg).showAndWait();
    }
}
