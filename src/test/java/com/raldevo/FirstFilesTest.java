/*
 * Robolectric checks of several unrelated pieces, each test standing alone: a kundli record built
 * from JSON, curved and font text views drawn or styled, the Glide module found in the manifest, a
 * story list sent through a Parcel, the SIM state receiver's callback and stored state, and the
 * text of the approve-payment mutation. Drawing tests render into real bitmaps through native
 * graphics and count the pixels.
 */
package com.raldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.google.gson.Gson;
import com.paypal.pyplcheckout.services.queries.ApproveMemberPaymentQuery;
import com.prirador.tesseract.sim.SimStateRegistry;
import com.raldevo.atutils.customViews.customFonts.AtUtilsPoppinsSemiBoldTextView;
import com.raldevo.atutils.customViews.customFonts.AtUtilsRailwayBoldWithoutPadding;
import com.raldevo.atutils.customViews.customFonts.AtUtilsRailwaysBoldTextView;
import com.raldevo.controller.CustomGlideModule;
import com.raldevo.customViews.CurvedSmallTextView;
import com.raldevo.customViews.CurvedSmallTextView2;
import com.raldevo.customViews.CurvedTextView;
import com.raldevo.customViews.GraphicsView;
import com.raldevo.featureStories.ConsultantStoriesList;
import com.raldevo.featureStories.ConsultantStoryListItem;
import com.raldevo.featureStories.Story;
import com.raldevo.models.kundli.KundliSortedList.Datum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The first files of the build: models, custom views, the Glide module, the SIM receiver. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstFilesTest {

    /**
     * Application context used for views, broadcasts and preferences; Robolectric gives each test
     * a fresh application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void kundliRecordBuildsBirthTextsFromItsJson() {
        // Gson fills the record straight from JSON: month 3 becomes March, and hour 14 with min 5
        // is 14:05, which the 12-hour time text shows as 02:05 PM.
        Datum d = new Gson().fromJson("{\"day\":5,\"month\":3,\"year\":1990,\"hour\":14,\"min\":5,\"isSelected\":true}", Datum.class);
        assertEquals("05-March-1990", d.getConstructedDOB());
        assertEquals("02:05 PM", d.getConstructedTOB());
        // The JSON has no partner fields, so the partner time text must be empty rather than null.
        assertEquals("", d.getConstructedPartnerTOB());
    }

    @Test
    public void curvedTextIsDrawnOnlyForFourToTenCharacters() {
        // All three curved views share one rule: six letters must leave ink and two must leave
        // none, checked on the same view.
        for (TextView view : Arrays.asList(new CurvedTextView(context), new CurvedSmallTextView(context), new CurvedSmallTextView2(context))) {
            view.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
            view.setText("ABCDEF");
            assertTrue(view.getClass().getSimpleName(), inkOf(view) > 0);
            view.setText("AB");
            // Each draw goes to a fresh transparent bitmap, so zero here proves the short text
            // draws nothing at all.
            assertEquals(view.getClass().getSimpleName(), 0, inkOf(view));
        }
    }

    @Test
    public void graphicsViewBuildsItsPathBeforeDrawing() {
        // Passes only if draw does not throw, which needs the path to exist once layout has run
        // and before onDraw uses it.
        GraphicsView view = new GraphicsView(context, null);
        // Layout is called without a measure pass, so the view gets its size from layout alone.
        view.layout(0, 0, 200, 200);
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void fontTextViewsTakeTheirAssetFont() {
        for (TextView view : Arrays.asList(new AtUtilsPoppinsSemiBoldTextView(context), new AtUtilsRailwaysBoldTextView(context), new AtUtilsRailwayBoldWithoutPadding(context))) {
            // Typeface.DEFAULT here would mean the constructor did not apply the asset font.
            assertNotEquals(view.getClass().getSimpleName(), Typeface.DEFAULT, view.getTypeface());
        }
    }

    @Test
    public void glideFindsTheOkHttpModuleInTheManifest() {
        // ManifestParser reads GlideModule meta-data entries from the merged manifest; exactly one
        // must be declared, and it must be the app's module.
        List<GlideModule> modules = new ManifestParser(context).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof CustomGlideModule);
    }

    @Test
    public void storyListSurvivesTheIntentParcel() {
        List<Story> stories = new ArrayList<>();
        stories.add(new Story(7L, 11L, "Asha", "https://x/1.jpg", true));
        ConsultantStoriesList list = new ConsultantStoriesList(Arrays.asList(new ConsultantStoryListItem(stories, 5000L, "Asha", 7L, "pic")), 2);
        // Uses the same Parcel write and read an Intent extra goes through.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(list, 0);
        // Rewinds to the start, or the read would begin past the written data.
        parcel.setDataPosition(0);
        ConsultantStoriesList back = parcel.readParcelable(ConsultantStoriesList.class.getClassLoader());
        // Equality compares content; the nested story id then confirms the inner story lists were
        // written and read back.
        assertEquals(list, back);
        assertEquals(11L, back.getStoriesList().get(0).getStories().get(0).getStoryId());
    }

    @Test
    public void simStateBroadcastIsRecordedAndTold() {
        List<Map<String, ?>> told = new ArrayList<>();
        // The callback is a Kotlin function, so from Java it has to return Unit explicitly.
        SimStateRegistry.INSTANCE.callbacks().add(snapshot -> { told.add(snapshot); return kotlin.Unit.INSTANCE; });
        context.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        // A broadcast without the "ss" extra must be ignored, so exactly one callback is expected.
        context.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        // Broadcast receivers run on the main looper, so it is idled before the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(1, told.size());
        assertEquals("ABSENT", told.get(0).get("simState"));
        // The state must also be stored in the tesseract_sim_state preferences under simState.
        assertEquals("ABSENT", context.getSharedPreferences("tesseract_sim_state", 0).getString("simState", null));
    }

    @Test
    public void approveMutationDeclaresExactlyTheFundingOptionsItPasses() {
        // get(true, false) asks for the primary funding option only, so the query must declare and
        // pass that variable and leave out the secondary ones.
        String text = ApproveMemberPaymentQuery.INSTANCE.get(true, false);
        assertTrue(text.startsWith("mutation APPROVE_MEMBER_PAYMENT("));
        assertTrue(text.contains("$primaryFundingOptionId: String") && text.contains("primaryFundingOptionId: $primaryFundingOptionId,"));
        assertFalse(text.contains("secondaryFundingOptionIds"));
    }

    /**
     * Measures and lays out the view at exactly 300x300, draws it on a transparent bitmap and
     * counts the non-transparent pixels on every second row and column, a 150x150 sample of 22,500
     * points; zero means nothing was drawn.
     */
    private static int inkOf(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(bitmap));
        int ink = 0;
        for (int x = 0; x < 300; x += 2) for (int y = 0; y < 300; y += 2) if (Color.alpha(bitmap.getPixel(x, y)) != 0) ink++;
        return ink;
    }
}
