/*
 * Lets the user choose the locale that controls how numbers and currency are displayed. Each
 * resume rebuilds a sorted list of every locale that has both a language and a country. Each row
 * shows a sample amount in that locale's currency and number formats, and the current locale's row
 * carries a checkmark. A tap maps the row text back to its Locale, stores it in shared
 * preferences, updates the Formatter and FinancialCalculator singletons, saves the calculator
 * state and closes the activity.
 */
package com.valbevan.cashcalculator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.EFragment;

@EFragment
public class RegionConfigurationFragment extends ListFragment {

    /**
     * Row text is the key, so two locales that produce identical text share one entry, and only
     * the last one put survives.
     */
    private Map<String, Locale> localeMap;
    /**
     * Kept in the same sorted order as the adapter, so a clicked position indexes it directly.
     */
    private String[] localeListStrings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("RCF", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_region_configuration, container);
        return rootView;
    }

    public void setupViews() {
        Log.d("RCF", "setupViews()");
        Locale[] allLocales = Locale.getAvailableLocales();
        Log.d("RCF", "allLocales: " + allLocales);
        localeMap = new HashMap<String, Locale>();

        Formatter formatter = Formatter.getInstance();

        Locale currentLocale = formatter.getCurrentLocale();
        String currentLocaleKey = null;

        double value = 123456.78;
        for (Locale locale : allLocales) {
            String language = locale.getLanguage();
            String country = locale.getCountry();

            // Locales with an empty language or country are skipped, since the saved preference
            // string needs both parts.
            if (language.length() > 0 && country.length() > 0) {

                NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
                NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
                
                
                String possibleCheckmark = "";
                if (locale.equals(currentLocale))
                    possibleCheckmark = " \u2714 ";

                String itemstring = String.format("%s%s (%s) : %s | %s", possibleCheckmark, locale.getDisplayCountry(), locale.getDisplayLanguage(), currencyFormatter.format(value), numberFormatter.format(value));

                if (locale.equals(currentLocale))
                    currentLocaleKey = itemstring;

                localeMap.put(itemstring, locale);
            }
        }

        Set<String> localeMapKeys = localeMap.keySet();
        List<String> localeList = new LinkedList<String>();
        localeList.addAll(localeMapKeys);
        
        // The checkmark prefix starts with a space, which sorts ahead of letters, so the current
        // locale's row comes before rows that begin with a country name.
        Collections.sort(localeList);
        
        localeListStrings = localeList.toArray(new String[localeList.size()]);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, localeListStrings);

        setListAdapter(adapter);

        if (currentLocaleKey != null) {
            // Scrolls the list to the current locale's row when that row is found.
            int indexOfCurrentLocale = localeList.indexOf(currentLocaleKey);
            if (indexOfCurrentLocale >= 0) {
                getListView().setSelection(indexOfCurrentLocale);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setupViews();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);

        String itemString = localeListStrings[position];

        Locale locale = localeMap.get(itemString);

        SharedPreferences settings = getActivity().getSharedPreferences("10biiPreferences", 0);
        SharedPreferences.Editor editor = settings.edit();
        // Joins language and country with an underscore, so en and US give en_US; the same string
        // goes to the preferences and to the calculator's region.
        String localeString = String.format("%s_%s", locale.getLanguage(), locale.getCountry());
        editor.putString("locale", localeString);
        editor.commit();
        
        Formatter formatter = Formatter.getInstance();
        formatter.updateLocale(locale);

        FinancialCalculator calculator = FinancialCalculator.getInstance();
        calculator.setRegion(localeString);

        try {
            DBAdapter dbAdapter = new DBAdapter(getActivity());
            dbAdapter.openWritable();
            // Persists the calculator with its new region; a failure is reported and then
            // rethrown.
            dbAdapter.saveState(calculator, null);
            dbAdapter.close();
        } catch (RuntimeException e)  {
            ZOMG.reportError(getActivity(), "saveState", e);
            throw e;
        }

        getActivity().finish();
    }
}
