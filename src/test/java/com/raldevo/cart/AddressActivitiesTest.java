/*
 * Robolectric tests of the add and edit address screens, checked against the addresses the backend
 * stores. fill() types the shared text fields, and saved() finds a stored address by its building
 * name. Because of that lookup, each test uses a building name no other test uses. The backend
 * starts once for the class, and the default user is signed in before every test, so every request
 * runs as that user.
 */
package com.raldevo.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;
import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.stubserver.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressActivitiesTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void signIn() {
        // Signs in before each test so saved addresses belong to this user; addsAnAddress expects
        // that user's id to be 1001.
        TestBackend.login(RuntimeEnvironment.getApplication());
    }

    /**
     * Fills the text fields shared by the add and edit screens; the phone is fixed, and the
     * alternate phone and both country pickers keep whatever the caller or the screen sets.
     */
    static void fill(AppCompatActivity a, String name, String flat, String pincode) {
        ((EditText) a.findViewById(R.id.nameET)).setText(name);
        ((EditText) a.findViewById(R.id.phoneET)).setText("9876543210");
        ((EditText) a.findViewById(R.id.flatno)).setText(flat);
        ((EditText) a.findViewById(R.id.locality)).setText("Indiranagar");
        ((EditText) a.findViewById(R.id.city)).setText("Bengaluru");
        ((EditText) a.findViewById(R.id.country)).setText("India");
        ((EditText) a.findViewById(R.id.pincode)).setText(pincode);
    }

    static JsonObject saved(String flat) {
        // Iterates while holding the state object's monitor, so other code that synchronizes on
        // the same object cannot change the list during the loop.
        synchronized (BackendServer.state()) {
            for (JsonObject a : BackendServer.state().addresses)
                if (a.get("buildingName").getAsString().equals(flat)) return a;
        }
        // Null means no stored address has that building name, which
        // missingPincodeIsReportedAndNothingSent relies on.
        return null;
    }

    /** The filled form is saved for the signed-in user, with the code each picker shows, and the screen closes. */
    @Test
    public void addsAnAddress() {
        AddressAddActivity a = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
        fill(a, "Demo User", "12 Lake View", "560038");
        ((CountryCodePicker) a.findViewById(R.id.country_code_picker)).setCountryForPhoneCode(1);
        ((CountryCodePicker) a.findViewById(R.id.country_code_picker_alternate)).setCountryForPhoneCode(44);
        ((EditText) a.findViewById(R.id.alternate_phoneET)).setText("7700900123");
        a.findViewById(R.id.submit).performClick();
        // The screen finishes only after the backend answers the save.
        TestBackend.waitFor(a::isFinishing);
        JsonObject saved = saved("12 Lake View");
        assertEquals(1001, saved.get("userId").getAsLong());
        assertEquals("+1", saved.get("countryCode").getAsString());
        assertEquals("+44", saved.get("alternativeCountryCode").getAsString());
    }

    /** Only the first empty required field is named, and nothing is sent. */
    @Test
    public void missingPincodeIsReportedAndNothingSent() {
        AddressAddActivity a = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
        fill(a, "Demo User", "7 Hill Road", "");
        a.findViewById(R.id.submit).performClick();
        // Pincode is the only empty required field, so it is the one named.
        assertEquals("please enter pincode", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // No address with this building name was stored, so the form sent nothing.
        assertEquals(null, saved("7 Hill Road"));
    }

    /** The given address is shown, edited and saved under its id, with the code each picker shows. */
    @Test
    public void editsTheGivenAddress() {
        AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
        fill(add, "Demo User", "3 Old Street", "560001");
        add.findViewById(R.id.submit).performClick();
        TestBackend.waitFor(add::isFinishing);
        JsonObject before = saved("3 Old Street");
        // Gson turns the stored JSON into an Address so it can travel as an intent extra, the same
        // way a caller would pass it.
        Address address = new Gson().fromJson(before, Address.class);

        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class).putExtra("address", address);
        EditAddressActivity a = Robolectric.buildActivity(EditAddressActivity.class, i).setup().get();
        // The edit screen fills its fields from the address in the extra.
        assertEquals("3 Old Street", ((EditText) a.findViewById(R.id.flatno)).getText().toString());
        ((EditText) a.findViewById(R.id.flatno)).setText("4 New Street");
        ((CountryCodePicker) a.findViewById(R.id.country_code_picker)).setCountryForPhoneCode(1);
        ((CountryCodePicker) a.findViewById(R.id.country_code_picker_alternate)).setCountryForPhoneCode(44);
        ((EditText) a.findViewById(R.id.alternate_phoneET)).setText("7700900123");
        a.findViewById(R.id.submit).performClick();
        TestBackend.waitFor(a::isFinishing);
        JsonObject after = saved("4 New Street");
        // The id is unchanged, so the edit updated the existing record instead of adding a new
        // one.
        assertEquals(before.get("id").getAsLong(), after.get("id").getAsLong());
        assertEquals("+1", after.get("countryCode").getAsString());
        assertEquals("+44", after.get("alternativeCountryCode").getAsString());
    }

    /** An address that is not the user's is refused with the stand-in's reason. */
    @Test
    public void editOfUnknownAddressShowsReason() {
        // Every required field is filled, so validation passes and the request is sent; id 999999
        // is not one of this user's addresses.
        Address address = new Gson().fromJson("{\"id\":999999,\"userName\":\"X\",\"mobile\":\"1\",\"buildingName\":\"b\","
                + "\"locality\":\"l\",\"city\":\"c\",\"country\":\"India\",\"pincode\":\"1\"}", Address.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class).putExtra("address", address);
        EditAddressActivity a = Robolectric.buildActivity(EditAddressActivity.class, i).setup().get();
        a.findViewById(R.id.submit).performClick();
        // The backend's refusal reason reaches the user as a toast.
        TestBackend.waitFor(() -> "no such address".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!a.isFinishing());
    }
}
