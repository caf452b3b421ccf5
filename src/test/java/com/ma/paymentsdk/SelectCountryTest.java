/*
 * Exercises the country chooser opened from the billing screen. Setup opens billing, clicks the
 * country field, fetches the SelectCountry fragment by its tag and checks its title. Each test
 * picks France a different way: one taps a row in the list and the other takes the single match of
 * a search. assertChosen then checks the code on the billing field, the saved CountryCode
 * preference and a second GetPaymentInfo.aspx request carrying the new country.
 */
package com.ma.paymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.valledor.fashion.AppFlow;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServers;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SelectCountryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MobileArts_BillingActivity billing;
    private SelectCountry dialog;

    @Before
    public void openTheCountryChoiceFromTheSubscriptionScreen() throws Exception {
        StandIns.install();
        billing = AppFlow.openBilling(AppFlow.launch()).get();
        billing.findViewById(R.id.billing_country).performClick();
        // Lets the click's fragment transaction run before the fragment is looked up by its tag.
        AppFlow.idle();
        dialog = (SelectCountry) billing.getFragmentManager().findFragmentByTag("SelectCountry");
        assertEquals("Select your country",
                ((TextView) dialog.getView().findViewById(R.id.countryselecttitle)).getText().toString());
    }

    /**
     * The first GetPaymentInfo.aspx request is left unchecked; only the second, sent after the
     * choice, must name the chosen country.
     */
    private void assertChosen(String code) throws InterruptedException {
        assertEquals(code, ((TextView) billing.findViewById(R.id.billing_country)).getText().toString());
        assertEquals(code, MobileArts_PreferenceData.getStringPref("CountryCode", app));
        assertTrue(StandIns.idleUntil(() -> StandInServers.requests("GetPaymentInfo.aspx").size() == 2));
        List<StandInServers.Request> asked = StandInServers.requests("GetPaymentInfo.aspx");
        assertEquals(code, asked.get(1).params.get("country"));
    }

    @Test
    public void aCountryPickedFromTheListGoesToTheScreen() throws Exception {
        ListView list = dialog.getView().findViewById(R.id.listView_flags);
        // Starts at the array length, one past the last row, so if no row reads France,FR the
        // click targets a position that holds no item; the loop does not break, so the last
        // matching row wins.
        int france = app.getResources().getStringArray(R.array.CountryFlags).length;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals("France,FR")) {
                france = i;
            }
        }
        // No view is passed; the position and the id are both the row index found above.
        list.performItemClick(null, france, france);
        assertChosen("FR");
    }

    @Test
    public void theOneSuggestionOfASearchGoesToTheScreen() throws Exception {
        AutoCompleteTextView search = dialog.getView().findViewById(R.id.country_search);
        search.setText("Fra");
        // Waits for the filter, which the widget runs off the main thread, to leave exactly one
        // suggestion for Fra.
        assertTrue(StandIns.idleUntil(() -> search.getAdapter().getCount() == 1));
        search.showDropDown();
        // a tap on the suggestion, once the drop-down list is laid out
        ListPopupWindow popup = ReflectionHelpers.getField(search, "mPopup");
        popup.getListView().measure(0, 0);
        popup.getListView().layout(0, 0, 480, 800);
        // Row 0 is the only suggestion, so this chooses France just as the list test does.
        popup.performItemClick(0);
        assertChosen("FR");
    }
}
