/*
 * Screen that edits the user's match filters: who they are looking for, an age range and which
 * social accounts count, all kept in PreferenceHelper under keys shared with the sub-screens. The
 * age range is picked in place through an options picker, while the other two open child
 * activities whose results come back through onActivityResult. Each path sets filtersChanged when
 * a value changed; leaving through back then broadcasts a refresh, recomputes
 * FilterSettings.isFilterSet through onPrepared and refreshes the disk params. onCreate must load
 * the age range before building the views, because the age label reads minAge and maxAge.
 */
package com.torsavex.addf.ui.filter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.adapter.FilterAdapter;
import com.torsavex.addf.manager.FilterSettings;
import com.torsavex.addf.model.City;
import com.torsavex.addf.model.FilterItem;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.mmstar.pickerview.OptionsPickerView;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends BaseSupportActivity implements View.OnClickListener {

    private HeaderView headerView;
    private TextView lookingForText;
    private TextView ageRangeText;
    private TextView socialAccountText;
    /**
     * Set by the age picker or by a RESULT_OK from a child screen; only when it is true does
     * leaving the screen send the refresh broadcast.
     */
    private boolean filtersChanged = false;

    /**
     * Request codes that onActivityResult uses to tell which child screen has returned.
     */
    public static int REQUEST_INTEREST = 1000;
    public static int REQUEST_SOCIAL = 1001;

    private int minAge;
    private int maxAge;
    /**
     * Ages 13 to 99 in order, so an age's picker index is the age minus 13; built by loadAgeRange.
     */
    private ArrayList ageList;

    /**
     * Records that the picker was opened, so the back key closes the picker first instead of
     * leaving the screen.
     */
    private boolean agePickerShown = false;


    private OptionsPickerView agePicker;

    /**
     * Shows the name of the filter item whose sortOrder equals the saved gender and whose maxCount
     * equals the saved interest, with the gender default taken from a resource. If no item
     * matches, the label is left unchanged; if several match, the last one wins.
     */
    private void updateLookingForText() {
        int defaultGendertype = getResources().getInteger(R.integer.default_filter_gender);
        int lastInterestIn = PreferenceHelper.getInstance(this).getInt("filter_interest_in", 0);
        int lastGender = PreferenceHelper.getInstance(this).getInt("filter_gender", defaultGendertype);
        for (FilterItem item : FilterAdapter.getFilterItems()) {
            if (item.sortOrder == lastGender && item.maxCount == lastInterestIn) {
                lookingForText.setText(item.name);
            }
        }
    }

    /**
     * Runs only after a change, so backing out of an untouched screen sends no broadcast and does
     * not recompute whether a filter is set.
     */
    private void notifyFilterChanged() {
        if (filtersChanged) {
            BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.Refresh_User"));
            onPrepared();
            FilterSettings.refreshDiskParams(this);
        }
    }

    private void updateAgeText() {
        ageRangeText.setText(minAge + " to " + maxAge);
    }

    private void initViews() {
        setContentView(R.layout.ac_user_filter);
        headerView = (HeaderView) findViewById(R.id.filter_title);
        headerView.setTitle(getResources().getString(R.string.text_filter));

        // Done button leaves the screen; changed filters are applied in onBackPressed()
        TextView done = UIUtil.createTitleTextView(this, "Done", R.color.titleMenuColorEdit);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logEvent(FilterActivity.this, "save_filter");
                onBackPressed();
            }
        });
        headerView.setRightView(done);

        lookingForText = (TextView) findViewById(R.id.filter_looking_for);
        ageRangeText = (TextView) findViewById(R.id.filter_age_range);
        socialAccountText = (TextView) findViewById(R.id.filter_social_account);
        findViewById(R.id.filter_looking_for_layout).setOnClickListener(this);
        findViewById(R.id.filter_age_range_layout).setOnClickListener(this);
        findViewById(R.id.filter_social_account_layout).setOnClickListener(this);


        // All three labels are filled from saved values; the age label depends on loadAgeRange
        // having run first.
        updateLookingForText();
        updateAgeText();
        updateSocialText();

    }


    /**
     * Reads the saved age range, resetting it to 13..99 when it is out of bounds,
     * and builds the list of selectable ages.
     */
    private void loadAgeRange() {
        maxAge = PreferenceHelper.getInstance(this).getInt("filter_age_max", 99);
        minAge = PreferenceHelper.getInstance(this).getInt("filter_age_min", 13);
        if (maxAge < 13 || maxAge > 99) {
            maxAge = 99;
        }
        if (minAge < 13 || minAge > 99) {
            minAge = 13;
        }
        // A reversed pair such as min 40 and max 30 passes both single-value checks, so the pair
        // falls back to the full 13 to 99 range.
        if (minAge > maxAge) {
            minAge = 13;
            maxAge = 99;
        }
        ageList = new ArrayList<>();
        // Holds 87 values, 13 through 99 inclusive.
        for (int i = 13; i < 100; i++) {
            ageList.add(i);
        }
    }

    /**
     * Shows a {@link OptionsPickerView} to let the user choose an age range.
     * A selection whose minimum age is greater than its maximum age is ignored.
     */
    private void showAgePicker() {
        // The picker is built once and reused, so its starting selection comes from minAge and
        // maxAge only on the first show; later shows keep whatever the picker last held.
        if (agePicker == null) {
            agePicker = new OptionsPickerView<Integer>(this);
            agePicker.setTitleText("Select Age Range");
            // Both columns share one age list: the first column picks the minimum and the second
            // picks the maximum.
            ArrayList<List<Integer>> options2Items = new ArrayList<>();
            options2Items.add(ageList);
            agePicker.setPicker(ageList, options2Items, false);
            agePicker.setCyclic(false);
            // Converts ages to list indexes; for example, minAge 18 and maxAge 35 select indexes 5
            // and 22.
            int optionMinAge = minAge - 13;
            int optionMaxAge = maxAge - 13;
            agePicker.setSelectOptions(optionMinAge, optionMaxAge);

            agePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {// Listen to the event of select your age range and save to PreferenceHelper.
                    // Indexes map back to ages through the list, so index 5 yields 18.
                    int selectedMinAge = (int) ageList.get(options1);
                    int selectedMaxAge = (int) ageList.get(option2);
                    if (selectedMinAge <= selectedMaxAge) {
                        minAge = selectedMinAge;
                        maxAge = selectedMaxAge;
                        PreferenceHelper.getInstance(FilterActivity.this).setInt("filter_age_min", minAge);
                        PreferenceHelper.getInstance(FilterActivity.this).setInt("filter_age_max", maxAge);
                        updateAgeText();
                        filtersChanged = true;
                    }
                }
            });
        }
        agePicker.show();
        agePickerShown = true;
    }

    /**
     * Shows which social accounts the filter includes.
     */
    private void updateSocialText() {
        // Each account counts as included when no preference has been saved, which matches the
        // defaults that onPrepared treats as unset.
        boolean snapchat = PreferenceHelper.getInstance(this).getBoolean("filter_snapchat", true);
        boolean instagram = PreferenceHelper.getInstance(this).getBoolean("filter_instagram", true);
        boolean kikk = PreferenceHelper.getInstance(this).getBoolean("filter_kikk_", true);

        if (snapchat && instagram && kikk) {
            socialAccountText.setText("All");
        } else {
            List<String> content = new ArrayList<>(3);
            if (snapchat) {
                content.add("Snapchat");
            }

            if (instagram) {
                content.add("Instagram");
            }

            if (kikk) {
                content.add("Kik");
            }

            // Joins whichever accounts are on; for example, Snapchat and Kik give "Snapchat &
            // Kik".
            String text = TextUtils.join(" & ", content.toArray());
            socialAccountText.setText(text);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The label is re-read from preferences whatever the result code, but only RESULT_OK
        // counts as a change. The interest screen returns RESULT_OK only when an item was tapped,
        // while the social screen returns it on every back press.
        if (requestCode == REQUEST_INTEREST) {
            updateLookingForText();
            if (resultCode == RESULT_OK) {
                filtersChanged = true;
            }
        } else if (requestCode == REQUEST_SOCIAL) {
            updateSocialText();
            if (resultCode == RESULT_OK) {
                filtersChanged = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open age picker; only a back press with no picker showing
        // applies the changes and leaves the screen.
        if (agePickerShown && agePicker != null && agePicker.isShowing()) {
            agePicker.dismiss();
            agePickerShown = false;
        } else {
            notifyFilterChanged();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.filter_looking_for_layout) {
            startActivityForResult(new Intent(this, FilterInterestActivity.class), REQUEST_INTEREST);
        } else if (id == R.id.filter_age_range_layout) {
            showAgePicker();
        } else if (id == R.id.filter_social_account_layout) {
            startActivityForResult(new Intent(this, FilterSocialAccountActivity.class), REQUEST_SOCIAL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAgeRange();
        initViews();
    }

    /**
     * Checks whether any filter differs from its default: gender, age range, interest,
     * social accounts or city. The result is also stored in {@link FilterSettings#isFilterSet}.
     *
     * @return whether a filter is set
     */
    protected boolean onPrepared() {
        // The keys and defaults here must stay in step with those used by this screen and its
        // sub-screens, or an untouched filter would read as set.
        int defaultGendertype = getResources().getInteger(R.integer.default_filter_gender);
        int filterGender = PreferenceHelper.getInstance(this).getInt("filter_gender", defaultGendertype);
        int filterMaxAge = PreferenceHelper.getInstance(this).getInt("filter_age_max", 99);
        int filterMinAge = PreferenceHelper.getInstance(this).getInt("filter_age_min", 13);
        int filterInterestedIn = PreferenceHelper.getInstance(this).getInt("filter_interest_in", 0);
        boolean filterHasKik = PreferenceHelper.getInstance(this).getBoolean("filter_kikk_", true);
        boolean filterhasInstagram = PreferenceHelper.getInstance(this).getBoolean("filter_instagram", true);
        boolean filterHasSnapchat = PreferenceHelper.getInstance(this).getBoolean("filter_snapchat", true);
        City fliterCity = City.getSavedCity(this);
        Logger.d("jdoe", "isFilterSet" + " gender = " + filterGender + " filterMaxAge = " + filterMaxAge
                + " filterMinAge = " + filterMinAge + " filterInterestedIn = " + filterInterestedIn + " filterHasKik = " + filterHasKik
                + " filterhasInstagram = " + filterhasInstagram + " filter hasinstagram = " + filterhasInstagram + " filterHasSnapchat = "
                + filterHasSnapchat);
        Logger.d("jdoe", "isFilterSet" + " return true");
        // The flag is set up front and cleared only when every value matches its default, so any
        // early return leaves it true.
        FilterSettings.isFilterSet = true;
        if (filterGender != defaultGendertype) {
            return true;
        } else if (filterMaxAge != 99) {
            return true;
        } else if (filterMinAge != 13) {
            return true;
        } else if (filterInterestedIn != 0) {
            return true;
        } else if (!filterHasKik) {
            return true;
        } else if (!filterhasInstagram) {
            return true;
        } else if (!filterHasSnapchat) {
            return true;
        } else if (fliterCity != null && fliterCity.cityId != -1) {
            return true;
        }
        Logger.d("jdoe", "isFilterSet" + " return false");
        FilterSettings.isFilterSet = false;
        return false;
    }
}
