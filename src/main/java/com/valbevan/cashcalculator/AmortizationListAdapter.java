package com.valbevan.cashcalculator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * This class functions as a virtual list of AmortizedPayments, letting us
 * easily handle large numbers of payments without worrying about memory.
 **/
public class AmortizationListAdapter extends BaseAdapter {

    /** Which amortization schedule to display. */
    private AmortizationSchedule schedule;
    /** Which payment number to start at. */
    private int displayFromPaymentNumber;
    /** On which payment number to finish off. */
    private int displayToPaymentNumber;
    /**
     * Our formatting delegate for local currency/number formatting.
     */
    private FormatterDelegate formatterDelegate;
    /**
     * The OnTouchListener for individual amortization cell TextLabels.
     */
    private View.OnTouchListener textLabelOnTouchListener;
    /**
     * The system idiomatic LayoutInflater that will translate our individual
     * cell layout XML to an actual View object.
     */
    private LayoutInflater layoutInflater;
    /**
     * Calculated row height based on system chosen list height
     */
    int rowHeight = 44;
    /**
     * Text size applied to every cell's labels.
     */
    private float calculatedTextSize = -1;
    
    
    public AmortizationListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);

        // Forces the cells shown by this adapter to recompute their shared text size instead of
        // reusing one sized for an earlier table.
        AmortizationCellTextView.UNIFORM_TEXT_SIZE = -1;

        // try to obtain the theme's listPreferredItemHeightSmall value
        TypedValue typedValue = new TypedValue();
        // Single-attribute lookup, so index 0 below refers to listPreferredItemHeightSmall.
        int[] textSizeAttr = new int[] { android.R.attr.listPreferredItemHeightSmall };
        int indexOfAttrTextSize = 0;
        TypedArray a = context.obtainStyledAttributes(typedValue.data, textSizeAttr);
        // Falls back to -1 when the theme does not define the attribute.
        rowHeight = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        // Compound assignment truncates back to int, e.g. 64 px becomes 44 (from 44.8).
        rowHeight *= .7; // make the text layouts a bit more compact
        // Returns the TypedArray to the framework's pool; it must not be used after this.
        a.recycle();
    }

    /**
     * Sets the OnTouchListener that will be used for the individual
     * TextLabels of the amortization cells.
     * 
     * @param l
     *            The OnTouchListener
     */
    public void setTextLabelOnTouchListener(View.OnTouchListener l) {
        textLabelOnTouchListener = l;
    }

    /**
     * Gets the previously set OnTouchListener used for the individual
     * TextLabels of the amortization cells.
     * 
     * @return The OnTouchListener
     */
    public View.OnTouchListener getTextLabelOnTouchListener() {
        return textLabelOnTouchListener;
    }

    public int getCount() {
        // Inclusive range, e.g. from 1 to 12 gives 12 rows.
        return displayToPaymentNumber - displayFromPaymentNumber + 1;
    }

    public Object getItem(int position) {
        // The amortization doesn't really use a list of objects, so simply
        // return the actual position instead.
        return position;
    }

    public long getItemId(int position) {
        // use the position as the id
        return position;
    }

    /**
     * Simple log shortcut (so we don't have to keep typing it out) that
     * automatically handles reading the current class name to identify the
     * log lines.
     * 
     * @param mesg
     *            The message to log
     */
    protected void log(String mesg) {
        String fullClassName = this.getClass().getName();
        String packageName = this.getClass().getPackage().toString()
                .replace("package ", "");
        String className = fullClassName.replace(packageName + ".", "");
        Log.d(className, mesg);
    }
    
    public View getView(int position, View v, ViewGroup parent) {
        
        // Payment numbers are 1-based but getPayment takes an index from 0 to getN()-1. With
        // from=5, position 0 maps to index 4.
        final int paymentIndex = (displayFromPaymentNumber + position - 1);
        AmortizedPayment payment = schedule.getPayment(paymentIndex);
        
        AmortizationCell cell;
        
        if (v == null) {
            // inflate our cell layout, as it's the first time it's being
            // used
            v = layoutInflater.inflate(R.layout.amortizationschedulecell, null);
            
            // instantiate our cell class
            cell = new AmortizationCell();
            
            // keep track of our layout view, as we'll be using it a bit
            cell.layout = (LinearLayout) v.findViewById(R.id.rootView);
                
            // configure our various views
            cell.numPaymentTextView = (AmortizationCellTextView) v.findViewById(R.id.numPaymentLabel);
            // Every column gets type, schedule and formatter before it is laid out, because
            // whichever cell completes the set of column sizes computes the shared text size from
            // them.
            cell.numPaymentTextView.setType(AmortizationCellTextView.Type.PAYMENT_NUM);
            cell.numPaymentTextView.setSchedule(schedule);
            cell.numPaymentTextView.setFormatterDelegate(formatterDelegate);
        	LinearLayout.LayoutParams params = 
                (LinearLayout.LayoutParams) cell.numPaymentTextView.getLayoutParams();
            // Fixed row height applied before first measure, so onSizeChanged sees the compact
            // height.
            params.height = rowHeight;
            cell.numPaymentTextView.setLayoutParams(params);
            
            cell.balanceTextView = (AmortizationCellTextView) v.findViewById(R.id.balanceLabel);
            cell.balanceTextView.setType(AmortizationCellTextView.Type.BALANCE);
            cell.balanceTextView.setSchedule(schedule);
            cell.balanceTextView.setFormatterDelegate(formatterDelegate);
        	params = (LinearLayout.LayoutParams) cell.balanceTextView.getLayoutParams();
            params.height = rowHeight;
            cell.balanceTextView.setLayoutParams(params);
            
            cell.interestPortionTextView = (AmortizationCellTextView) v.findViewById(R.id.interestLabel);
            cell.interestPortionTextView.setType(AmortizationCellTextView.Type.INTEREST);
            cell.interestPortionTextView.setSchedule(schedule);
            cell.interestPortionTextView.setFormatterDelegate(formatterDelegate);
        	params = (LinearLayout.LayoutParams) cell.interestPortionTextView.getLayoutParams();
            params.height = rowHeight;
            cell.interestPortionTextView.setLayoutParams(params);
            
            cell.principalPortionTextView = (AmortizationCellTextView) v.findViewById(R.id.principalLabel);
            cell.principalPortionTextView.setType(AmortizationCellTextView.Type.PRINCIPAL);
            cell.principalPortionTextView.setSchedule(schedule);
            cell.principalPortionTextView.setFormatterDelegate(formatterDelegate);
        	params = (LinearLayout.LayoutParams) cell.principalPortionTextView.getLayoutParams();
            params.height = rowHeight;
            cell.principalPortionTextView.setLayoutParams(params);
            
            // hide our cell variables in the view
            v.setTag(cell);
        } else {
            // since our cell has been used before, pull out the variables
            // again
            cell = (AmortizationCell) v.getTag();
        }

        // Everything below runs on every bind, because a recycled row still shows a previous
        // position's payment.
        cell.numPaymentTextView.setTextSize(this.calculatedTextSize);
        cell.numPaymentTextView.setText(String.valueOf(payment
                .getPaymentNumber()));

        cell.principalPortionTextView.setTextSize(this.calculatedTextSize);
        cell.principalPortionTextView.setText(formatterDelegate
                .getCurrencyStringFromNumber(payment
                        .getPrincipalPortionOfPayment()));
        cell.principalPortionTextView.setDoubleValue(payment.getPrincipalPortionOfPayment());
        // Only the three currency columns carry a double value and touch listener; the payment
        // number column has neither.
        cell.principalPortionTextView.setOnTouchListener(textLabelOnTouchListener);        

        cell.interestPortionTextView.setTextSize(this.calculatedTextSize);
        cell.interestPortionTextView.setText(formatterDelegate
                .getCurrencyStringFromNumber(payment
                        .getInterestPortionOfPayment()));
        cell.interestPortionTextView.setDoubleValue(payment.getInterestPortionOfPayment());
        cell.interestPortionTextView.setOnTouchListener(textLabelOnTouchListener);        

        cell.balanceTextView.setTextSize(this.calculatedTextSize);
        cell.balanceTextView.setText(formatterDelegate
                .getCurrencyStringFromNumber(payment
                        .getBalanceAfterPayment()));
        cell.balanceTextView.setDoubleValue(payment.getBalanceAfterPayment());
        cell.balanceTextView.setOnTouchListener(textLabelOnTouchListener);
        
        // Alternating stripes: even positions white, odd positions light grey.
        if (position % 2 == 0) {
            cell.layout.setBackgroundColor(Color.WHITE);
        } else {
            cell.layout.setBackgroundColor(Color.rgb(215, 215, 215));
        }
        
        return v;
    }

    public int getDisplayToPaymentNumber() {
        return displayToPaymentNumber;
    }

    public void setDisplayToPaymentNumber(int displayToPaymentNumber) {
        this.displayToPaymentNumber = displayToPaymentNumber;
    }

    public int getDisplayFromPaymentNumber() {
        return displayFromPaymentNumber;
    }

    public void setDisplayFromPaymentNumber(int displayFromPaymentNumber) {
        this.displayFromPaymentNumber = displayFromPaymentNumber;
    }

    public AmortizationSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(AmortizationSchedule schedule) {
        this.schedule = schedule;
    }

    public FormatterDelegate getFormatterDelegate() {
        return formatterDelegate;
    }

    public void setFormatterDelegate(FormatterDelegate formatterDelegate) {
        this.formatterDelegate = formatterDelegate;
    }

    
    /**
     * Holder for one row's views, stored as the row view's tag.
     */
    public static class AmortizationCell {
        LinearLayout layout;
        AmortizationCellTextView numPaymentTextView;
        AmortizationCellTextView principalPortionTextView;
        AmortizationCellTextView interestPortionTextView;
        AmortizationCellTextView balanceTextView;
    }

}
