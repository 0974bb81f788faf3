/*
 * Shows BaseDialog, BirthPickerDialog and PopupDialog over a MainActivity and checks that each of
 * their buttons, and the back key, dismisses them.
 */
package com.bravelor.spottoon.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.bravelor.spottoon.AppTest;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.main.PopupDialog;

import org.junit.Test;

/** The dialogs offered to screens that no screen opens yet, over MainActivity. */
public class DialogsTest extends AppTest {

	@Test
	public void eachOpensAndClosesOnEachButtonAndOnBack() {
		MainActivity main = start(MainActivity.class, null);
		Dialog[] dialogs = {new BaseDialog(main), new BirthPickerDialog(main), new PopupDialog(main)};
		// Button ids for each dialog, in the same order as the dialogs array.
		int[][] buttons = {{R.id.btn_dialog_left, R.id.btn_dialog_right}, {R.id.btn_dialog_left, R.id.btn_dialog_right},
				{R.id.dialog_popup_text_go, R.id.dialog_popup_text_hide, R.id.dialog_popup_text_close}};
		for (int i = 0; i < dialogs.length; i++) {
			// b runs one past the last button so the extra pass closes with back instead, and the
			// dialog is shown again on every pass. PopupDialog, for example, gets four passes:
			// three buttons, then back.
			for (int b = 0; b <= buttons[i].length; b++) {
				dialogs[i].show();
				assertTrue(dialogs[i].isShowing());
				if (b < buttons[i].length) {
					dialogs[i].findViewById(buttons[i][b]).performClick();
				} else {
					dialogs[i].onBackPressed();
				}
				assertFalse(dialogs[i].isShowing());
			}
		}
	}
}
