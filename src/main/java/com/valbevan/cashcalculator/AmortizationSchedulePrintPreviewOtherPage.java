package com.valbevan.cashcalculator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * View that represents ONLY an additional page added for printing - meaning this view does not show any non-essential stuff 
 * and just shows the table of a (2nd to Nth) printed page 
 */
public class AmortizationSchedulePrintPreviewOtherPage extends AmortizationSchedulePrintPreview {

    // ----------------------------------------------------------------------------
    // AmortizationSchedulePrintPreviewOtherPage Object Life Cycle Methods
    // ----------------------------------------------------------------------------        
    
    /**
     * Constructor
     * 
     * @param context Application context
     * @param attrs Attribute set
     * @param defStyle Style
     */
    public AmortizationSchedulePrintPreviewOtherPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Constructor
     * 
     * @param context Application context
     * @param attrs Attribute set
     */
    public AmortizationSchedulePrintPreviewOtherPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor
     * 
     * @param context Application context
     */
    public AmortizationSchedulePrintPreviewOtherPage(Context context) {
        super(context);
        init();
    }

    // ----------------------------------------------------------------------------
    // AmortizationSchedulePrintPreviewOtherPage Private Methods
    // ----------------------------------------------------------------------------
    
    /**
     * Initialization code common to all constructors
     */
    private void init() {
        // Unlike the first page, no bottom border is drawn on the first summary row.
        shouldDrawBottomBorderOnFirstSummaryRow = false;
    }

    // ----------------------------------------------------------------------------
    // PrintPreviewView Method Overrides
    // ----------------------------------------------------------------------------        
    /**
     * Draw the page content
     * 
     * @param canvas The canvas to draw to
     */
    @Override
    public void onTranslatedScaledDraw(Canvas canvas) {
        // The base content is drawn first, and the table is drawn over it.
        super.onTranslatedScaledDraw(canvas);

        try {
            // Call to the base class to draw the amortization table
            drawAmortizationTable(40.0f);

            // Footer
            drawFooter();

            // Page number
            drawPageNumber();
        } catch (Exception e) {
            // Drawing errors are only printed; there is no way to report them to the caller here
            e.printStackTrace();
        } finally {
            // The stored canvas is not used beyond this method
            this.canvas = null;
        }
    }
}
