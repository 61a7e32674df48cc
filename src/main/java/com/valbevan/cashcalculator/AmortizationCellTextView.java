package com.valbevan.cashcalculator;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;

import com.valbevan.view.TextLabel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AmortizationCellTextView extends TextLabel {

	/**
	 * Text size shared by every amortization cell. A negative value means it has not been computed
	 * yet. AmortizationListAdapter resets it to -1 so each new adapter recomputes it.
	 */
	public static float UNIFORM_TEXT_SIZE = -1;
	
	private Type type;
	private AmortizationSchedule schedule;
	private FormatterDelegate formatterDelegate;
	
	/**
	 * Inner (padding-free) bounds of the first laid-out cell of each column type. They are static,
	 * so the first cell of each type to be sized sets the bounds for all cells.
	 */
	private static Rect RECT_PAYMENT_NUM, RECT_PRINCIPAL, RECT_INTEREST, RECT_BALANCE;
	/**
	 * Cells sized before the shared text size was known. They are given the size once all four
	 * column rectangles exist.
	 */
	private static List<AmortizationCellTextView> CELLS_TO_UPDATE;
	
	
	enum Type {
		PAYMENT_NUM, PRINCIPAL, INTEREST, BALANCE
	}
	
	
	public AmortizationCellTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public AmortizationCellTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public AmortizationCellTextView(Context context) {
		super(context);
		init();
	}
	
	
	/**
	 * A cell created after the shared size is known uses that size immediately instead of waiting
	 * for onSizeChanged.
	 */
	private void init() {
		if (UNIFORM_TEXT_SIZE > 0) {
			this.setTextSize(UNIFORM_TEXT_SIZE);
		}
	}
	
	/**
	 * Left empty so every cell keeps UNIFORM_TEXT_SIZE rather than each label fitting its own
	 * text.
	 */
	@Override
	protected void refitText(String text, int textViewWidth, int textViewHeight) {
		// pay no attention to the parent class
	}
	
	
	/**
	 * Determine the text size we should use for the cell. This should result 
	 * in the largest text size possible without any individual text elements
	 * overflowing.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (CELLS_TO_UPDATE == null) {
			CELLS_TO_UPDATE = new LinkedList<AmortizationCellTextView>();
		}
		
		if (w > 0 && h > 0 && UNIFORM_TEXT_SIZE < 0) {			
			// get the width and height of the cell less the padding
			int realWidth = w - this.getPaddingLeft() - this.getPaddingRight();
			int realHeight = h - this.getPaddingTop() - this.getPaddingBottom();
			
			// type must be set before the view is laid out, or this line throws. Only the first
			// non-empty size of each type is recorded.
			if (type.equals(Type.PAYMENT_NUM) && RECT_PAYMENT_NUM == null) {
				// rectangle used for the payment number
				RECT_PAYMENT_NUM = new Rect(0, 0, realWidth, realHeight);
			} else if (type.equals(Type.PRINCIPAL) && RECT_PRINCIPAL == null) {
				// rectangle used for the principal amount
				RECT_PRINCIPAL = new Rect(0, 0, realWidth, realHeight);
			} else if (type.equals(Type.INTEREST) && RECT_INTEREST == null) {
				// rectangle used for the interest amount
				RECT_INTEREST = new Rect(0, 0, realWidth, realHeight);
			} else if (type.equals(Type.BALANCE) && RECT_BALANCE == null) {
				// rectangle used for the balance
				RECT_BALANCE = new Rect(0, 0, realWidth, realHeight);
			}
			
			// if all rectangles are created, proceed with our decision
			if (RECT_PAYMENT_NUM != null && 
				RECT_PRINCIPAL != null &&
				RECT_INTEREST != null &&
				RECT_BALANCE != null
			) {		
				// Computed once, when the fourth column type reports its size. This cell's
				// schedule and formatter must therefore be set by then.
				UNIFORM_TEXT_SIZE = determineFontSize(
					this.getPaint(),
					RECT_PAYMENT_NUM,
					RECT_PRINCIPAL,
					RECT_INTEREST,
					RECT_BALANCE
				);
			
				// update all cells waiting for a text size
				for (AmortizationCellTextView cell : CELLS_TO_UPDATE) {
					cell.setTextSize(UNIFORM_TEXT_SIZE);
				}
				
				// reset our list now that we've sent it off
				CELLS_TO_UPDATE = null;
			}
			
		}
		
		if (UNIFORM_TEXT_SIZE > 0) {
			// use the global uniform text size if we have one
			this.setTextSize(UNIFORM_TEXT_SIZE);
		} else {
			// otherwise add to the list for later update
			CELLS_TO_UPDATE.add(this);
		}
	}
	
	/**
	 * Keeps every string tied for the longest character count, because equal length does not mean
	 * equal pixel width. The result is the current longest length.
	 */
	private int checkLongestString(List<String> strings, String newString) {
		int longestStringLength = 0;
		
		if (strings.size() > 0) {
			longestStringLength = strings.get(0).length();
		}
		
		if (newString.length() > longestStringLength) {
			// new longest string(s)
			longestStringLength = newString.length();
			strings.clear();
			strings.add(newString);
		} else if (newString.length() == longestStringLength) {
			strings.add(newString);
		}
		
		return longestStringLength;
	}
	
	private float determineFontSize(
		Paint paint, 
		Rect rectPaymentNum, 
		Rect rectPrincipal,
		Rect rectInterest,
		Rect rectBalance
	) {
		// Only the widest candidates per column are measured rather than every row, so fitting is
		// far cheaper than measuring the whole schedule.
		Map<String,List<String>> strings = new HashMap<String,List<String>>();
		strings.put("#", new LinkedList<String>());
		strings.put("Principal", new LinkedList<String>());
		strings.put("Interest", new LinkedList<String>());
		strings.put("Balance", new LinkedList<String>());
		
		// find out which text for each column will be the widest	
		for (int i=0; i<schedule.getN(); i++) {
			AmortizedPayment p = schedule.getPayment(i);
			checkLongestString(strings.get("#"), String.valueOf(p.getPaymentNumber()));
			checkLongestString(strings.get("Principal"), getFormatterDelegate().getCurrencyStringFromNumber(p.getPrincipalPortionOfPayment()));
			checkLongestString(strings.get("Interest"), getFormatterDelegate().getCurrencyStringFromNumber(p.getInterestPortionOfPayment()));
			checkLongestString(strings.get("Balance"), getFormatterDelegate().getCurrencyStringFromNumber(p.getBalanceAfterPayment()));
		}
		
		// The size only ever shrinks from the paint's current size, so the result is the largest
		// size tried that fits every column. HashMap iteration order therefore does not matter.
		float smallestFontSize = paint.getTextSize();
		
		// for each column find the smallest font size we can use to fit all cell values
		for (String type : strings.keySet()) {
			Rect rect;
			
			if (type.equals("#")) {
				rect = rectPaymentNum;
			} else if (type.equals("Principal")) {
				rect = rectPrincipal;
			} else if (type.equals("Interest")) {
				rect = rectInterest;
			} else {
				rect = rectBalance;
			}
			
			for (String s : strings.get(type)) {
				smallestFontSize = findSmallestFittableTextSize(paint, rect, s, smallestFontSize);		
			}
		}
			
		return smallestFontSize;
	}

	/**
	 * Steps down by 1 from startingTextSize until maxText fits the bounds, and leaves paint set to
	 * the last size tried. Examples: start 20, fits at 20, returns 20; nothing fits down to 1,
	 * returns 1.
	 */
	private float findSmallestFittableTextSize(
		Paint paint, 
		Rect acceptableBounds,
		String maxText,
		float startingTextSize
	) {
		float textSize = startingTextSize;
		Rect bounds = new Rect();
		
		do {
			paint.setTextSize(textSize);
			paint.getTextBounds(maxText, 0, maxText.length(), bounds);
			textSize--;
		} while (textSize > 0 && (bounds.height() > acceptableBounds.height() || bounds.width() > acceptableBounds.width()));
      
		// Undoes the decrement made after the fitting size was measured.
		return textSize + 1;
		
	}

	/**
	 * Simple log shortcut (so we don't have to keep typing it out) that
	 * automatically handles reading the current class name to identify the log
	 * lines.
	 * 
	 * @param mesg
	 *            The message to log
	 */
	@Override
	protected void log(String mesg) {
		String fullClassName = getClass().getName();
		// Strips the package prefix, e.g. "com.a.Foo" becomes tag "Foo".
		String packageName = getClass().getPackage().toString().replace("package ", "");
		String className = fullClassName.replace(packageName + ".", "");
		Log.d(className, mesg);
	}
	
	
	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;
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
	
	
}
