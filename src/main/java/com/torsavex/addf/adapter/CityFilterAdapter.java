/*
 * Lists the city choices for a filter and falls back to a single entry when no cities have been
 * loaded. With cityMode 0 the fallback is an all-cities entry. With cityMode 1 the fallback is the
 * saved city read from preferences, used only when its id is not -1. getCount and getCity agree on
 * this fallback: an empty list reports one row, and getCity returns selectedCity for any position.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.model.City;
import com.tool.common.utils.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CityFilterAdapter extends BaseListAdapter {
    private int cityMode = 0;
    private City defaultCity = City.createAllCity();
    private City savedCity;
    private City selectedCity;

    public CityFilterAdapter(Context context, int cityMode) {
        super(context);
        this.cityMode = cityMode;
        if (this.cityMode == 1) {
            // Only mode 1 reads the saved city, so in mode 0 savedCity stays null.
            loadSavedCity();
        }
        if (savedCity != null && savedCity.cityId != -1) {
            selectedCity = savedCity;
        } else if (this.cityMode == 0) {
            selectedCity = defaultCity;
        }
    }

    private void loadSavedCity() {
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        // Expects a JSON object with an int id and a string city. Missing keys give 0 and an empty
        // name through optInt and optString, and malformed JSON throws before savedCity is
        // assigned, leaving it null.
        String userCityStr = helper.getString("user_city","");
        if (!TextUtils.isEmpty(userCityStr)) {
            try {
                JSONObject obj = new JSONObject(userCityStr);
                this.savedCity = new City();
                this.savedCity.cityId = obj.optInt("id");
                this.savedCity.cityName = obj.optString("city");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // For example, mode 1 with a saved city whose id is -1 and no loaded cities gives 0 rows,
        // since selectedCity was never set in that case.
        if (count == 0 && (cityMode == 0 || (cityMode == 1 && savedCity != null && savedCity.cityId != -1))) {
            return 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_filter_city, parent, false);
            holder = new CityViewHolder();
            holder.cityName = (TextView) convertView.findViewById(R.id.filter_city);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        City city = getCity(position);
        holder.cityName.setText(city.cityName);
        return convertView;
    }

    public City getCity(int position) {
        // With nothing loaded, every position resolves to selectedCity, which matches the single
        // row getCount reports.
        if (super.getCount() == 0) {
            return selectedCity;
        }
        return (City) super.getItem(position);
    }

    static class CityViewHolder {
        public TextView cityName;
    }
}
