/*
 * Shared base for the easy-mode planner screens. It inflates the subclass's layout, looks up
 * whichever standard input fields that layout contains (any may be absent, hence the null checks),
 * pairs each with its checkbox, and wires the radios, email button and Calculate button. A
 * subclass overrides onCreateView and, after calling super, registers its required fields and then
 * calls bindRequiredFieldWatchers. That order is needed because super creates the list and the
 * map. Calculate runs the subclass's calculate(), which calls super first to set periods per year
 * and hide the keyboard, then fills resultsString and shows it through revealResultString.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.util.EmailUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class EasyModeBaseFragment extends BaseFragment {

    static final String keyPart = "YOUR_LICENSE_KEY_PART";

    protected Formatter formatter;
    protected FinancialCalculator calculator;
    /**
     * Applied as minimum sizes to the scroll view and its content in onCreateView, so the setters
     * only take effect when called before the view is created.
     */
    private int minWidth;
    private int minHeight;

    protected ScrollView rootScrollView;
    protected LinearLayout scrollContentView;
    protected ImageButton buttonEmailResults;
    protected ImageButton buttonCalculate;
    protected ImageView checkboxCalculate;
    protected String resultsString;
    protected TextView resultsTextView;
    protected View resultsView;
    /**
     * saves associations between text fields and checkboxes. Even though checkboxes aren't always
     * required fields, it's necessary to track them if they'll be toggled.
     */
    protected Map<EditText, ImageView> checkboxesForTextFields;

    /**
     * Fields that must be non-empty before Calculate is enabled. Created fresh in each
     * onCreateView and filled by subclasses through addRequiredField.
     */
    private List<EditText> requiredFields;

    protected EditText fieldN;
    protected ImageView checkboxN;
    protected RadioButton radioNYears;
    protected RadioButton radioNMonths;
    /**
     * True when the term field is in years. It defaults to years when the layout has no term
     * radios.
     */
    protected boolean nTypeYears;

    protected EditText fieldIYR;
    protected ImageView checkboxIYR;

    protected EditText fieldPV;
    protected ImageView checkboxPV;

    protected EditText fieldPMT;
    protected ImageView checkboxPMT;

    protected EditText fieldFV;
    protected ImageView checkboxFV;

    protected EditText fieldPYR;
    protected ImageView checkboxPYR;

    protected EditText fieldDownPayment;
    protected ImageView checkboxDownPayment;
    protected RadioButton radioDownPaymentCash;
    protected RadioButton radioDownPaymentPercent;
    /**
     * True when the down payment is a cash amount rather than a percentage.
     */
    protected boolean downPaymentTypeCash;

    public void setNPeriodTypeAsYears(boolean typeIsYears) {
    }

    @Override
    protected void log(String mesg) {
        // Uses the simple class name as the log tag by stripping the package prefix, so
        // com.valbevan.cashcalculator.EasyModeBalloonFragment logs as EasyModeBalloonFragment.
        String fullClassName = getClass().getName();
        String packageName = getClass().getPackage().toString().replace("package ", "");
        String className = fullClassName.replace(packageName + ".", "");
        Log.d(className, mesg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent. Every optional view below is looked up by id and may come back
        // null for layouts that lack it.
        View view = inflater.inflate(getLayoutId(), null);
        TextView textViewTitle = (TextView) view.findViewById(R.id.easyModeTitle);
        if(textViewTitle != null) {
            textViewTitle.setText(getEasyMoneyPlannerTitle());
        }

        // A fresh calculator per view, defaulting to 12 periods a year. calculate() later replaces
        // that value from the PYR field when present.
        calculator = new FinancialCalculator();
        calculator.setNumPeriodsPerYear(12);
        calculator.setPaymentAtBeginningOrEndOfPeriod(0);

        // The formatter is a shared instance, which is why formatPercent restores its digit
        // setting after use.
        formatter = Formatter.getInstance();

        requiredFields = new LinkedList<EditText>();
        checkboxesForTextFields = new HashMap<EditText, ImageView>();

        rootScrollView = (ScrollView) view.findViewById(R.id.rootView);
        rootScrollView.setMinimumWidth(minWidth);
        rootScrollView.setMinimumHeight(minHeight);

        scrollContentView = (LinearLayout) view.findViewById(R.id.scrollContentView);
        scrollContentView.setMinimumWidth(minWidth);
        scrollContentView.setMinimumHeight(minHeight);

        resultsTextView = (TextView) view.findViewById(R.id.resultsTextView);
        resultsView = view.findViewById(R.id.resultsView);

        radioDownPaymentCash = (RadioButton) view.findViewById(R.id.radioDownPaymentCash);
        radioDownPaymentPercent = (RadioButton) view.findViewById(R.id.radioDownPaymentPercent);

        // The down-payment radios are wired only when both exist. Each click records whether the
        // cash option was the one pressed.
        if(radioDownPaymentCash != null && radioDownPaymentPercent != null) {
            downPaymentTypeCash = radioDownPaymentCash.isChecked();
            View.OnClickListener radioListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton rb = (RadioButton) v;
                    setDownPaymentTypeCash(rb.equals(radioDownPaymentCash));
                }
            };
            radioDownPaymentCash.setOnClickListener(radioListener);
            radioDownPaymentPercent.setOnClickListener(radioListener);
        }

        radioNYears = (RadioButton) view.findViewById(R.id.radioNYears);
        radioNMonths = (RadioButton) view.findViewById(R.id.radioNMonths);
        if(radioNMonths != null && radioNYears != null) {
            nTypeYears = radioNYears.isChecked();
            View.OnClickListener radioListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton rb = (RadioButton) v;
                    setNTypeYears(rb.equals(radioNYears));
                }
            };
            radioNYears.setOnClickListener(radioListener);
            radioNMonths.setOnClickListener(radioListener);
        } else {
            nTypeYears = true;
        }

        // Email Results
        buttonEmailResults = (ImageButton) view.findViewById(R.id.buttonEmailResults);
        if(buttonEmailResults != null) {
            buttonEmailResults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The subject is "<app name>: <planner title>", and the signature is appended
                    // after the subclass's body. If the mail client cannot be opened, a toast
                    // shows the exception message instead.
                    String body = getEmailResultsBody();
                    String title = getEasyMoneyPlannerTitle();
                    String signature = getEmailSignature();
                    String appName = getString(R.string.app_name);
                    String subject = appName + ": " + title;

                    try {
                        EmailUtil.openEmailClient(getActivity(), subject, body + signature);
                    } catch (IOException e) {
                        Toast.makeText(getActivity(), "Unable to send email: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        fieldN = (EditText) view.findViewById(R.id.fieldN);
        if(fieldN != null) {
            // A checkbox is looked up only for a field that exists, so the map never holds keys
            // for absent fields.
            checkboxN = (ImageView) view.findViewById(R.id.checkboxN);
            checkboxesForTextFields.put(fieldN, checkboxN);
        }

        fieldIYR = (EditText) view.findViewById(R.id.fieldIYR);
        if(fieldIYR != null) {
            checkboxIYR = (ImageView) view.findViewById(R.id.checkboxIYR);
            checkboxesForTextFields.put(fieldIYR, checkboxIYR);
        }

        fieldPV = (EditText) view.findViewById(R.id.fieldPV);
        if(fieldPV != null) {
            checkboxPV = (ImageView) view.findViewById(R.id.checkboxPV);
            checkboxesForTextFields.put(fieldPV, checkboxPV);
        }

        fieldPMT = (EditText) view.findViewById(R.id.fieldPMT);
        if(fieldPMT != null) {
            checkboxPMT = (ImageView) view.findViewById(R.id.checkboxPMT);
            checkboxesForTextFields.put(fieldPMT, checkboxPMT);
        }

        fieldFV = (EditText) view.findViewById(R.id.fieldFV);
        if(fieldFV != null) {
            checkboxFV = (ImageView) view.findViewById(R.id.checkboxFV);
            checkboxesForTextFields.put(fieldFV, checkboxFV);
        }

        fieldPYR = (EditText) view.findViewById(R.id.fieldPYR);
        if(fieldPYR != null) {
            checkboxPYR = (ImageView) view.findViewById(R.id.checkboxPYR);
            checkboxesForTextFields.put(fieldPYR, checkboxPYR);
        }

        fieldDownPayment = (EditText) view.findViewById(R.id.fieldDownPayment);
        if(fieldDownPayment != null) {
            checkboxDownPayment = (ImageView) view.findViewById(R.id.checkboxDownPayment);
            checkboxesForTextFields.put(fieldDownPayment, checkboxDownPayment);

            // Only afterTextChanged does work; the other two callbacks are required by
            // TextWatcher.
            TextWatcher downPaymentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty or partial text reads as 0. A value over 100 cannot be a percentage, so
                    // the cash option is tapped for the user and the amount counts as cash.
                    if(doubleValue(fieldDownPayment) > 100) {
                        radioDownPaymentCash.performClick();
                    }
                }
            };
            fieldDownPayment.addTextChangedListener(downPaymentWatcher);
        }

        // The button and its checkbox are looked up together; setCalculateButtonEnabled later
        // dereferences both.
        buttonCalculate = (ImageButton) view.findViewById(R.id.buttonCalculate);
        if(buttonCalculate != null) {
            checkboxCalculate = (ImageView) view.findViewById(R.id.checkboxCalculate);
            buttonCalculate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calculate();
                }
            });
        }

        return view;
    }

    abstract protected String getEasyMoneyPlannerTitle();
    abstract protected int getLayoutId();
    abstract protected String getEmailResultsBody();

    @Override
    public void onResume() {
        super.onResume();
        // Asks the purchase manager to show its delayed dialog each time a planner screen resumes.
        PurchaseManager.getInstance().showDelayedAlertDialog(getActivity());
    }

    /**
     * Adds one EasyModeTextWatcher per required field, then calls afterTextChanged once with the
     * current text so fields that already hold text show their checkbox state at once. Calling
     * this twice would add a second watcher to each field. It ends by setting the Calculate button
     * from the full set of fields.
     */
    public void bindRequiredFieldWatchers() {
       for(EditText editText : requiredFields) {
            ImageView checkbox = checkboxesForTextFields.get(editText);
            EasyModeTextWatcher watcher = new EasyModeTextWatcher(this, checkbox);
            editText.addTextChangedListener(watcher);
            watcher.afterTextChanged(editText.getText());
        }
        setCalculateButtonEnabled(hasValuesInAllRequiredFields());
    }

    /**
     * Dereferences buttonCalculate and checkboxCalculate, so a layout that uses required fields
     * must contain both.
     */
    public void setCalculateButtonEnabled(boolean enabled) {
        buttonCalculate.setEnabled(enabled);
        checkboxCalculate.setSelected(enabled);
    }

    /**
     * Counts any non-empty text as a value, so "." passes here even though doubleValue reads it as
     * 0. An empty list yields true.
     */
    public boolean hasValuesInAllRequiredFields() {
        boolean hasValuesInAllRequiredFields = true;
        for(EditText editText : requiredFields) {
            if(editText.getText().length() == 0) {
                hasValuesInAllRequiredFields = false;
                break;
            }
        }
        return hasValuesInAllRequiredFields;
    }

    /**
     * A null field, empty text or a partial entry such as "." or "-" reads as 0.
     */
    public double doubleValue(EditText editText) {
        try {
            return editText != null && editText.getText().length() > 0 ? Double.parseDouble(editText.getText().toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getRealN() {
        return getRealN(fieldN, fieldPYR);
    }

    /**
     * Turns the term into payment periods: years are first turned into months, then months are
     * scaled by payments per year over 12. For 30 years at 12 a year: 360 × 12 / 12 = 360. For 18
     * months at 26 a year: 18 × 26 / 12 = 39. A missing PYR field counts as 12, but an empty one
     * reads as 0 and gives 0 periods.
     */
    public double getRealN(EditText editTextN, EditText editTextPYR) {
        double n = doubleValue(editTextN);
        double pyr = 12.0;
        if(editTextPYR != null) {
            pyr = doubleValue(editTextPYR);
        }
        if(isNTypeYears()) {
            n *= 12.0;
        }
        //else is months, use n as-is

        double numPeriods = n * pyr / 12;
        return numPeriods;
    }

    /**
     * Takes a fraction and shows it as a percent: 0.0525 becomes 5.25 formatted with numDigits
     * fraction digits plus "%". The formatter's previous digit count is read first and put back
     * afterwards, because the formatter instance is shared.
     */
    public String formatPercent(double d, int numDigits) {
        int currentNumDigits = formatter.getMaxNumFractionalDigits();
        formatter.setNumFractionalDigits(numDigits);
        String formattedString = formatter.getFloatStringFromNumber(100 * d);
        formatter.setNumFractionalDigits(currentNumDigits);
        return formattedString + "%";
    }

    public String formatPercent(double d) {
        return formatPercent(d, 1);
    }

    public Map<EditText, ImageView> getCheckboxesForTextFields() {
        return checkboxesForTextFields;
    }

    public List<EditText> getRequiredFields() {
        return requiredFields;
    }

    /**
     * Replacing the list does not remove watchers already bound to the old fields.
     */
    public void setRequiredFields(List<EditText> requiredFields) {
        this.requiredFields = requiredFields;
    }

    public void addRequiredField(EditText editText) {
        requiredFields.add(editText);
    }

    /**
     * Periods per year come from the PYR field when the layout has one, otherwise 12; an empty PYR
     * field gives 0. Subclasses call this before their own work. When nothing in the scroll view
     * has focus it reads the first required field, so the list must not be empty.
     */
    protected void calculate() {
        if(fieldPYR != null) {
            double pyr = getPYR();
            calculator.setNumPeriodsPerYear(pyr);
        } else {
            calculator.setNumPeriodsPerYear(12);
        }
        View currentFocus = rootScrollView.findFocus();
        if(currentFocus == null) {
            currentFocus = requiredFields.get(0);
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootScrollView.getWindowToken(), 0);
    }

    /**
     * The web name fills both the second and third placeholders of the signature format.
     */
    protected String getEmailSignature() {
        String appName = getString(R.string.app_name);
        String appNameWeb = getString(R.string.app_name_web);
        return String.format(getString(R.string.emailresults_signature),
                appName,
                appNameWeb,
                appNameWeb
        );
    }

    /**
     * The result string is parsed as HTML. A result view shorter than the scroll view is shown by
     * scrolling to the bottom; otherwise the scroll stops at the top of the Calculate button's
     * container so the start of the results stays in view. The keyboard is hidden afterwards.
     */
    public void revealResultString(String resultString) {
        resultsTextView.setText(Html.fromHtml(resultString));
        resultsView.setVisibility(View.VISIBLE);
        View parent = (View) buttonCalculate.getParent();
        if(resultsTextView.getHeight() < rootScrollView.getHeight()) {
            rootScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        } else {
            rootScrollView.smoothScrollTo(parent.getLeft(), parent.getTop());
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootScrollView.getWindowToken(), 0);
    }

    public boolean isDownPaymentTypeCash() {
        return downPaymentTypeCash;
    }

    public void setDownPaymentTypeCash(boolean downPaymentTypeCash) {
        this.downPaymentTypeCash = downPaymentTypeCash;

        //Here we validate that if switching to percent that the amount is < 100.  If it isn't,
        //strip the last digit (making the amount smaller) until it is.  This helps minimize input.
        if(!downPaymentTypeCash) {
            // Trimmed on a copy, so the field's watcher sees only the final amount and does not
            // switch back to cash on the way.
            Editable text = new SpannableStringBuilder(fieldDownPayment.getText());
            try {
                // For example, 250 loses its last digit to become 25 and stops, and 100 becomes
                // 10.
                while(text.length() > 0 && Double.parseDouble(text.toString()) >= 100) {
                    text.delete(text.length() - 1, text.length());
                }
            } catch (NumberFormatException e) {
                // Partial entry such as "." or "-" is not a number yet; it is kept as typed.
            }
            // Writing the trimmed copy back fires the field's watcher once with the final value.
            fieldDownPayment.setText(text);
        }
    }

    public boolean isNTypeYears() {
        return nTypeYears;
    }

    public void setNTypeYears(boolean nTypeYears) {
        this.nTypeYears = nTypeYears;
    }

    public double getPV() {
        return fieldPV != null ? doubleValue(fieldPV) : 0;
    }

    public double getIYR() {
        return fieldIYR != null ? doubleValue(fieldIYR) : 0;
    }

    /**
     * Returned as a negative number to match the calculator's sign convention for cash paid out.
     */
    public double getPMTNegative() {
        return fieldPMT != null ? (-1 * doubleValue(fieldPMT)) : 0;
    }

    public double getFV() {
        return fieldFV != null ? doubleValue(fieldFV) : 0;
    }

    public double getPYR() {
        return fieldPYR != null ? doubleValue(fieldPYR) : 0;
    }

    public double getDownPayment() {
        return fieldDownPayment != null ? doubleValue(fieldDownPayment) : 0;
    }

    /**
     * Yields null when the layout has no such field. The same holds for the other three field
     * formatters below.
     */
    public String formatCurrencyPV() {
        return fieldPV != null ? formatCurrency(fieldPV) : null;
    }

    public String formatCurrencyPMT() {
        return fieldPMT != null ? formatCurrency(fieldPMT) : null;
    }

    public String formatCurrencyFV() {
        return fieldFV != null ? formatCurrency(fieldFV) : null;
    }

    public String formatCurrencyDownPayment() {
        return fieldDownPayment != null ? formatCurrency(fieldDownPayment) : null;
    }

    public String formatCurrency(EditText field) {
        return formatCurrency(field.getText().toString());
    }

    /**
     * Parses the raw text with Double.parseDouble, so unlike doubleValue an empty or partial entry
     * throws NumberFormatException here.
     */
    public String formatCurrency(String string) {
        return formatCurrency(Double.parseDouble(string));
    }

    public String formatCurrency(double number) {
        return formatter.getCurrencyStringFromNumber(number);
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }
}
