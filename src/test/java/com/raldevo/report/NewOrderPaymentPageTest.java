package com.raldevo.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.NewOrderPaymentPage;
import com.raldevo.models.Astrologer;
import com.raldevo.stubserver.BackendServer;
import com.raldevo.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J46 (the end): a report request made is paid from the wallet and then shown; too little in the wallet is refused. */
@RunWith(RobolectricTestRunner.class)
public class NewOrderPaymentPageTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    static NewOrderPaymentPage open(long orderId, double amount) {
        Astrologer asha = new Astrologer();
        asha.setId(501);
        ArrayList<Astrologer> list = new ArrayList<>();
        list.add(asha);
        return Robolectric.buildActivity(NewOrderPaymentPage.class, new Intent().putExtra("order_id", orderId)
                .putExtra("selectedAstrologerList", list).putExtra("reportName", "Career Report").putExtra("amount", amount)
                .putExtra("wallet", 0.0).putExtra("language", 1L).putExtra("from", AppConstants.REPORT_SOURCE)).setup().get();
    }

    @Test
    public void requestPaidFromTheWalletOpensTheReport() throws Exception {
        TestBackend.login(RuntimeEnvironment.getApplication(), "report.buyer@example.com");
        long userId = ReportTestSupport.prefs().getLong("id", -1);
        long id = ReportTestSupport.newReport("Kavya");
        NewOrderPaymentPage a = open(id, 500);
        a.findViewById(R.id.pay_btn).performClick();
        TestBackend.waitFor(() -> "Insufficient wallet balance".equals(ShadowToast.getTextOfLatestToast()));

        BackendServer.state().addEntry(userId, 600, "Wallet recharge");
        a.findViewById(R.id.pay_btn).performClick();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getLongExtra("report_id", -1));
        assertEquals(100, BackendServer.state().balance(userId), 0.001);
        assertEquals("payed", BackendServer.state().order(id).status);
    }
}
