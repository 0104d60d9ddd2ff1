/*
 * Robolectric tests of the first-run flow, the sliding menu, back handling, the menu's safety,
 * more, contact and credits screens, and the no-network dialog. Most tests start from
 * launchAccepted. The first-run test uses prepare and launch alone, so the terms screen appears.
 * The helpers press the action bar's home item, press back, or click a menu entry, each followed
 * by running the main looper. shownList and tapRow work on whichever list screen is on top. Lists
 * here count a header and a footer around their items, so item n sits at position n.
 */
package com.garvatro.citibike;

import static com.garvatro.citibike.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatro.citibike.helpers.MenuButton;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroMenuMoreTest {
    private MainActivity activity;

    /**
     * Searches the whole decor view, because the menu wraps the content rather than living inside
     * the content container.
     */
    private SlidingMenu slidingMenu() {
        return AppHarness.find(activity.getWindow().getDecorView(), SlidingMenu.class);
    }

    private void home() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
    }

    private void back() {
        activity.onBackPressed();
        settle();
    }

    private void openMenu(int buttonId) {
        activity.findViewById(buttonId).performClick();
        settle();
    }

    /** The list of the screen on top: the last list found in the content container. */
    private ListView shownList() {
        // Keeps the parent of each shown touchable whose direct parent is a ListView, so the last
        // such list in getTouchables order wins. Returns null when there is none.
        ListView list = null;
        for (View view : activity.findViewById(R.id.activity_main_container).getTouchables()) {
            if (view.getParent() instanceof ListView && view.isShown()) {
                list = (ListView) view.getParent();
            }
        }
        return list;
    }

    /**
     * getChildAt treats the child index as the adapter position, which holds only while the list
     * is unscrolled and that row is laid out.
     */
    private void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    /**
     * Before the terms are accepted there is no search item, and back asks whether to exit.
     * Accepting stores a positive terms date, and the safety tips and intro screens follow. The
     * map then shows with search, the timer and sliding enabled, and the content container is
     * empty.
     */
    @Test
    public void firstRunGoesThroughTermsSafetyTipsAndIntroToTheMap() throws Exception {
        AppHarness.prepare();
        activity = AppHarness.launch();
        assertNull(activity.findViewById(R.id.menu_search));
        back();
        assertEquals(activity.getString(R.string.main_exit_dialog_title), AppHarness.alertTitle());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).dismiss();
        activity.findViewById(R.id.terms_done).performClick();
        settle();
        assertTrue(activity.getSharedPreferences(TermsFragment.TERMS_PREFS, 0).getLong(TermsFragment.TERMS_DATE, 0) > 0);
        activity.findViewById(R.id.safety_tips_continue).performClick();
        settle();
        activity.findViewById(R.id.intro_details_continue).performClick();
        settle();
        assertNotNull(activity.findViewById(R.id.menu_search));
        assertNotNull(activity.findViewById(R.id.actionTimerDisplay));
        assertTrue(slidingMenu().isSlidingEnabled());
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.activity_main_container)).getChildCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.map).isVisible());
        // Relaunching without prepare keeps the stored terms date, so the terms screen is skipped
        // and search is present at once.
        activity = AppHarness.launch();
        assertNull(activity.findViewById(R.id.terms_done));
        assertNotNull(activity.findViewById(R.id.menu_search));
    }

    /**
     * Home toggles the sliding menu. Choosing settings shows its screen and changes that entry's
     * text colour, while the map entry keeps the unselected colour recorded before the click.
     */
    @Test
    public void homeOpensAndClosesTheMenuAndEntriesSwitchAndMarkThemselves() throws Exception {
        activity = AppHarness.launchAccepted();
        home();
        assertTrue(slidingMenu().isMenuShowing());
        home();
        assertFalse(slidingMenu().isMenuShowing());
        MenuButton settings = (MenuButton) activity.findViewById(R.id.menu_button_settings);
        MenuButton map = (MenuButton) activity.findViewById(R.id.menu_button_map);
        int off = settings.getCurrentTextColor();
        settings.performClick();
        settle();
        assertNotNull(activity.findViewById(R.id.settings_main));
        assertTrue(settings.getCurrentTextColor() != off);
        assertEquals(off, map.getCurrentTextColor());
    }

    /**
     * Each back press undoes one thing: first the layers panel closes, then the menu opens, then
     * the exit dialog shows. Its positive button finishes the activity.
     */
    @Test
    public void backClosesOneLayerAPressThenOpensTheMenuThenAsksAndExits() throws Exception {
        activity = AppHarness.launchAccepted();
        activity.showLayers(null);
        settle();
        back();
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_container).getVisibility());
        back();
        assertTrue(slidingMenu().isMenuShowing());
        back();
        assertEquals(activity.getString(R.string.main_exit_dialog_title), AppHarness.alertTitle());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Header, seven pages and footer make nine rows. Row 6 opens the pager at page 5 because the
     * header takes position 0, and the pager's button opens that page's document. After back and a
     * second of looper time, the pager is gone and the list shows again. Row 1 opens page 0.
     */
    @Test
    public void safetyInfoListsSevenPagesOpensThePagerAndItsLinks() throws Exception {
        activity = AppHarness.launchAccepted();
        openMenu(R.id.menu_button_safety);
        ListView list = shownList();
        assertEquals(1 + 7 + 1, list.getCount()); // header, pages, footer
        tapRow(list, 6);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(5, pager.getCurrentItem());
        AppHarness.find(pager, Button.class).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.nyc.gov/html/dot/downloads/pdf/dot_bikesmart_brochure.pdf", link.getDataString());
        back();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        tapRow(list, 1);
        assertEquals(0, pager.getCurrentItem());
        AppHarness.find(pager, Button.class).performClick();
        assertEquals("http://www.nyc.gov/html/dot/downloads/pdf/bicyclerules_fy08_english.pdf",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Rows 1 to 4 of the more list open how it works, the FAQ, app help and pricing. Each list
     * screen has a header and a footer around four, or for pricing two, items. Back returns to the
     * same more list object. FAQ row 2 shows its question and answer, and back hides the answer
     * after a second of looper time. FAQ row 4 runs the safety tips and intro screens and then
     * returns to the FAQ list.
     */
    @Test
    public void moreOpensHowItWorksFaqAppHelpAndPricingAndBackReturnsToTheList() throws Exception {
        activity = AppHarness.launchAccepted();
        openMenu(R.id.menu_button_more);
        ListView more = shownList();
        assertEquals(1 + 4 + 1, more.getCount());
        tapRow(more, 1);
        ListView howItWorks = shownList();
        assertEquals(1 + 4 + 1, howItWorks.getCount());
        back();
        assertEquals(more, shownList());
        tapRow(more, 4);
        assertEquals(1 + 2 + 1, shownList().getCount());
        back();
        tapRow(more, 3);
        assertNotNull(AppHarness.find(activity.findViewById(R.id.activity_main_container), TextView.class));
        back();
        tapRow(more, 2);
        ListView faq = shownList();
        assertEquals(1 + 4 + 1, faq.getCount());
        tapRow(faq, 2);
        assertEquals("What if a station is full?", ((TextView) activity.findViewById(R.id.more_question)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_answer_container).getVisibility());
        back();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.more_answer_container).getVisibility());
        tapRow(faq, 4);
        View continueButton = activity.findViewById(R.id.safety_tips_continue);
        continueButton.performClick();
        settle();
        // a second tap reaches it through the details screen on top
        continueButton.performClick();
        settle();
        activity.findViewById(R.id.intro_details_continue).performClick();
        settle();
        assertNull(activity.findViewById(R.id.safety_tips_continue));
        assertEquals(faq, shownList());
    }

    /**
     * Call dials a tel number, email fills the address and subject, and web opens the site's
     * address. Once the shadow application checks activities, a call with no dialer registered
     * starts nothing.
     */
    @Test
    public void contactCallsEmailsAndOpensTheSite() throws Exception {
        activity = AppHarness.launchAccepted();
        openMenu(R.id.menu_button_contact);
        activity.findViewById(R.id.contact_button_call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:15555550100", call.getDataString());
        activity.findViewById(R.id.contact_button_email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("help@rideshare.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("NYC Bike Share", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        activity.findViewById(R.id.contact_button_web).performClick();
        assertEquals("http://www.rideshare.example", shadowOf(activity).getNextStartedActivity().getDataString());
        // a tablet has no dialer
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.contact_button_call).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Built on its own, the credits activity sets slide_up as its enter transition. A tap on its
     * dummy view finishes it.
     */
    @Test
    public void creditsScreenSlidesUpShowsTheCreditsAndATapClosesIt() {
        MadeByActivity credits = Robolectric.buildActivity(MadeByActivity.class).setup().get();
        assertEquals(R.anim.slide_up, shadowOf(credits).getPendingTransitionEnterAnimationResourceId());
        assertTrue(((TextView) credits.findViewById(R.id.made_by_fueled)).getText().toString().startsWith("Citi Bike"));
        credits.findViewById(R.id.made_by_dummy).performClick();
        assertTrue(credits.isFinishing());
    }

    /**
     * Wi-Fi and mobile both report disconnected before launch, so the network dialog is the alert
     * on screen at start.
     */
    @Test
    public void withoutNetworkAtStartTheNetworkDialogShows() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        activity = AppHarness.launchAccepted();
        assertEquals(activity.getString(R.string.main_network_dialog_title), AppHarness.alertTitle());
    }
}
