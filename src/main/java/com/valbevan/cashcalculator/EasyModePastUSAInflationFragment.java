package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Moves an amount from one year to another by the ratio of the two years' US consumer price index
 * (CPI-U annual averages, read from an asset as InflationData rows).
 */
public class EasyModePastUSAInflationFragment extends EasyModeBaseFragment {

    /**
     * JSON array of InflationData objects, one per year, oldest first.
     */
    static final String CPI_ASSET = "usa_cpi_u_annual_average.json";

    protected EditText fieldYearFrom;
    protected ImageView checkboxYearFrom;

    protected EditText fieldYearTo;
    protected ImageView checkboxYearTo;

    private Map<String, InflationData> inflationDataForYear;
    private String firstYear;
    private String lastYear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        fieldYearFrom = (EditText) view.findViewById(R.id.fieldYearFrom);
        checkboxYearFrom = (ImageView) view.findViewById(R.id.checkboxYearFrom);
        fieldYearTo = (EditText) view.findViewById(R.id.fieldYearTo);
        checkboxYearTo = (ImageView) view.findViewById(R.id.checkboxYearTo);
        // The year fields are not part of EasyModeBaseFragment creation, must be added here
        checkboxesForTextFields.put(fieldYearFrom, checkboxYearFrom);
        checkboxesForTextFields.put(fieldYearTo, checkboxYearTo);

        loadInflationData();
        TextView labelYearRange = (TextView) view.findViewById(R.id.labelYearRange);
        labelYearRange.setText(String.format(getString(R.string.pastusainflation_year_range), firstYear, lastYear));

        // Required fields: the amount (PV) and both years.
        addRequiredField(fieldPV);
        addRequiredField(fieldYearFrom);
        addRequiredField(fieldYearTo);
        bindRequiredFieldWatchers();

        return view;
    }

    /**
     * Reads the CPI asset into inflationDataForYear, keyed by year, and notes its first and last
     * year.
     */
    private void loadInflationData() {
        inflationDataForYear = new HashMap<String, InflationData>();
        try {
            InputStream inputStream = getActivity().getAssets().open(CPI_ASSET);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line).append('\n');
            }
            reader.close();

            JSONArray rows = new JSONArray(json.toString());
            for (int i = 0; i < rows.length(); i++) {
                InflationData inflationData = new InflationData(rows.getJSONObject(i));
                inflationDataForYear.put(inflationData.getYear(), inflationData);
                if (i == 0) {
                    firstYear = inflationData.getYear();
                }
                lastYear = inflationData.getYear();
            }
        } catch (IOException e) {
            ZOMG.reportError(getActivity(), "EasyModePastUSAInflationFragment.loadInflationData", e);
        } catch (JSONException e) {
            ZOMG.reportError(getActivity(), "EasyModePastUSAInflationFragment.loadInflationData", e);
        }
    }

    /**
     * The row for the year typed in the field, or null when the table has no such year.
     */
    private InflationData inflationDataForField(EditText field) {
        String year = field.getText().toString().trim();
        try {
            // "0" prefixes and the like are dropped so the text matches the table's keys.
            year = String.valueOf(Integer.parseInt(year));
        } catch (NumberFormatException e) {
            return null;
        }
        return inflationDataForYear.get(year);
    }

    @Override
    protected void calculate() {
        super.calculate();

        InflationData from = inflationDataForField(fieldYearFrom);
        InflationData to = inflationDataForField(fieldYearTo);

        if (from == null || to == null) {
            resultsString = String.format(getString(R.string.pastusainflation_year_out_of_range), firstYear, lastYear);
        } else {
            // Example: 100 in 1913 (CPI 9.9) is 100 * 304.702 / 9.9 = 3,077.80 in 2023.
            double amount = getPV();
            double ratio = to.getCPIIndexDouble() / from.getCPIIndexDouble();
            double convertedAmount = amount * ratio;
            resultsString = String.format(getString(R.string.pastusainflation_result),
                    formatCurrency(amount),
                    from.getYear(),
                    formatCurrency(convertedAmount),
                    to.getYear(),
                    formatPercent(ratio - 1, 1));
        }

        revealResultString(resultsString);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easymode_pastusainflation;
    }

    @Override
    protected String getEmailResultsBody() {
        return resultsString;
    }

    @Override
    protected String getEasyMoneyPlannerTitle() {
        return getString(R.string.planner_pastusainflation);
    }
}
