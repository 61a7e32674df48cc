/*
 * Holds an ordered list of cash flows and computes NPV, NFV and a periodic IRR over it. The first
 * entry is read as the initial amount, and each later entry as an amount repeated over a number of
 * periods. The add, delete and move methods report each change to the delegate, and add also gives
 * each new entry the series' formatter, delegate and a back-reference. IRR is found in stages: a
 * sign check rejects series with no mix of signs, a starting guess seeds a rate range, the range
 * is widened until the NPVs at its ends straddle zero, and then the range is narrowed by halving
 * steps. The formatter must be set before NPV values or PDF rows are computed.
 */
package com.valbevan.cashcalculator;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CashFlowSeries extends ArrayList<CashFlow> implements Serializable {
	private static final String TAG = "CashFlowSeries";

	private static final long serialVersionUID = 2665343990201574019L;
	/**
	 * Converts the annual test rates in getBestPeriodicRateForSampledNPVs into periodic rates.
	 */
	private double numPeriodsPerYear;
	private Formatter formatter;
	private CashFlowSeriesDelegate delegate;
	
	/**
	 * The rate tolerance stops root narrowing once the step is this small, and the NPV tolerance
	 * accepts a rate whose NPV is this close to zero.
	 */
	public static final double IRR_CALC_RATE_CHANGE_TOLERANCE = 0.00000001;
	public static final double IRR_CALC_NPV_TOLERANCE = 0.00000001;
	/**
	 * Caps both the range-widening loop and the narrowing loop, and each loop counts separately.
	 */
	public static final int IRR_CALC_MAX_ITERATIONS = 400;
	/**
	 * Halves the narrowing step on each iteration.
	 */
	public static final double IRR_CALC_RATE_TEST_DISTANCE_MULTIPLIER = 0.5;

	/**
	 * Writes only this class's own field; the list elements go through ArrayList's own
	 * serialization. The formatter and delegate are not written, so they are null after reading
	 * and must be set again.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeDouble(numPeriodsPerYear);
    }
 
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
    	numPeriodsPerYear = ois.readDouble();
    }

    public List<CashflowPDFRowData> generatePDFRowData()
    {
    	List<CashflowPDFRowData> rows = new LinkedList<CashflowPDFRowData>();
    	int paymentNum = 1;
    	for( CashFlow cashflow : this ) {
    		CashflowPDFRowData row = new CashflowPDFRowData();
    		row.setPaymentNum("" + paymentNum);
    		row.setAmount(formatter.getCurrencyStringFromNumber(cashflow.getAmountDouble()));
    		// The first row is labelled as the initial cash flow instead of showing a repetition
    		// count.
    		if( paymentNum == 1 ) {
    			row.setNumTimes("Initial Cash Flow");
    		}
    		else {
    			row.setNumTimes(cashflow.getNumRepetitionsString());
    		}
    		rows.add(row);
    		paymentNum++;
    	}
    	return rows;
    }
    
	/**
	 * Unlike setDelegate, this also passes the delegate to every entry already in the list.
	 */
	public void updateDelegate(CashFlowSeriesDelegate newDelegate)
	{
		delegate = newDelegate;
		
		for( CashFlow cashFlow : this )
		{
			cashFlow.setCashFlowSeriesDelegate(newDelegate);
		}
	}
	
	/**
	 * Rewrites amounts that were typed with the other separator. For example, with a decimal ","
	 * the text "12.5" becomes "12,5". Strings that already contain the decimal separator are left
	 * alone.
	 */
	public void updateCashflowsWithFormatter(Formatter aFormatter)
	{
		String decimalSeparator = aFormatter.getDecimalSeparator();
		String otherSeparator;
		if( decimalSeparator.equals(".") )
		{
			otherSeparator = ",";
		}
		else {
			otherSeparator = ".";
		}
		// Escaped so that "." is matched literally rather than as any character; every occurrence
		// is replaced.
		String regexOtherSeparator = "\\" + otherSeparator;
		
		for( CashFlow cashflow : this )
		{
			String amountString = cashflow.getAmountString();
			if (	(amountString.indexOf(decimalSeparator) < 0) &&
					(amountString.indexOf(otherSeparator) >= 0 )	)
			{
				String newString = amountString.replaceAll(regexOtherSeparator, decimalSeparator);
				cashflow.setAmountText(newString);
			}
		}
	}
	
	/**
	 * Wires the entry to this series before it is stored, and notifies the delegate after
	 * insertion. It always returns true. The indexed add used by moveCashFlowAtIndex is the
	 * inherited one and does none of this wiring.
	 */
	@Override
	public boolean add(CashFlow cashFlow)
	{
		cashFlow.setFormatter(formatter);
		cashFlow.setSeries(this);
		super.add(cashFlow);
    	if( delegate != null )
    	{
    		cashFlow.setCashFlowSeriesDelegate(delegate);
    		delegate.changedCashFlow(this, cashFlow);
    	}
		return true;
	}
	
	public int numCashFlows()
	{
		return this.size();
	}
	
	/**
	 * Returns null when the index is at or past the end; a negative index still reaches get.
	 */
	public CashFlow getCashFlow(int index)
	{
		if( index < this.size() )
		{
			return this.get(index);
		}
		return null;
	}
	
	/**
	 * Out-of-range indexes are ignored. The delegate is told about the removed entry once the
	 * entry is gone.
	 */
	public void deleteCashFlowAtIndex(int index)
	{
		if( index < this.size() )
		{
			CashFlow cashFlow = this.get(index);
			if( cashFlow != null )
			{
				this.remove(index);
				
		    	if( delegate != null )
		    	{
		    		delegate.changedCashFlow(this, cashFlow);
		    	}
				
			}
		}
	}
	
	/**
	 * The delegate is notified twice, once by the delete and once after reinsertion. toIndex
	 * refers to the list after removal, so in a list of three, moving index 0 to index 2 puts the
	 * entry at the end.
	 */
	public void moveCashFlowAtIndex(int fromIndex, int toIndex)
	{
		CashFlow cashFlow = this.get(fromIndex);
		this.deleteCashFlowAtIndex(fromIndex);
		this.add( toIndex, cashFlow );
		if( delegate != null )
    	{
    		delegate.changedCashFlow(this, cashFlow);
    	}
	}
	
	/**
	 * Uses the half-open range [fromIndex, toIndex), with each amount weighted by its repetitions;
	 * amount 100 with 3 repetitions adds 300.
	 */
	public double sumOfCashFlowsFromIndex(int fromIndex, int toIndex)
	{
		double sum = 0D;
		for( int i=fromIndex; i<toIndex; i++ )
		{
			CashFlow cashFlow = this.get(i);
			double amount = cashFlow.getAmountDouble();
			double numReps = cashFlow.getNumRepetitionsInt();
			sum += (amount * numReps);

		}
		return sum;
	}
	
	/**
	 * Includes the initial entry's repetitions.
	 */
	public int numTotalPeriods()
	{
		return numTotalPeriodsFromIndex( 0, this.size() );
	}
	
	public int numTotalPeriodsFromIndex(int fromIndex,  int toIndex)
	{
		int sum = 0;
		for( int i=fromIndex; i<toIndex; i++ )
		{
			CashFlow cashFlow = this.get(i);
			sum += cashFlow.getNumRepetitionsInt();
		}
		return sum;
	}

	
	//Counts how often the running total of the cash flow series changes sign
	public int maximumPossibleRootsPositiveRoots(boolean findPositiveRoots)
	{
		// The running total starts from the first entry's plain amount, and each later entry adds
		// its total amount. For -100, +60, +60 the totals are -100, -40, +20, which is one change.
		// A zero total is not stored, so a later crossing is still compared with the last non-zero
		// total. If the first amount is zero, the product stays zero until the total is replaced.
		int numSignChanges = 0;
		
		if( this.size() > 0 )
		{
			CashFlow initialCashFlow = this.get(0);
			double sum = initialCashFlow.getAmountDouble();
			
			for( int i=1; i<this.size(); i++ )
			{
				CashFlow cashFlow = this.get(i);
				double cashFlowAmount = cashFlow.getTotalAmountDouble();
				double newSum = sum + cashFlowAmount;
				//Sign changes!!!
				if( (newSum * sum) < 0 )
				{
					numSignChanges++;
				}
				
				//ignore zero
				if( Math.abs(newSum) > 0 )
				{
					sum = newSum;
				}
			}
		}
		return numSignChanges;
	}

	public double calculateNPVWithPeriodicRate(double periodicRate)
	{
		double npv = 0.0D;
		// The initial amount is parsed from its text through the formatter; if parsing throws
		// NumberFormatException, the NPV starts from 0. An empty list makes get(0) throw.
		try
		{
			CashFlow initialCashFlow = this.get(0);
	
			//Initialize with initial cashflow (not inverted)
			npv = formatter.getFloatNumberFromString(initialCashFlow.getAmountString());
		}
		catch( NumberFormatException e )
		{
		}
		// Starts at 0, so the initial entry's repetitions do not delay discounting of the next
		// group.
		int numPreviousPeriods = 0;
		
		for( int i=1; i<this.size(); i++ )
		{
			CashFlow cashFlow = this.get(i);
			double pv = cashFlow.calculatePresentValue(periodicRate, numPreviousPeriods);
			npv += pv;
			numPreviousPeriods += cashFlow.getNumRepetitionsInt();
		}
		return npv;
	}
	
	public double calculateNFVWithPeriodicRate(double periodicRate, FinancialCalculator calculator)
	{
		// With one repetition on the initial entry and later groups of 2 and 3, this is 5. The
		// groups leave 3 and then 0 periods still to compound, so the last group is not carried
		// forward at all.
		int numFuturePeriods = this.numTotalPeriods()-1;
		CashFlow cashFlow = this.get(0);
		double nfv = calculator.calculateFutureValueWithPeriodicRate(numFuturePeriods, periodicRate, 0.0D-cashFlow.getAmountDouble(), 0.0D);
		Log.d("CFS", String.format("initial cashflow: %f, nfv: %f", cashFlow.getAmountDouble(), nfv));		
		
		for( int i=1; i<this.size(); i++ )
		{
			CashFlow currentCashFlow = this.get(i);
			
			double amount = currentCashFlow.getAmountDouble();
			double numReps = currentCashFlow.getNumRepetitionsInt();
			
			//What is the FV of this set of cashflows immediately after the last repetition?
			numFuturePeriods -= numReps;
			// Value of this group at its last repetition, with payments at the end of each period.
			double fvOfThisSetOfCashflows = calculator.calculateFutureValueWithPeriodicRate(numReps, periodicRate, 0.0D, 0.0D-amount, calculator.getNumPeriodsPerYear(), FinancialCalculator.PAYMENT_END_OF_PERIOD);
			
			//How much is that worth at the end of the whole thing?
			double fvAtEndOfEntireSeries = calculator.calculateFutureValueWithPeriodicRate(numFuturePeriods, periodicRate, 0.0D-fvOfThisSetOfCashflows, 0.0D);
			Log.d("CFS", String.format("cashflow: %f, nfv: %f", amount, fvAtEndOfEntireSeries));			
			nfv += fvAtEndOfEntireSeries;
		}
		
		Log.d("CFS", String.format("final nfv: %f", nfv));
		
		return nfv;
	}
	
	//This method returns the sum of the non-zero cashflows, omitting the first cashflow
	public double findNonZeroSumOfCashFlows()
	{
		double sumCashFlows = 0.0D;	
		boolean foundNonZero = false;
		
		sumCashFlows = this.sumOfCashFlowsFromIndex( 1, this.size() );
		foundNonZero = (Math.abs(sumCashFlows) > 0.0D);
	
		if( !foundNonZero )
		{
			int lastCashFlowIndex = this.size()-1;
			
			//Find non-zero cashflow from the end
			for( int i = lastCashFlowIndex; i>0; i-- )
			{
				CashFlow cashFlow = this.get(i);
				double amount = cashFlow.getAmountDouble();
				if( Math.abs(amount) > 0.0D )
				{
					//amount is non-zero
					sumCashFlows -= amount;
					return sumCashFlows;
				}
			}
			return 0.0D;
		}
		return sumCashFlows;
	}
	
	//This method finds the first non-zero payment
	public double findFirstNonZeroPayment()
	{
		double firstNonZeroPayment = 0D;	

		if( this.size() > 0 )
		{
			for( CashFlow cashFlow : this )
			{
				double amount = cashFlow.getAmountDouble();
				if( Math.abs(amount) > 0.0D )
				{
					//amount is non-zero
					firstNonZeroPayment = amount;
					break;
				}
			}
		}

		return firstNonZeroPayment;
	}

	/**
	 * Tests the annual rates 0.1, 5.1, up to 95.1 (20 values), each divided by numPeriodsPerYear,
	 * and keeps the periodic rate with the smallest absolute NPV. The undivided 0.1 is returned
	 * only if no NPV falls below 1e20 in magnitude.
	 */
	public double getBestPeriodicRateForSampledNPVs()
	{
		//find the rate that will zero the NPV
		double npvClosestToZero = 1.0E20D;
		double rateWhichGivesNPVClosestToZero = 0.1D;
		double testRate = 0.1D;
		
		//Step through a range of rates looking for closest NPV to zero
		for( testRate = 0.1; testRate<100D; testRate += 5D )
		{
			double periodicRateTest = testRate/this.numPeriodsPerYear;
			double npv = this.calculateNPVWithPeriodicRate( periodicRateTest );
			if( Math.abs(npv) < Math.abs(npvClosestToZero) )
			{
				npvClosestToZero = npv;
				rateWhichGivesNPVClosestToZero = periodicRateTest;
			}
		}
		return rateWhichGivesNPVClosestToZero;
	}

	/**
	 * Zero amounts count as both positive and negative, so an all-zero or empty series, or one
	 * with only zeros and positives, reports no solution.
	 */
	public boolean obviouslyHasNoIRRSolution()
	{
		return ( this.allCashFlowsArePositive() || this.allCashFlowsAreNegative() );
	}
	
	public IRRResult calculatePeriodicIRRWithGuess( Double optionalPeriodicRateGuess )
	{
		IRRResult irr;
		
		if( this.obviouslyHasNoIRRSolution() ) {
			irr = new IRRResult();
			irr.setStatus(IRRResult.Status.NO_SOLUTION);
		}
		else {
			//a fixed starting guess of 1.0 is used regardless of the argument
			optionalPeriodicRateGuess = 1.0D;
			double rateGuess = 1.0D;
			// Because the guess is set to 1.0 just above, the else branch runs.
			if( (optionalPeriodicRateGuess == null) ||
				((optionalPeriodicRateGuess != null) && Math.abs(optionalPeriodicRateGuess) < IRR_CALC_RATE_CHANGE_TOLERANCE) ) {
				double sumOfCashFlows = this.findNonZeroSumOfCashFlows();   //sum of first guess
				double initialAmount = this.findFirstNonZeroPayment();
				if( (Math.abs(sumOfCashFlows) > 0.0D) && (Math.abs(initialAmount) > 0.0D) ) {
					rateGuess = this.getBestPeriodicRateForSampledNPVs();
				}
				else {
					irr = new IRRResult();
					irr.setStatus(IRRResult.Status.NO_SOLUTION);
					return irr;				
				}
			}
			else { 
				rateGuess = optionalPeriodicRateGuess;
			}
			
			// Brackets the guess from half to twice its value; a guess of 1.0 gives 0.5 to 2.0.
			RateRange guessRange = new RateRange( 0.5D*rateGuess, 2.0D*rateGuess );
			irr = this.calculatePeriodicIRRWithRange(guessRange);
		}
		return irr;		
	}
	
	public IRRResult calculatePeriodicIRRWithRange( RateRange guessRange )
	{
		IRRResult irr;
		irr = new IRRResult();
		if( this.obviouslyHasNoIRRSolution() )
		{
			irr.setStatus(IRRResult.Status.NO_SOLUTION);
		}
		else {
			//Get the maximum possible number of positive roots
			int maxPossiblePostiveRoots = this.maximumPossibleRootsPositiveRoots(true);
			
			//This function searches for an IRR, starting within the supplied range
			Double irrNumber = this.findIRRStartingWithinRateRange(guessRange);
			if( irrNumber == null ) {
				irr.setStatus(IRRResult.Status.SOLUTION_NOT_FOUND);
			}
			else {
				irr.setPeriodicIRR(irrNumber);
				// A result of exactly 0.0 goes to the negative branch.
				if( irrNumber > 0.0 )
				{
					irr.setStatus( IRRResult.Status.SUCCESS );
				}
				else {
					//rate is negative
					if( maxPossiblePostiveRoots == 0 )
					{
						//no positive root is possible, so the negative result stands
						irr.setStatus(IRRResult.Status.SUCCESS);
					}
					else if( maxPossiblePostiveRoots%2 == 1 )
					{
						irr.setStatus(IRRResult.Status.FOUND_NEGATIVE_RESULT_POSITIVE_ALSO_EXISTS);
					}
					else {
						irr.setStatus(IRRResult.Status.FOUND_NEGATIVE_RESULT_POSITIVE_MIGHT_ALSO_EXIST);
					}
				}
			}
		}
		return irr;
	}

	public Double findIRRStartingWithinRateRange( RateRange guessRange )
	{
		Double irr = null;
		RateRange rootRange = this.findRateRangeSurroundingNPVRootWithSeedRange(guessRange);
		//Okay, we know that the rateRange contains a rate which zeros the NPV
		if( rootRange != null )
		{
			irr = this.findRateForNPVRootWithinRateRange(rootRange);
		}
		return irr;
	}
	
	/**
	 * Expects rootRange to straddle zero. The end with negative NPV is kept as an anchor, and each
	 * test steps from it toward the other end; the step starts at half the width and halves every
	 * iteration. For the range 0.5 to 2.0 with a positive NPV at 0.5, the anchor is 2.0 and the
	 * first test is 1.25. A negative NPV there moves the anchor to 1.25 and the next test to
	 * 0.875. From a width of 1.5, the step falls below the tolerance in under 30 iterations.
	 */
	public double findRateForNPVRootWithinRateRange( RateRange rootRange )
	{
		double rateToTest;
		double rateTestDistance;
		double rateWithNegativeNPV;
		
		double npv1 = this.calculateNPVWithPeriodicRate(rootRange.getRate1());
		Log.d(TAG, "rateRange=" + rootRange);
		if( npv1 < 0 )
		{
			rateWithNegativeNPV = rootRange.getRate1();
			rateTestDistance = IRR_CALC_RATE_TEST_DISTANCE_MULTIPLIER * (rootRange.getRate2()-rootRange.getRate1());
		}
		else {
			rateWithNegativeNPV = rootRange.getRate2();
			rateTestDistance = IRR_CALC_RATE_TEST_DISTANCE_MULTIPLIER * (rootRange.getRate1()-rootRange.getRate2());
		}
		Double rateForNPVRoot = null;
		
		for( int i=0; i<IRR_CALC_MAX_ITERATIONS; i++ )
		{
			rateToTest = rateWithNegativeNPV + rateTestDistance;
			double npvAtRateToTest = this.calculateNPVWithPeriodicRate(rateToTest);
			if( Math.abs(npvAtRateToTest) < IRR_CALC_NPV_TOLERANCE ||
				Math.abs(rateTestDistance) < IRR_CALC_RATE_CHANGE_TOLERANCE )
			{
				//When either the NPV or the rateTestDistance are close enough to zero, then rateToTest is
				//our answer for RateForNPVRoot
				rateForNPVRoot = rateToTest;
				break;
			}
			else {
				if( npvAtRateToTest < 0 )
				{
					rateWithNegativeNPV = rateToTest;
				}
				rateTestDistance *= IRR_CALC_RATE_TEST_DISTANCE_MULTIPLIER;
			}
		}
		return rateForNPVRoot;
	}

	/**
	 * Each round moves the end whose NPV is nearer zero away from the other end by 1.6 times the
	 * gap. From 0.5 and 2.0, moving rate1 gives 0.5 - 2.4 = -1.9, so the range grows every round
	 * and keeps its order. A product of zero counts as bracketed. The method returns null when no
	 * bracket is found within the iteration cap.
	 */
	public RateRange findRateRangeSurroundingNPVRootWithSeedRange( RateRange seedRange )
	{
		double rate1 = seedRange.getRate1();
		double rate2 = seedRange.getRate2();
		double npv1 = this.calculateNPVWithPeriodicRate( rate1 );
		double npv2 = this.calculateNPVWithPeriodicRate( rate2 );
		
		boolean foundRoot = false;
		
		//Expand the range until we've surrounded the root. Test each range endpoint.
		//When a NPV is closest to zero, move that rate start. On the next iteration, this process will likely cause
		//that rate to move past zero and cause the NPVs to stradle zero. 
		
		for( int i=0; i<IRR_CALC_MAX_ITERATIONS; i++ )
		{
			if( npv1 * npv2 <= 0 )
			{
				//NPVs are opposite in sign (or one is zero), we found the root;
				foundRoot = true;
				break;
			}
			else {
				if( Math.abs(npv1) < Math.abs(npv2) )
				{
					//move rate1
					rate1 += (1.6D * (rate1 - rate2));
					npv1 = this.calculateNPVWithPeriodicRate(rate1);
				}
				else {
					//move rate2
					rate2 += (1.6D * (rate2 - rate1));
					npv2 = this.calculateNPVWithPeriodicRate(rate2);
				}
			}
		}
		return (foundRoot ? new RateRange(rate1, rate2)	 : null);
	}
	
	/**
	 * Returns true for an empty list, and zero amounts never make it false.
	 */
	public boolean allCashFlowsArePositive()
	{
		boolean allPositive = true;
		for( CashFlow cashFlow : this )
		{
			if( cashFlow.getAmountDouble() < 0.0D )
			{
				allPositive = false;
				break;
			}
		}
		return allPositive;
	}
	
	public boolean allCashFlowsAreNegative()
	{
		boolean allNegative = true;
		for( CashFlow cashFlow : this )
		{
			if( cashFlow.getAmountDouble() > 0.0D )
			{
				allNegative = false;
				break;
			}
		}
		return allNegative;
	}

	
	@Override
	public String toString()
	{
		// Produces the count followed by each entry, separated by commas.
		StringBuilder description = new StringBuilder();
		description.append(this.size());
		description.append(" Cashflows ");
		for (int i=0; i<this.size(); i++)
		{
			CashFlow cashFlow = this.get(i);
			description.append(cashFlow.toString());
			if( (i + 1)<this.size() ) {
				description.append(", ");
			}
		}
		return description.toString();
	}
	
	
	public double getNumPeriodsPerYear() {
		return numPeriodsPerYear;
	}
	public void setNumPeriodsPerYear(double numPeriodsPerYear) {
		this.numPeriodsPerYear = numPeriodsPerYear;
	}
	public Formatter getFormatter() {
		return formatter;
	}
	/**
	 * Changes only this field. add passes the formatter on at insertion, and entries already in
	 * the list are not touched here.
	 */
	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}

	public CashFlowSeriesDelegate getDelegate() {
		return delegate;
	}
	public void setDelegate(CashFlowSeriesDelegate delegate) {
		this.delegate = delegate;
	}
	

}
