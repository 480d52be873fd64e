/*
 * Wraps the intake_po layout: the static factories all end in bind, and the constructor resolves
 * every public field with one findViewById from root, in declaration order, so the fields are
 * fixed for the binding's life. After a header block and eight dot/imageView pairs, the fields
 * fall into eight runs, each headed by one of view1 to view8. The binding sets no listener, text,
 * adapter or visibility; callers do all of that through the public fields.
 */
package com.raldevo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;

/** View binding of layout intake_po.xml (written by hand: the build has no view binding); each step view, dot and button once. */
public final class IntakePoBinding {
    /**
     * The view the constructor searched from and that getRoot returns; it is whatever view bind
     * received.
     */
    private final View root;
    /**
     * Typed View, so any view class may carry btnBack in this layout; callers must cast before
     * making class-specific calls.
     */
    public final View btnBack;
    public final TextView titleText;
    public final ImageView leftImage;
    public final ImageView astrologerImage;
    public final ImageView rightImage;
    /**
     * Each dotN is a RelativeLayout paired with the imageViewN declared after it, for N from 1 to
     * 8; a view of another class under a dot id fails the cast in the constructor.
     */
    public final RelativeLayout dot1;
    public final ImageView imageView1;
    public final RelativeLayout dot2;
    public final ImageView imageView2;
    public final RelativeLayout dot3;
    public final ImageView imageView3;
    public final RelativeLayout dot4;
    public final ImageView imageView4;
    public final RelativeLayout dot5;
    public final ImageView imageView5;
    public final RelativeLayout dot6;
    public final ImageView imageView6;
    public final RelativeLayout dot7;
    public final ImageView imageView7;
    public final RelativeLayout dot8;
    public final ImageView imageView8;
    /**
     * view1 to view8 must be LinearLayouts; each heads a run of fields that lasts until the next
     * viewN.
     */
    public final LinearLayout view1;
    public final View nameContainer;
    public final EditText nameInput;
    public final RelativeLayout btnSubmit1;
    public final TextView submitTxt1;
    public final View nameNextButton;
    public final LinearLayout view2;
    public final View genderContainer;
    public final View genderLayout;
    public final View maleButton;
    public final View maleGenderView;
    public final View femaleButton;
    public final View femaleGenderView;
    public final View otherGenderButton;
    public final View otherGenderView;
    public final View genderNextButton;
    public final View genderButton;
    public final LinearLayout view3;
    public final View dobContainer;
    /**
     * DatePicker and the CheckBox below are the only date and checkbox widgets typed here; a
     * layout that swaps either for another class fails when the binding is built, not at first
     * use.
     */
    public final DatePicker datePicker;
    public final View dontKnowBirthLayout;
    public final CheckBox dontKnowBirthCheckBox;
    public final View dobButton;
    public final View dobNextButton;
    public final LinearLayout view4;
    public final View timeOfBirthContainer;
    public final View timeOfBirthOptionsLayout;
    public final View tobKnownButton;
    public final View tobUnknownButton;
    public final View timeOfBirthPickerLayout;
    public final TimePicker timePicker;
    public final View unknownTimeButton;
    public final View birthTimeEnabledLayout;
    public final View birthTimeDisabledLayout;
    public final View tobButton;
    public final View tobNextButton;
    public final LinearLayout view5;
    public final View locationContainer;
    public final TextView placeOfBirthText;
    public final View placeSearchButton;
    public final View recentPlacesTitle;
    /**
     * recentPlacesList, questionsRecyclerView and languageRecyclerView get no adapter or layout
     * manager from this class, and a RecyclerView without a layout manager lays out no children.
     */
    public final RecyclerView recentPlacesList;
    public final View nextButton;
    /**
     * firstNextButton, secondNextButton, thirdNextButton and startButton are TextViews while the
     * matching nextButton, maritalNextButton, questionNextButton and languageNextButton are plain
     * Views, so only the TextViews take setText without a cast.
     */
    public final TextView firstNextButton;
    public final LinearLayout view6;
    public final View maritalStatusContainer;
    public final View maritalStatusLayout;
    public final View marriedCircle;
    public final View singleCircle;
    public final View dobStepLayout;
    public final TextView dobStepButton;
    public final View specialLocaleLayout;
    public final TextView callModeButton;
    public final View maritalNextLayout;
    public final View maritalNextButton;
    public final TextView secondNextButton;
    public final LinearLayout view7;
    public final View placeContainer;
    public final RecyclerView questionsRecyclerView;
    public final View questionNextButton;
    public final TextView thirdNextButton;
    public final LinearLayout view8;
    public final RecyclerView languageRecyclerView;
    public final View languageNextButton;
    public final TextView startButton;

    private IntakePoBinding(View root) {
        this.root = root;
        // Each lookup searches root's whole subtree depth-first and takes the first match, so an
        // id used twice in the layout binds the first view found.
        btnBack = root.findViewById(R.id.btnBack);
        titleText = root.findViewById(R.id.titleText);
        leftImage = root.findViewById(R.id.leftImage);
        astrologerImage = root.findViewById(R.id.astrologerImage);
        rightImage = root.findViewById(R.id.rightImage);
        // Pairs are resolved dot first, then image, following the declaration order; the order
        // itself has no effect, since every lookup starts again from root.
        dot1 = root.findViewById(R.id.dot1);
        imageView1 = root.findViewById(R.id.imageView1);
        dot2 = root.findViewById(R.id.dot2);
        imageView2 = root.findViewById(R.id.imageView2);
        dot3 = root.findViewById(R.id.dot3);
        imageView3 = root.findViewById(R.id.imageView3);
        dot4 = root.findViewById(R.id.dot4);
        imageView4 = root.findViewById(R.id.imageView4);
        dot5 = root.findViewById(R.id.dot5);
        imageView5 = root.findViewById(R.id.imageView5);
        dot6 = root.findViewById(R.id.dot6);
        imageView6 = root.findViewById(R.id.imageView6);
        dot7 = root.findViewById(R.id.dot7);
        imageView7 = root.findViewById(R.id.imageView7);
        dot8 = root.findViewById(R.id.dot8);
        imageView8 = root.findViewById(R.id.imageView8);
        // A step container and the views declared after it are found separately from root, so
        // nothing here checks that they are nested inside view1.
        view1 = root.findViewById(R.id.view1);
        nameContainer = root.findViewById(R.id.nameContainer);
        nameInput = root.findViewById(R.id.nameInput);
        btnSubmit1 = root.findViewById(R.id.btnSubmit1);
        submitTxt1 = root.findViewById(R.id.submitTxt1);
        nameNextButton = root.findViewById(R.id.nameNextButton);
        view2 = root.findViewById(R.id.view2);
        genderContainer = root.findViewById(R.id.genderContainer);
        genderLayout = root.findViewById(R.id.genderLayout);
        maleButton = root.findViewById(R.id.maleButton);
        maleGenderView = root.findViewById(R.id.maleGenderView);
        femaleButton = root.findViewById(R.id.femaleButton);
        femaleGenderView = root.findViewById(R.id.femaleGenderView);
        otherGenderButton = root.findViewById(R.id.otherGenderButton);
        otherGenderView = root.findViewById(R.id.otherGenderView);
        genderNextButton = root.findViewById(R.id.genderNextButton);
        genderButton = root.findViewById(R.id.genderButton);
        view3 = root.findViewById(R.id.view3);
        dobContainer = root.findViewById(R.id.dobContainer);
        // The generic findViewById result is cast to DatePicker on assignment, which is where a
        // wrong widget type in intake_po surfaces as ClassCastException.
        datePicker = root.findViewById(R.id.datePicker);
        dontKnowBirthLayout = root.findViewById(R.id.dontKnowBirthLayout);
        dontKnowBirthCheckBox = root.findViewById(R.id.dontKnowBirthCheckBox);
        dobButton = root.findViewById(R.id.dobButton);
        dobNextButton = root.findViewById(R.id.dobNextButton);
        view4 = root.findViewById(R.id.view4);
        timeOfBirthContainer = root.findViewById(R.id.timeOfBirthContainer);
        timeOfBirthOptionsLayout = root.findViewById(R.id.timeOfBirthOptionsLayout);
        tobKnownButton = root.findViewById(R.id.tobKnownButton);
        tobUnknownButton = root.findViewById(R.id.tobUnknownButton);
        timeOfBirthPickerLayout = root.findViewById(R.id.timeOfBirthPickerLayout);
        timePicker = root.findViewById(R.id.timePicker);
        unknownTimeButton = root.findViewById(R.id.unknownTimeButton);
        birthTimeEnabledLayout = root.findViewById(R.id.birthTimeEnabledLayout);
        birthTimeDisabledLayout = root.findViewById(R.id.birthTimeDisabledLayout);
        tobButton = root.findViewById(R.id.tobButton);
        tobNextButton = root.findViewById(R.id.tobNextButton);
        view5 = root.findViewById(R.id.view5);
        locationContainer = root.findViewById(R.id.locationContainer);
        placeOfBirthText = root.findViewById(R.id.placeOfBirthText);
        placeSearchButton = root.findViewById(R.id.placeSearchButton);
        recentPlacesTitle = root.findViewById(R.id.recentPlacesTitle);
        recentPlacesList = root.findViewById(R.id.recentPlacesList);
        nextButton = root.findViewById(R.id.nextButton);
        firstNextButton = root.findViewById(R.id.firstNextButton);
        view6 = root.findViewById(R.id.view6);
        maritalStatusContainer = root.findViewById(R.id.maritalStatusContainer);
        maritalStatusLayout = root.findViewById(R.id.maritalStatusLayout);
        marriedCircle = root.findViewById(R.id.marriedCircle);
        singleCircle = root.findViewById(R.id.singleCircle);
        dobStepLayout = root.findViewById(R.id.dobStepLayout);
        dobStepButton = root.findViewById(R.id.dobStepButton);
        specialLocaleLayout = root.findViewById(R.id.specialLocaleLayout);
        callModeButton = root.findViewById(R.id.callModeButton);
        maritalNextLayout = root.findViewById(R.id.maritalNextLayout);
        maritalNextButton = root.findViewById(R.id.maritalNextButton);
        secondNextButton = root.findViewById(R.id.secondNextButton);
        view7 = root.findViewById(R.id.view7);
        placeContainer = root.findViewById(R.id.placeContainer);
        questionsRecyclerView = root.findViewById(R.id.questionsRecyclerView);
        questionNextButton = root.findViewById(R.id.questionNextButton);
        thirdNextButton = root.findViewById(R.id.thirdNextButton);
        view8 = root.findViewById(R.id.view8);
        languageRecyclerView = root.findViewById(R.id.languageRecyclerView);
        languageNextButton = root.findViewById(R.id.languageNextButton);
        // After the last lookup, each field holds either the view found or null for an id absent
        // from the layout; none is looked up again later.
        startButton = root.findViewById(R.id.startButton);
    }

    public View getRoot() {
        return root;
    }

    public static IntakePoBinding inflate(LayoutInflater inflater) {
        // With a null parent and attach false, the inflated top view is returned, and its layout_
        // attributes are not applied because no parent resolves them.
        return inflate(inflater, null, false);
    }

    public static IntakePoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // With attach true, LayoutInflater adds the layout to parent and returns parent, so parent
        // becomes root; with attach false, parent only supplies layout params.
        return bind(inflater.inflate(R.layout.intake_po, parent, attach));
    }

    public static IntakePoBinding bind(View view) {
        // Accepts any view; nothing checks that it came from intake_po, so a foreign view yields
        // null fields or cast failures.
        return new IntakePoBinding(view);
    }
}
