/*
 * Robolectric tests of MainActivity.navigateBack. Each call closes one layer and returns true, and
 * it returns false only when nothing is left to close. setUp launches a user near Union Square who
 * has accepted the terms. The tests then open map layers or menu screens and check what each call
 * closes.
 */
package com.garvatro.citibike;

import static com.garvatro.citibike.AppHarness.map;
import static com.garvatro.citibike.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppHarness.launchAccepted();
    }

    /**
     * Looks the view up again on each call, so an id missing from the current layout fails with a
     * null pointer.
     */
    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The chain is directions, then route, then details. The first press hides the directions but
     * keeps the route, and the second clears the route. With details reopened, the third press
     * hides them. The fourth still returns true, and only the fifth returns false.
     */
    @Test
    public void backClosesDirectionsThenTheRouteThenDetails() {
        GoogleMap map = map(activity);
        AppHarness.openDetails(map, "W 17 St & 5 Ave");
        activity.findViewById(R.id.button_route_to).performClick();
        settle();
        activity.findViewById(R.id.routeResultBar).performClick();
        assertTrue(activity.navigateBack());
        assertEquals(View.GONE, visibility(R.id.map_route));
        assertTrue(activity.getMapPlaceManager().isShowingRoute());
        assertTrue(activity.navigateBack());
        assertFalse(activity.getMapPlaceManager().isShowingRoute());
        AppHarness.openDetails(map, "W 17 St & 5 Ave");
        assertTrue(activity.navigateBack());
        assertEquals(View.GONE, visibility(R.id.map_place_details));
        assertTrue(activity.navigateBack());
        assertFalse(activity.navigateBack());
    }

    /**
     * The FAQ fragment is found by the FAQ item's string as its tag. Opening question 1 shows a
     * subview: one back press closes it, and the next pops the fragment, so the tag lookup then
     * gives null. On the favorites screen, a long press on row 1 marks that favorite for deletion,
     * and back clears the mark.
     */
    @Test
    public void backClearsAMarkedFavoriteThenASubviewThenPopsTheBackStack() {
        activity.findViewById(R.id.menu_button_more).performClick();
        settle();
        ListView more = (ListView) activity.findViewById(R.id.more_list);
        more.performItemClick(null, 2, 2);
        settle();
        MoreFaqFragment faq = (MoreFaqFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.more_items_faq));
        faq.onItemClick(null, null, 1, 1);
        assertTrue(activity.navigateBack());
        assertFalse(faq.showingSubview());
        assertTrue(activity.navigateBack());
        settle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.more_items_faq)));
        // Takes the first place loaded at launch, so it relies on the server data having arrived
        // before this line.
        activity.getFavoriteListener().addFavorite(activity.getMapPlaceManager().mPlaceDataManager.locations.get(0));
        activity.findViewById(R.id.menu_button_favorites).performClick();
        settle();
        FavoritesFragment favorites = (FavoritesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(Integer.toString(R.id.menu_button_favorites));
        ListView list = favorites.getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertTrue(activity.navigateBack());
        assertFalse(favorites.hasMarkedPlaceForDeletion());
    }

    /**
     * FAQ position n shows question n−1, because the header takes position 0: position 1 gives the
     * first question and 3 the third. A click on the header, position 0, changes nothing and
     * leaves the previous question shown.
     */
    @Test
    public void faqRowsMapToQuestionsAfterTheHeader() {
        activity.findViewById(R.id.menu_button_more).performClick();
        settle();
        ((ListView) activity.findViewById(R.id.more_list)).performItemClick(null, 2, 2);
        settle();
        MoreFaqFragment faq = (MoreFaqFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.more_items_faq));
        faq.onItemClick(null, null, 1, 1);
        assertEquals("How long can I ride?", ((TextView) faq.faqContainer.findViewById(R.id.more_question)).getText().toString());
        faq.onItemClick(null, null, 3, 3);
        assertEquals("Do I need a helmet?", ((TextView) faq.faqContainer.findViewById(R.id.more_question)).getText().toString());
        faq.onItemClick(null, null, 0, 0);
        assertEquals("Do I need a helmet?", ((TextView) faq.faqContainer.findViewById(R.id.more_question)).getText().toString());
    }
}
