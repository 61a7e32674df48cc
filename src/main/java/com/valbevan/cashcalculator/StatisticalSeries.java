/*
 * Holds a list of x/y points and answers summary-statistics and regression queries over them for
 * several regression models. Per-model results live in a map of StatsVars objects. Every add,
 * insert or removal replaces that map's objects, and statsForModel loads the points into an object
 * whenever it reports needsValues. Each add hands the series' formatter and change delegate to the
 * point, and the change delegate is told of every add, insert and removal. The series is flattened
 * to a Parcel as x/y string pairs and rebuilt from them, and it can feed a graph view with its
 * ordered valid points and the linear best-fit line.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.valbevan.cashcalculator.FinancialCalculator.StatRegressionModel;
import com.valbevan.view.XYGraphView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatisticalSeries extends ArrayList<StatisticalPoint> implements Parcelable, Serializable {
	private static final long serialVersionUID = 8258446222948371476L;

	/**
	 * Android uses this to rebuild a series from a Parcel through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<StatisticalSeries> CREATOR = new Parcelable.Creator<StatisticalSeries>() {
		public StatisticalSeries createFromParcel(Parcel in) {
			return new StatisticalSeries(in);
		}

		public StatisticalSeries[] newArray(int size) {
			return new StatisticalSeries[size];
		}
	};

	/**
	 * One StatsVars per regression model; replaced with fresh objects on every change to the list.
	 */
	private Map<StatRegressionModel, StatsVars> statsForModels;
	/**
	 * Given to every point and used to parse x/y strings; getFormatterDelegate falls back to
	 * Formatter.getInstance() when it is null.
	 */
	private FormatterDelegate myCashflow_formatterDelegate_;
	/**
	 * Told through changedPoint after each add, insert and removal; may be null.
	 */
	private StatisticalSeriesDelegate myCashflow_Delegate_;

	/**
	 * The fields of this class are not written. ArrayList still writes its own elements, since its
	 * writeObject runs for its own part of the hierarchy.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		//don't serialize
	}

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		// No fields are read back, so the delegates come back null and the model map must be
		// rebuilt here before any statistics call.
		setup();
	}

	/**
	 * Row 0 of each 2 x n array holds y values and row 1 holds x values. For example, cleaned
	 * points (1,2) and (3,5) give data rows [2,5] and [1,3]. The fit row holds the linear
	 * estimates from the cleaned series' own statistics, so invalid points do not affect the line.
	 * An empty series gives 2 x 0 arrays.
	 */
	public XYGraphView generateXYGraphView(Context aContext) {
		double[][] aDatapointsArray = null;
		double[][] aBestfitPointsArray = null;

		int[] dataDims = {2, 2};
		StatisticalSeries aCleanSeries = makeOrderedCleanedSeries();
		dataDims[1] = aCleanSeries.size();
		aDatapointsArray = (double[][]) Array.newInstance(Double.TYPE, dataDims);

		int[] bestfitDims = {2, 2};
		bestfitDims[1] = aCleanSeries.size();
		aBestfitPointsArray = (double[][]) Array.newInstance(Double.TYPE, bestfitDims);

		for (int i = 0; i < aCleanSeries.size(); i++) {
			StatisticalPoint aPoint = (StatisticalPoint) aCleanSeries.get(i);

			//data array
			aDatapointsArray[1][i] = aPoint.xDoubleValue();
			aDatapointsArray[0][i] = aPoint.yDoubleValue();

			//best fit array
			aBestfitPointsArray[1][i] = aPoint.xDoubleValue();
			// calculateYEstimateForX writes two debug log lines on each call, so this loop logs
			// twice per point.
			aBestfitPointsArray[0][i] = aCleanSeries.calculateYEstimateForX(aBestfitPointsArray[1][i]);
		}


		XYGraphView graphView = new XYGraphView(aContext, aDatapointsArray, aBestfitPointsArray);
		return graphView;
	}

	/**
	 * Rewrites point text typed with the other separator. With decimalSep "," the other one is
	 * ".", so "3.5" becomes "3,5". A string that already contains decimalSep is left as it is,
	 * even if it also holds the other separator.
	 */
	public void updateCashflowsWithFormatter(Formatter aFormatter) {
		String decimalSep = aFormatter.getDecimalSeparator();
		String localDecimalSep = (decimalSep.equals(".")) ? "," : ".";
		// The backslash is needed because replaceAll takes a regex, and an unescaped "." would
		// match every character.
		String localDecimalSepPattern = "\\" + localDecimalSep;

		for (StatisticalPoint aPoint: this) {
			String xString = aPoint.getXString();
			String yString = aPoint.getYString();

			if ((xString.indexOf(decimalSep) < 0) && (xString.indexOf(localDecimalSep) >= 0)) {
				String newString = xString.replaceAll(localDecimalSepPattern, decimalSep);
				aPoint.setXText(newString);
			}

			if ((yString.indexOf(decimalSep) < 0) && (yString.indexOf(localDecimalSep) >= 0)) {
				String newString = yString.replaceAll(localDecimalSepPattern, decimalSep);
				aPoint.setYText(newString);
			}
		}	


	}

	/**
	 * Builds a new series of only the valid points, ordered by x and then by y, using insertion
	 * sort. The copy holds the same point objects. Points keep their own series and delegates.
	 */
	public StatisticalSeries makeOrderedCleanedSeries() {
		StatisticalSeries aCleanOrderedSeries = new StatisticalSeries();
		for (StatisticalPoint aPoint : this) {
			if (aPoint.isValid()) {
				boolean insertedPoint = false;
				for (int i=0; i < aCleanOrderedSeries.size(); i++) {
					StatisticalPoint aCleanPoint = aCleanOrderedSeries.get(i);
					// The points are compared by their parsed double values, not by their text.
					// For example, inserting (2,5), then (1,3), then (2,4) gives
					// [(1,3),(2,4),(2,5)].
					if (aPoint.xDoubleValue() < aCleanPoint.xDoubleValue()) {
						aCleanOrderedSeries.insertPoint(aPoint, i);
						insertedPoint = true;
						break;
					} else if (((aPoint.xDoubleValue() - aCleanPoint.xDoubleValue()) < 1e-6)
							&& (aPoint.yDoubleValue() < aCleanPoint.yDoubleValue())) {
						aCleanOrderedSeries.insertPoint(aPoint, i);
						insertedPoint = true;
						break;
					}
				}
				if (!insertedPoint) {
					aCleanOrderedSeries.insertPoint(aPoint, aCleanOrderedSeries.size());
				}
			}
		}

		return aCleanOrderedSeries;
	}

	/**
	 * Returns {minX, maxX, minY, maxY}, or all zeros when the series is empty. It parses each
	 * point's text through the formatter, so invalid points count too, and unparseable text counts
	 * as 0.
	 */
	public double[] minXmaxXminYmaxY() {
		double[] anArray = null;

		if (this.size() > 0) {
			StatisticalPoint aPoint = (StatisticalPoint) this.get(0);
			double minX = getSafeValue(aPoint.getXString());
			double maxX = minX;
			double minY = getSafeValue(aPoint.getYString());
			double maxY = minY;

			for (int i = 1; i < this.size(); i++) {
				StatisticalPoint xyPoint = (StatisticalPoint) this.get(i);
				double xValue = getSafeValue(xyPoint.getXString());
				double yValue = getSafeValue(xyPoint.getYString());
				minX = Math.min(minX, xValue);
				maxX = Math.max(maxX, xValue);
				minY = Math.min(minY, yValue);
				maxY = Math.max(maxY, yValue);							
			}

			anArray = new double[] {minX, maxX, minY, maxY};
		} else {
			anArray = new double[] {0, 0, 0, 0};
		}

		return anArray;
	}

	/**
	 * Any exception from parsing is swallowed and gives 0.0.
	 */
	private double getSafeValue(String aString) {
		double aValue = 0.0;
		try {
			aValue = this.getFormatterDelegate().getFloatNumberFromString(aString);
		} catch (Exception ex) {
		}
		return aValue;
	}

	public void resetCachedStatsVars() {
		for (StatRegressionModel aModel: StatRegressionModel.values()) {
			StatsVars aStatsVars = new StatsVars();
			aStatsVars.setModel(aModel);
			statsForModels.put(aModel, aStatsVars);
		}
	}

	/**
	 * Every enum constant gets an entry in setup, so the lookup finds one for any non-null model.
	 * Loading points here makes a query after a change recompute from the current list.
	 */
	public StatsVars statsForModel(StatRegressionModel model) {
		StatsVars statsVar = statsForModels.get(model);
		if (statsVar.needsValues) {
			statsVar.setPoints(this);
		}
		return statsVar;
	}

	/**
	 * Scores each model by the sum of squared errors over every point, using that model's slope
	 * and intercept. A later model wins only if it is lower by more than 1e-7. So ties keep the
	 * earlier model, and Linear is returned when no score beats Double.MAX_VALUE, for example when
	 * every score is NaN.
	 */
	public StatRegressionModel determineBestFitModel() {
		StatRegressionModel bestModel = StatRegressionModel.Linear;
		double lowestError = Double.MAX_VALUE;
		for (StatRegressionModel aModel: StatRegressionModel.values()) {
			StatsVars statsVar = statsForModel(aModel);
			double aSumOfSquareErrors = calculateSumOfSquareErrorsForSlopeYinterceptModel(statsVar.m(), statsVar.b(), aModel);
			if (aSumOfSquareErrors < lowestError - 1e-7) {
				lowestError = aSumOfSquareErrors;
				bestModel = aModel;
			}
		}

		return bestModel;
	}

	/**
	 * This getter and the ones after it, through calculateMeanXWeightedByY, all read the Linear
	 * model's StatsVars.
	 */
	public double calculateSumOfXSquares() {
		StatsVars statsVar = statsForModel(StatRegressionModel.Linear);
		return statsVar.sumXSquares();
	}

	public double calculateSumOfYSquares() {
		StatsVars statsVar = statsForModel(StatRegressionModel.Linear);
		return statsVar.sumYSquares();
	}

	public double calculateSumOfXYProducts() {
		StatsVars statsVar = statsForModel(StatRegressionModel.Linear);
		return statsVar.sumXY();
	}

	public double calculateSumOfX() {
		StatsVars statsVar = statsForModel(StatRegressionModel.Linear);
		return statsVar.sumX();
	}

	public double calculateSumOfY() {
		StatsVars statsVar = statsForModel(StatRegressionModel.Linear);
		return statsVar.sumY();
	}

	public double calculateMeanX() {
		StatsVars statsVar = statsForModel(StatRegressionModel.Linear);
		return statsVar.meanX();
	}

	public double calculateMeanY() {
		StatsVars statsVar = statsForModel(StatRegressionModel.Linear);
		return statsVar.meanY();
	}

	public double calculateSampleStandardDeviationX() {
		StatsVars statsVar = statsForModel(StatRegressionModel.Linear);
		return statsVar.sampleStdDevX();
	}

	public double calculateSampleStandardDeviationY() {
		StatsVars statsVar = statsForModel(StatRegressionModel.Linear);
		return statsVar.sampleStdDevY();
	}

	public double calculatePopulationStandardDeviationX() {
		StatsVars statsVar = statsForModel(StatRegressionModel.Linear);
		return statsVar.popStdDevX();
	}

	public double calculatePopulationStandardDeviationY() {
		StatsVars statsVar = statsForModel(StatRegressionModel.Linear);
		return statsVar.popStdDevY();
	}

	public double calculateMeanXWeightedByY() {
		StatsVars statsVar = statsForModel(StatRegressionModel.Linear);
		return statsVar.meanXWeightedByY();
	}

	public double calculateXEstimateForY(double y) {
		return calculateXEstimateForYWithRegressionModel(y, StatRegressionModel.Linear);
	}

	public double calculateXEstimateForYWithRegressionModel(double y, StatRegressionModel model) {
		StatsVars statsVar = statsForModel(model);
		return calculateXEstimateForSlopeAndYAndYInterceptWithRegressionModel(statsVar.m(), y, statsVar.b(), model);
	}

	/**
	 * Inverts the chosen model's equation. For Linear with slope 2, intercept 1 and y 7, x is
	 * (7-1)/2 = 3. A model matching none of the branches returns 0.0, and a zero slope follows
	 * IEEE double rules.
	 */
	public double calculateXEstimateForSlopeAndYAndYInterceptWithRegressionModel(double slope, double y, double yIntercept, StatRegressionModel aRegressionModel) {
		double anXEstimate = 0.0;
		if (aRegressionModel.equals(StatRegressionModel.Linear)) {
			// y = m x + b => x = (y - b) / m
			anXEstimate = (y - yIntercept) / slope;
		} else if (aRegressionModel.equals(StatRegressionModel.Logarithm)) {
			// y = m ln(x) + b => x = e^((y - b) / m)
			anXEstimate = Math.exp((y - yIntercept) / slope);
		} else if (aRegressionModel.equals(StatRegressionModel.Exponential)) {
			// y = b e^(mx) => x = [ ln(y) - ln(b) ] / m
			anXEstimate = (Math.log(y) - Math.log(yIntercept)) / slope;
		} else if (aRegressionModel.equals(StatRegressionModel.Power)) {
			// y = b x^m => x = e^( (ln(y) - ln(b)) / m )
			anXEstimate = Math.exp((Math.log(y) - Math.log(yIntercept)) / slope);
		} else if (aRegressionModel.equals(StatRegressionModel.Exponent)) {
			// y = b m^x => x = [ ln(y) - ln(b) ] / ln(m)
			anXEstimate = (Math.log(y) - Math.log(yIntercept)) / Math.log(slope);
		} else if (aRegressionModel.equals(StatRegressionModel.Inverse)) {
			// y = (m/x) + b => m / (y - b) = x 
			anXEstimate = slope / (y - yIntercept);
		}
		return anXEstimate;
	}

	public double calculateYEstimateForX(double x) {
		return calculateYEstimateForXWithRegressionModel(x, StatRegressionModel.Linear);			
	}

	public double calculateYEstimateForXWithRegressionModel(double x, StatRegressionModel regressionModel) {
		StatsVars statsVar = statsForModel(regressionModel);

		// Logs the whole series through toString on every call.
		Log.d("SS", String.format("x, y: %s", this));
		Log.d("SS", String.format("yhat: m: %.4f x: %.4f b: %.4f model: %s", 
				statsVar.m(), x, statsVar.b(), regressionModel));

		return calculateYEstimateForSlopeAndXAndYInterceptWithRegressionModel(statsVar.m(), x, statsVar.b(), regressionModel);
	}

	/**
	 * The slope and intercept become the model's m and b. For Power with b 2, m 3 and x 2, y is 2
	 * * 2^3 = 16. Logarithm gives NaN for negative x, and a model matching none of the branches
	 * returns 0.0.
	 */
	public double calculateYEstimateForSlopeAndXAndYInterceptWithRegressionModel(double slope, double x, double yIntercept, StatRegressionModel regressionModel) {
		double yEstimate = 0.0;
		if (regressionModel.equals(StatRegressionModel.Linear)) {
			yEstimate = (slope * x) + yIntercept;			
		} else if (regressionModel.equals(StatRegressionModel.Logarithm)) {
			yEstimate = (slope * Math.log(x)) + yIntercept;			
		} else if (regressionModel.equals(StatRegressionModel.Exponential)) {
			yEstimate = yIntercept * Math.exp(slope * x);			
		} else if (regressionModel.equals(StatRegressionModel.Power)) {
			yEstimate = yIntercept * Math.pow(x, slope);			
		} else if (regressionModel.equals(StatRegressionModel.Exponent)) {
			yEstimate = yIntercept * Math.pow(slope, x);			
		} else if (regressionModel.equals(StatRegressionModel.Inverse)) {
			yEstimate = (slope / x) + yIntercept;
		}
		return yEstimate;
	}

	//Sum of Square Errors
	// SSE = Summation over all points of (yi - yEstimate(xi))^2
	public double calculateSumOfSquareErrorsForSlopeYinterceptModel(double slope, double yIntercept, StatRegressionModel regressionModel) {
		double aSumOfPointSquareErrors = 0.0;
		// Unlike makeOrderedCleanedSeries, this walks every point with no validity check. For
		// points (1,3) and (2,5) under Linear with slope 2 and intercept 1, both estimates match
		// and the sum is 0.
		for (StatisticalPoint aPt: this) {
			double anXValue = aPt.xDoubleValue();
			double aYValue = calculateYEstimateForSlopeAndXAndYInterceptWithRegressionModel(slope, anXValue, yIntercept, regressionModel);
			double aPointError = Math.pow((aPt.yDoubleValue() - aYValue), 2.0);
			aSumOfPointSquareErrors = aSumOfPointSquareErrors + aPointError;
		}
		return aSumOfPointSquareErrors;
	}

	public double calculateCorrelationCoefficient() {
		return calculateCorrelationCoefficientForRegressionModel(StatRegressionModel.Linear);
	}

	public double calculateCorrelationCoefficientForRegressionModel(StatRegressionModel regressionModel) {
		StatsVars statsVar = statsForModel(regressionModel);				
		return statsVar.r();

	}

	public double calculateSlopeForRegressionModel(StatRegressionModel regressionModel) {
		StatsVars statsVar = statsForModel(regressionModel);				
		return statsVar.m();
	}

	public double calculateYIntercept() {
		return calculateYInterceptForRegressionModel(StatRegressionModel.Linear);
	}

	public double calculateYInterceptForRegressionModel(StatRegressionModel regressionModel) {
		StatsVars statsVar = statsForModel(regressionModel);				
		return statsVar.b();
	}

	/**
	 * Unlike setDelegate, this also pushes the delegate to every point already in the list.
	 */
	public void updateDelegate(StatisticalSeriesDelegate newDelegate) {
		myCashflow_Delegate_ = newDelegate;
		for (StatisticalPoint aPoint: this) {
			aPoint.setDelegate(newDelegate);
		}
	}

	/**
	 * This overrides add(E) only, so insertPoint, which calls add(int, E), does not set the
	 * point's formatter, delegate or series. The point's series is set only after it is in the
	 * list. This always returns true.
	 */
	public boolean add(StatisticalPoint aPoint) {
		aPoint.setFormatterDelegate(myCashflow_formatterDelegate_);
		aPoint.setDelegate(myCashflow_Delegate_);
		super.add(aPoint);	
		aPoint.setSeries(this);

		if (myCashflow_Delegate_ != null) {
			myCashflow_Delegate_.changedPoint(this, aPoint);			
		}
		resetCachedStatsVars();
		return true;
	}

	public void removePointAtIndex(int anIndex) {
		StatisticalPoint aPoint = (StatisticalPoint) this.get(anIndex);
		// The delegate is told about the point after it has left the list.
		this.remove(anIndex);
		if (myCashflow_Delegate_ != null) {
			myCashflow_Delegate_.changedPoint(this, aPoint);			
		}
		resetCachedStatsVars();
	}

	public void insertPoint(StatisticalPoint aPoint, int anIndex) {
		this.add(anIndex, aPoint);
		if (myCashflow_Delegate_ != null) {
			myCashflow_Delegate_.changedPoint(this, aPoint);
		}
		resetCachedStatsVars();
	}

	public String debugString() {
		return super.toString();
	}

	/**
	 * Produces the count, then " Σ points ", then the points joined by ", ", for example "2 Σ
	 * points p1, p2".
	 */
	public String toString() {
		StringBuilder aBuffer = new StringBuilder();
		aBuffer.append(this.size());
		aBuffer.append(" \u03a3 points ");

		for (int i = 0; i < this.size(); i++) {
			StatisticalPoint aPoint = (StatisticalPoint) this.get(i);
			aBuffer.append(aPoint.toString());
			if ((i+1) < this.size()) {
				aBuffer.append(", ");
			}
		}

		return aBuffer.toString();
	}

	public FormatterDelegate getFormatterDelegate() {
		if (myCashflow_formatterDelegate_ == null) {
			myCashflow_formatterDelegate_ = Formatter.getInstance();
		}
		return myCashflow_formatterDelegate_;
	}

	public void setFormatterDelegate(FormatterDelegate formatterDelegate) {
		myCashflow_formatterDelegate_ = formatterDelegate;
		for (StatisticalPoint aPoint: this) {
			aPoint.setFormatterDelegate(myCashflow_formatterDelegate_);
		}
	}

	public StatisticalSeriesDelegate getDelegate() {
		return myCashflow_Delegate_;
	}

	public void setDelegate(StatisticalSeriesDelegate newDelegate) {
		myCashflow_Delegate_ = newDelegate;
	}

	//Parcelable Interface
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the text of each point is written, two strings per point and no count. The Parcel
	 * constructor reads pairs until no data remains, so anything written after this series in the
	 * same parcel would be read as more points.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		//write both x and y for each point
		for (StatisticalPoint aPoint: this) {
			dest.writeString(aPoint.getXString());
			dest.writeString(aPoint.getYString());
		}
	}
	//end Parcelable Interface

	private void setup() {
		// This must run before any add, because add calls resetCachedStatsVars on this map.
		statsForModels = new HashMap<StatRegressionModel, StatsVars>();

		for (StatRegressionModel aModel : StatRegressionModel.values()) {
			StatsVars aStatsVars = new StatsVars();
			aStatsVars.setModel(aModel);
			statsForModels.put(aModel, aStatsVars);
		}		
	}

	//constructors
	public StatisticalSeries() {
		setup();
	}

	private StatisticalSeries(Parcel in) {
		setup();
		//1. set up formatter delegate
		this.setFormatterDelegate(Formatter.getInstance());

		//2. add pairs of strings to form points
		while (in.dataAvail() > 0) {
			String xString = in.readString();
			String yString = in.readString();
			StatisticalPoint aPoint = new StatisticalPoint();
			aPoint.setXText(xString);
			aPoint.setYText(yString);
			this.add(aPoint);
		}
	}
	//end constructors
}
