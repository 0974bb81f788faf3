/*
 * Checks two home behaviours through the HomeSteps helpers. The age test taps the age-restricted
 * editor's-pick book while signed out, then as accounts born one day short of and exactly 19 years
 * before today. It expects sign-in, then a refusal dialog, then the detail screen. The deep-link
 * tests start MainActivity with "deepLink" and "sub" extras and count copies of the target
 * fragment: exactly one for each valid link and none for an empty or incomplete one.
 */
package com.bravelor.spottoon.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.main.MainEditorsPickFragment;
import com.bravelor.spottoon.main.bestsellers.BestSellersFragmet;
import com.bravelor.spottoon.main.browseall.BrowseAllFragment;
import com.bravelor.spottoon.main.browsebygenre.SubBrowseByGenreFragment;
import com.bravelor.spottoon.main.editorespick.EditorsPickFragment;
import com.bravelor.spottoon.main.freepisodes.SubFreeEpisodesFragment;
import com.bravelor.spottoon.main.newrelease.NewReleaseFragment;
import com.bravelor.spottoon.main.trending.TrendingFragment;
import com.bravelor.spottoon.myaccount.sign.SignInActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubserver.StubServer;

/** The age check on opening a book, and the home's "list=N" deep links. */
public class AgeCheckAndDeepLinkTest extends HomeSteps {

	/** After Dark, the age-restricted book in the home's editor's pick row. */
	private View afterDark(MainActivity main) {
		// The book is the fourth child of the editor's pick row, and the name check fails early if
		// that order changes.
		View row = ((ViewGroup) section(main, MainEditorsPickFragment.class).findViewById(R.id.layout_parent)).getChildAt(3);
		assertEquals("After Dark", name(row));
		return row;
	}

	private void signUpBornOn(LocalDate birthDay) {
		// The email and name are built from the date, so each birth date gets its own account; the
		// date reaches the server in BASIC_ISO_DATE form, for example 19900101.
		String email = "born" + birthDay + "@example.com";
		new RSHttpRequeter(RuntimeEnvironment.getApplication()).RequestSignUp(IGNORE, email, "secret1", "born" + birthDay, birthDay.format(DateTimeFormatter.BASIC_ISO_DATE), "FEMALE");
		settle();
		signIn(email, "secret1");
	}

	@Test
	public void ageRestrictedBookOpensOnlyForASignedInReaderOf19() {
		MainActivity main = home();
		afterDark(main).performClick();
		// Signed out, the tap starts only the sign-in screen.
		assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());

		LocalDate nineteenYearsAgo = LocalDate.now().minusYears(19);
		// Born one day after the date 19 years ago, the reader is still 18, so nothing starts and
		// the refusal dialog shows.
		signUpBornOn(nineteenYearsAgo.plusDays(1));
		main = home();
		afterDark(main).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(told.isShowing());
		assertEquals(main.getString(R.string.str_age_restrict_message), shadowOf(told).getMessage().toString());

		// Born exactly 19 years ago, the reader can open the book; detail(main) reports its bookId
		// as 12.
		signUpBornOn(nineteenYearsAgo);
		main = home();
		afterDark(main).performClick();
		assertEquals(12, detail(main).bookId);
	}

	private MainActivity link(String sub) {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("deepLink", "MainFragment").putExtra("sub", sub));
		// Moves the clock on 600 ms after starting so work the link schedules has run before
		// callers check.
		advance(600);
		return main;
	}

	@Test
	public void eachListLinkOpensItsSectionOnce() {
		signIn("reader@example.com", "reader123");
		// Each sub pairs by index with the fragment it should open; the genre and tab links also
		// select a button.
		String[] subs = {"list=1", "list=2", "list=3", "list=4", "list=5", "list=6&genre=2", "list=7&tab=2"};
		Class<?>[] screens = {NewReleaseFragment.class, EditorsPickFragment.class, TrendingFragment.class, BestSellersFragmet.class,
				SubFreeEpisodesFragment.class, SubBrowseByGenreFragment.class, BrowseAllFragment.class};
		for (int i = 0; i < subs.length; i++) {
			MainActivity main = link(subs[i]);
			View screen = top(main, screens[i]).getView();
			// A count of 1 means the section opened once and was not stacked twice.
			assertEquals(subs[i], 1, count(main, screens[i]));
			// For "genre=2", child 1 of the genre button strip is selected; for "tab=2", the
			// completed button is selected.
			if (i == 5) {
				assertTrue(((ViewGroup) screen.findViewById(R.id.layout_scroll_btn_parent)).getChildAt(1).isSelected());
			}
			if (i == 6) {
				assertTrue(screen.findViewById(R.id.btn_browse_all_completed).isSelected());
			}
		}
	}

	@Test
	public void aPicksLinkOpensNothingWhenNoCollectionHasBooks() {
		signIn("reader@example.com", "reader123");
		// With the collection list answered empty, a picks link has nothing to open and home stays
		// selected.
		StubServer.edit("/api/collection/list", answer -> answer.put("collections", new JSONArray()));
		MainActivity main = link("list=2");
		assertEquals(0, count(main, EditorsPickFragment.class));
		assertTrue(main.findViewById(R.id.layout_tab_home).isSelected());
	}

	@Test
	public void aLinkIsNotReopenedByTheHomeTabAndOneWithoutItsSubLinkOpensNothing() {
		signIn("reader@example.com", "reader123");
		MainActivity main = link("list=1");
		assertEquals(1, count(main, NewReleaseFragment.class));
		// Pressing the home tab clears the linked section and does not open it again.
		main.findViewById(R.id.layout_tab_home).performClick();
		settle();
		assertEquals(0, count(main, NewReleaseFragment.class));

		// "list=6" without its genre part opens nothing.
		main = link("list=6");
		assertEquals(0, count(main, SubBrowseByGenreFragment.class));
		assertTrue(main.findViewById(R.id.layout_tab_home).isSelected());
	}
}
