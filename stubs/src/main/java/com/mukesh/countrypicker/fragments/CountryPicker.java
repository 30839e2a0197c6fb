/*
 * Stand-in for com.mukesh.countrypicker.fragments.CountryPicker (the "country-picker" library, not
 * served by any registry). Written from the app's calls only.
 *
 * A support DialogFragment listing a handful of countries (name, ISO code, dial code) with a search
 * box; tapping one reports it to the listener. This stand-in ships no flag images, so the flag
 * drawable id reported is 0.
 */
package com.mukesh.countrypicker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mukesh.countrypicker.interfaces.CountryPickerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * filter rebuilds shown and the adapter's labels in the same order, so a tapped list position
 * indexes shown directly. A query is trimmed and matched without regard to case: a country matches
 * if its name contains the query, its dial code contains it, or its code equals it. For example,
 * "gh" gives only Ghana, and an empty query lists all fourteen entries.
 */
public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";

    // name, ISO 3166 code, dial code
    private static final String[][] COUNTRIES = {
            {"Egypt", "EG", "+20"},
            {"Ethiopia", "ET", "+251"},
            {"Ghana", "GH", "+233"},
            {"India", "IN", "+91"},
            {"Kenya", "KE", "+254"},
            {"Nigeria", "NG", "+234"},
            {"Pakistan", "PK", "+92"},
            {"Rwanda", "RW", "+250"},
            {"South Africa", "ZA", "+27"},
            {"Tanzania", "TZ", "+255"},
            {"Uganda", "UG", "+256"},
            {"United Arab Emirates", "AE", "+971"},
            {"United Kingdom", "GB", "+44"},
            {"United States", "US", "+1"},
    };

    private CountryPickerListener listener;
    private final List<String[]> shown = new ArrayList<>();

    public CountryPicker() {
    }

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        String title = getArguments() == null ? null : getArguments().getString(ARG_TITLE);
        if (getDialog() != null) {
            getDialog().setTitle(title);
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, new ArrayList<String>());
        filter("", adapter);

        EditText search = new EditText(context);
        search.setHint("Search...");
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString(), adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] country = shown.get(position);
                if (listener != null) {
                    listener.onSelectCountry(country[0], country[1], country[2], 0);
                }
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(search, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void filter(String query, ArrayAdapter<String> adapter) {
        String q = query.trim().toLowerCase(Locale.US);
        shown.clear();
        List<String> labels = new ArrayList<>();
        for (String[] country : COUNTRIES) {
            if (q.isEmpty() || country[0].toLowerCase(Locale.US).contains(q)
                    || country[2].contains(q) || country[1].toLowerCase(Locale.US).equals(q)) {
                shown.add(country);
                labels.add(country[0] + " (" + country[2] + ")");
            }
        }
        adapter.clear();
        adapter.addAll(labels);
        adapter.notifyDataSetChanged();
    }
}
