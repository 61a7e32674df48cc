package com.valbevan.cashcalculator;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CashFlow implements Serializable
{
	private Formatter formatter = Formatter.getInstance();

	/**
	 * Changing this makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 7315728302372918920L;

	private static final String TAG = "CashFlow";

	private String amountString = "";
	private String numRepetitionsString = "";

	private boolean isValidAmount;
	private boolean isValidNumRepetitions;

	private CashFlowSeries series;
	private CashFlowSeriesDelegate cashFlowSeriesDelegate;

	@SuppressWarnings("unused")
	private void writeObject(ObjectOutputStream objectOutputStream) throws IOException
	{
		// The order written here must match the order read in readObject. The formatter, series
		// and delegate are not written; readObject obtains the formatter again, the others stay unset.
		objectOutputStream.writeObject(this.amountString);
		objectOutputStream.writeObject(this.numRepetitionsString);
		objectOutputStream.writeBoolean(this.isValidAmount);
		objectOutputStream.writeBoolean(this.isValidNumRepetitions);
	}

	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException
	{
		// Reads in the same order as writeObject. Field initializers do not run on
		// deserialization, so the formatter is assigned here.
		this.formatter = Formatter.getInstance();
		this.amountString = objectInputStream.readObject().toString();
		this.numRepetitionsString = objectInputStream.readObject().toString();
		this.isValidAmount = objectInputStream.readBoolean();
		this.isValidNumRepetitions = objectInputStream.readBoolean();
	}

	/**
	 * Summary field for the cash flow cell.
	 *
	 * @return true if both the amount AND the number of repetitions are valid items, false otherwise
	 */
	public boolean isValid()
	{
		return this.isValidAmount && this.isValidNumRepetitions;
	}

	/**
	 * Marks the number of repetitions field as invalid.
	 */
	public void invalidateNumRepetitions()
	{
		// The delegate is not notified here.
		this.isValidNumRepetitions = false;
	}

	/**
	 * Sets the amount text to be edited.
	 * <P>Notifies the cash flow series delegate, if one is set, of the change.</P>
	 *
	 * @param newAmountText New amount text to set.
	 * @return true if a valid double, false otherwise
	 */
	public boolean setAmountText(final String newAmountText)
	{
		// A null value is stored as empty text, so later reads never see null from this path.
		if (null == newAmountText)
		{
			this.amountString = "";
		}
		else
		{
			this.amountString = newAmountText;
		}

		// The flag is updated before the delegate is told, so the listener sees the new validity.
		// The delegate is notified even when the text is invalid.
		boolean valid = this.formatter.isValidDouble(this.amountString);
		this.isValidAmount = valid;
		if (null != this.cashFlowSeriesDelegate)
		{
			this.cashFlowSeriesDelegate.changedCashFlow(this.series, this);
		}
		return valid;
	}

	/**
	 * Sets the number of repetitions text to be edited.
	 * <P>Notifies the cash flow series delegate, if one is set, of the change.</P>
	 *
	 * @param newNumRepetitionsText New number of repetitions field text to set.
	 * @return true if a positive integer, false otherwise
	 */
	public boolean setNumRepetitionsText(final String newNumRepetitionsText)
	{
		if (null == newNumRepetitionsText)
		{
			this.numRepetitionsString = "";
		}
		else
		{
			this.numRepetitionsString = newNumRepetitionsText;
		}

		boolean valid = this.formatter.isValidPositiveInteger(this.numRepetitionsString);
		this.isValidNumRepetitions = valid;
		if (null != this.cashFlowSeriesDelegate)
		{
			this.cashFlowSeriesDelegate.changedCashFlow(this.series, this);
		}
		return valid;
	}

	/**
	 * Returns the double value of the amount string if it is long enough to be valid.
	 *
	 * @return The parsed double returned from amountString.
	 */
	public double getAmountDouble()
	{
		double amountDouble = 0.0;
		try
		{
			// A lone "-" is a negative number still being typed, so it yields 0.0 instead of a
			// parse error. Empty or unparsable text also gives 0.0.
			if (null != this.amountString && this.amountString.length() >= 1 && !"-".equals(this.amountString))
			{
				amountDouble = this.formatter.getFloatNumberFromString(this.amountString);
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, "amount double string failed", e);
			ZOMG.reportError(TAG, "getAmountDouble=" + this.amountString, e);
		}

		return amountDouble;
	}


	/**
	 * Returns the total amount for this cash flow, where the amount is multiplied
	 * by the number of repetitions.
	 *
	 * @return the total amount of this flow
	 */
	public double getTotalAmountDouble()
	{
		final double amount = getAmountDouble();
		// Invalid or empty repetition text gives 0, so the total is 0.
		final double repetitions = getNumRepetitionsInt();
		return amount * repetitions;
	}

	/**
	 * Returns the int value of the num repetitions string if it is long enough to be valid.
	 *
	 * @return The parsed int returned from numRepetitionsString.
	 */
	public int getNumRepetitionsInt()
	{
		int numRepetitions = 0;
		try
		{
			// Unlike the amount, a lone "-" is not skipped here. It reaches the parser and, on
			// failure, is reported and yields 0.
			if (null != this.numRepetitionsString && this.numRepetitionsString.length() >= 1)
			{
				numRepetitions = this.formatter.getIntegerNumberFromString(this.numRepetitionsString);
			}
		}
		catch (Exception e)
		{
			ZOMG.reportError(TAG, "getNumRepetitionsInt=" + this.numRepetitionsString, e);
		}

		return numRepetitions;
	}

	/**
	 * Present value of this cash flow as an ordinary annuity, discounted back over
	 * the periods of the preceding cash flows.
	 * Pv = CF * (1-(1+i)^-t) / i * (1+i)^-p
	 * With a zero rate the result is the amount times the number of repetitions.
	 *
	 * @param periodicInterestRate periodic interest percentage
	 *                             [use the whole-number percent version, i.e.
	 *                             6.5 for six and a half percent, 0.5 for one half of one percent]
	 * @param numPreviousOtherCashFlowsRepetitions number of periods preceding this cash flow
	 * @return the present value, or 0.0 if there are no repetitions or the calculation fails
	 */
	public double calculatePresentValue(final double periodicInterestRate, final int numPreviousOtherCashFlowsRepetitions)
	{
		double presentValue = 0.0;
		try
		{
			final double amountValue = getAmountDouble();
			final int numRepetitionsValue = getNumRepetitionsInt();
			final double periodicRateValue = periodicInterestRate;
			// Zero or negative repetitions contribute nothing, whatever the rate.
			if (numRepetitionsValue <= 0)
			{
				presentValue = 0.0;
			}
			else if (periodicRateValue > 0 || periodicRateValue < 0)
			{
				// For example, amount 100, rate 10, 3 repetitions and 2 previous periods give (1 -
				// 1.1^-3) / 0.1 = 2.48685, times 100 = 248.685, times 1.1^-2 = 205.52.
				final double periodicInterest = periodicRateValue / 100.0;
				final double intermediateA = 1 + periodicInterest;
				final double intermediateB = 1;
				final double intermediateC = Math.pow(intermediateA, -1.0 * numPreviousOtherCashFlowsRepetitions);
				final double intermediateD = Math.pow(intermediateA, -1 * numRepetitionsValue);
				final double intermediateE = intermediateB - intermediateD;
				final double intermediateF1 = periodicRateValue / 100.0;
				final double intermediateF = intermediateF1;
				final double intermediateG = intermediateE / intermediateF;
				final double intermediateH = amountValue * intermediateG;
				presentValue = intermediateH * intermediateC;
			}
			else
			{
				// This is the zero-rate limit of the annuity factor, which equals t. For example,
				// 100 over 3 repetitions gives 300.
				presentValue = (amountValue * numRepetitionsValue);
			}
		}
		catch (Exception e)
		{
			ZOMG.reportError(TAG, "calculatePresentValue=" + this.toString(), e);
			presentValue = 0.0;
		}
		return presentValue;
	}


	@Override
	public boolean equals(final Object otherObject)
	{
		boolean result = false;
		// Only the two texts are compared. Validity flags, series and delegate are ignored, and
		// subclasses never compare equal.
		if (otherObject.getClass().equals(CashFlow.class))
		{
			final CashFlow otherCashFlow = (CashFlow) otherObject;
			if (((null == this.amountString && null == otherCashFlow.amountString) || null != this.amountString && null != otherCashFlow.amountString && this.amountString.equals(otherCashFlow.amountString))
					&& ((null == this.numRepetitionsString && null == otherCashFlow.numRepetitionsString) || null != this.numRepetitionsString && null != otherCashFlow.numRepetitionsString && this.numRepetitionsString.equals(otherCashFlow.numRepetitionsString))
			)
			{
				result = true;
			}
		}
		return result;
	}

	@Override
	public String toString()
	{
		// Restores the formatter if it is null.
		if (null == this.formatter)
		{
			this.formatter = Formatter.getInstance();
		}

		String amountStringRep = "-";
		if (null != this.amountString && this.amountString.length() != 0)
		{
			amountStringRep = this.formatter.getCurrencyStringFromNumber(this.getAmountDouble());
		}

		String numRepetitionsStringRep = "-";
		if (null != this.numRepetitionsString && this.numRepetitionsString.length() != 0)
		{
			numRepetitionsStringRep = this.numRepetitionsString;
		}

		return String.format("(%s,%s)", amountStringRep, numRepetitionsStringRep);
	}

	public Formatter getFormatter()
	{
		return formatter;
	}

	public void setFormatter(Formatter formatter)
	{
		this.formatter = formatter;
	}

	public CashFlowSeriesDelegate getCashFlowSeriesDelegate()
	{
		return cashFlowSeriesDelegate;
	}

	public void setCashFlowSeriesDelegate(CashFlowSeriesDelegate cashFlowSeriesDelegate)
	{
		this.cashFlowSeriesDelegate = cashFlowSeriesDelegate;
	}

	public CashFlowSeries getSeries()
	{
		return series;
	}

	public void setSeries(CashFlowSeries series)
	{
		this.series = series;
	}

	public String getAmountString()
	{
		return amountString;
	}

	/**
	 * Stores the text without revalidating or notifying the delegate, so isValidAmount can
	 * disagree with it.
	 */
	public void setAmountString(String amountString)
	{
		this.amountString = amountString;
	}

	public String getNumRepetitionsString()
	{
		return numRepetitionsString;
	}

	/**
	 * Stores the text without revalidating or notifying the delegate.
	 */
	public void setNumRepetitionsString(String numRepetitionsString)
	{
		this.numRepetitionsString = numRepetitionsString;
	}

	public boolean isValidAmount()
	{
		return isValidAmount;
	}

	public boolean isValidNumRepetitions()
	{
		return isValidNumRepetitions;
	}
}
