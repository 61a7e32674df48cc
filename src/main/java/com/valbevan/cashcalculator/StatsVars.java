/*
 * Computes summary statistics and a least-squares regression for a list of points under a chosen
 * regression model. setModel must come first; setPoints then stores each point twice, raw and
 * transformed for that model (natural logs or a reciprocal), and marks the cache stale. Sums,
 * means and standard deviations come from the raw values, while r, slope and intercept come from
 * the transformed ones, and the slope and intercept are then mapped back into the model's own m
 * and b. The statistics getters run calculateValues only when needsValues is set and otherwise
 * return the cached fields.
 */
package com.valbevan.cashcalculator;

import java.util.ArrayList;
import java.util.List;

public class StatsVars {
	/**
	 * Raw x values in input order; xForSlopeIntercept holds the same points after the model's
	 * transform, index for index.
	 */
	public List<Double> x;
	private List<Double> y;
	private List<Double> xForSlopeIntercept;
	private List<Double> yForSlopeIntercept;
	private double sumXSquares;
	private double sumYSquares;
	private double sumXSquaresForSlopeIntercept;
	private double sumYSquaresForSlopeIntercept;
	private double sumXY;
	private double sumXYForSlopeIntercept;
	/**
	 * sumX and meanX are public fields, and reading them skips the needsValues check the getters
	 * do, so they are zero or stale until calculateValues has run.
	 */
	public double sumX;
	private double sumXForSlopeIntercept;
	private double sumY;
	private double sumYForSlopeIntercept;
	public double meanX;
	private double meanXForSlopeIntercept;
	private double meanY;
	private double meanYForSlopeIntercept;
	private double meanXWeightedByY;
	private double sampleStdDevX;
	private double sampleStdDevY;
	private double rawIntercept;
	private double popStdDevX;
	private double popStdDevY;
	private double r;
	private double rawSlope;
	private double slope;
	private double intercept;
	/**
	 * Picks the transform applied in setPoints and the back-transform applied in calculateValues;
	 * if it is null, setPoints throws on its first point.
	 */
	private FinancialCalculator.StatRegressionModel model;
	/**
	 * True while the cached statistics don't match the current points; setPoints sets it and
	 * calculateValues clears it.
	 */
	public boolean needsValues = true;
	
	/**
	 * Because the transform happens here, a later setModel call leaves the lists built for the old
	 * model; e.g. under Power the point (e, e²) is stored raw as (e, e²) and transformed as (1,
	 * 2).
	 */
	public void setPoints(List<StatisticalPoint> points) {
		x = new ArrayList<Double>(points.size());
		this.xForSlopeIntercept = new ArrayList<Double>(points.size());
		y = new ArrayList<Double>(points.size());
		this.yForSlopeIntercept = new ArrayList<Double>(points.size());
		for (int i=0; i < points.size(); i++) {
			StatisticalPoint p = points.get(i);
			// These locals shadow the list fields, so this. is needed to reach the lists, and only
			// the locals are transformed below.
			double x = p.xDoubleValue();
			double y = p.yDoubleValue();
			this.x.add(x);
			this.y.add(y);
			if (!this.model.equals(FinancialCalculator.StatRegressionModel.Linear)) {
				if (this.model.equals(FinancialCalculator.StatRegressionModel.Logarithm)) {
					x = Math.log(x); 
				}
				else if (this.model.equals(FinancialCalculator.StatRegressionModel.Exponential)) {
					y = Math.log(y);
				}
				else if (this.model.equals(FinancialCalculator.StatRegressionModel.Power)) {
					x = Math.log(x);
					y = Math.log(y);
				}
				else if (this.model.equals(FinancialCalculator.StatRegressionModel.Exponent)) {
					y = Math.log(y);
				}
				else if (this.model.equals(FinancialCalculator.StatRegressionModel.Inverse)) {
					// Inverse fits y = b + m·(1/x); e.g. x = 4 is stored as 0.25.
					x = 1.0 / x;
				}
			}
			this.xForSlopeIntercept.add(x);
			this.yForSlopeIntercept.add(y);
		}
		// Forces the next getter call to recompute from the new lists.
		this.needsValues = true;
	}

	/**
	 * Zeroes every accumulator first so a second run doesn't add onto the previous totals, then
	 * builds sums, means, deviations, r and the least-squares line, and clears needsValues.
	 */
	public void calculateValues() {
		this.sumXSquares = 0;
		this.sumYSquares = 0;
		this.sumXY = 0;
		this.sumX = 0;
		this.sumY = 0;
		this.meanX = 0;
		this.meanY = 0;
		this.meanXWeightedByY = 0;
		this.sampleStdDevX = 0;
		this.sampleStdDevY = 0;
		this.popStdDevX = 0;
		this.popStdDevY = 0;
		this.r = 0;
		this.slope = 0;
		this.intercept = 0;
		this.sumXForSlopeIntercept = 0;
		this.sumYForSlopeIntercept = 0;
		this.sumXSquaresForSlopeIntercept = 0;
		this.sumYSquaresForSlopeIntercept = 0;
		this.sumXYForSlopeIntercept = 0;
		this.meanXForSlopeIntercept = 0;
		this.meanYForSlopeIntercept = 0;

		for (int i=0; i < this.x.size(); i++) {
			double value = this.x.get(i);
			this.sumX += value;
			this.sumXSquares += Math.pow(value, 2.0);
			
			// Skips the product for any x without a matching y; setPoints fills both lists to the
			// same length.
			if (this.y.size() > i) {
				double yValue = this.y.get(i);
				this.sumXY += value * yValue;
			}
			
			double valueForSlopeIntercept = this.xForSlopeIntercept.get(i);
			this.sumXForSlopeIntercept += valueForSlopeIntercept;
			this.sumXSquaresForSlopeIntercept += Math.pow(valueForSlopeIntercept, 2.0);

			if (this.yForSlopeIntercept.size() > i) {
				double yValueForSlopeIntercept = this.yForSlopeIntercept.get(i);
				this.sumXYForSlopeIntercept += valueForSlopeIntercept * yValueForSlopeIntercept;
			}		
		}
		// With no points the means stay 0 instead of dividing by zero.
		if (this.x.size() > 0) {
			this.meanX = this.sumX / (double)this.x.size();
			this.meanXForSlopeIntercept = this.sumXForSlopeIntercept / (double)this.xForSlopeIntercept.size();
		}
		
		for (int i=0; i < this.y.size(); i++) {
			double value = this.y.get(i);
			this.sumY += value;
			this.sumYSquares += Math.pow(value, 2.0);

			double valueForSlopeIntercept = this.yForSlopeIntercept.get(i);
			this.sumYForSlopeIntercept += valueForSlopeIntercept;
			this.sumYSquaresForSlopeIntercept += Math.pow(valueForSlopeIntercept, 2.0);
		}
		
		if (this.y.size() > 0) {
			this.meanY = this.sumY / (double)this.y.size();
			this.meanYForSlopeIntercept = this.sumYForSlopeIntercept / (double)this.yForSlopeIntercept.size();
		}
		
		// Point count used by every formula below; with equal-length lists it is simply the number
		// of points.
		double n = Math.max(this.x.size(), this.y.size());

		// Sum of squared deviations via sumSquares − sum²/n; e.g. x = 1, 2, 3 gives 14 − 36/3 = 2,
		// so sample deviation is √(2/2) = 1 and population deviation is √(2/3) ≈ 0.816.
		double stdDevNumeratorX = this.sumXSquares - Math.pow(this.sumX, 2.0) / n;
		double stdDevNumeratorY =  this.sumYSquares - Math.pow(this.sumY, 2.0) / n;
		this.sampleStdDevX = Math.sqrt(stdDevNumeratorX / (n - 1.0));
		this.sampleStdDevY = Math.sqrt(stdDevNumeratorY / (n - 1.0));
		this.popStdDevX = Math.sqrt(stdDevNumeratorX / n);
		this.popStdDevY = Math.sqrt(stdDevNumeratorY / n);

		// Mean of x with each x weighted by its y; e.g. x = 1, 2 with y = 3, 1 gives (3 + 2) / 4 =
		// 1.25.
		this.meanXWeightedByY = this.sumXY / this.sumY;

		// Pearson correlation of the transformed values, so for non-linear models it measures how
		// straight the transformed data is.
		this.r = (this.sumXYForSlopeIntercept - this.sumXForSlopeIntercept * this.sumYForSlopeIntercept / n) / Math.sqrt( (this.sumXSquaresForSlopeIntercept - Math.pow(this.sumXForSlopeIntercept, 2.0) / n) * (this.sumYSquaresForSlopeIntercept - Math.pow(this.sumYForSlopeIntercept, 2.0) / n) );
		
		// Least-squares slope Sxy/Sxx on transformed data; e.g. x = 1, 2, 3 and y = 2, 4, 6 give
		// (28 − 6·12/3) / (14 − 36/3) = 4/2 = 2, and then intercept 4 − 2·2 = 0.
		this.rawSlope = (this.sumXYForSlopeIntercept - this.sumXForSlopeIntercept * this.sumYForSlopeIntercept / n) / (this.sumXSquaresForSlopeIntercept - Math.pow(this.sumXForSlopeIntercept, 2.0) / n);
		this.rawIntercept = this.meanYForSlopeIntercept - this.rawSlope * this.meanXForSlopeIntercept;
		
		double modelM = this.rawSlope;
		double modelB = this.rawIntercept;
		
		// Maps the straight-line fit back to the model's form; e.g. Exponential fits ln y = ln b +
		// m·x, so a raw intercept of ln 2 becomes b = 2 while m stays the raw slope.
		if (this.model.equals(FinancialCalculator.StatRegressionModel.Linear) || this.model.equals(FinancialCalculator.StatRegressionModel.Logarithm)) {
			// pass
        }
		else if (this.model.equals(FinancialCalculator.StatRegressionModel.Exponential)) {
			modelB = Math.exp(modelB);   
        }
		else if (this.model.equals(FinancialCalculator.StatRegressionModel.Power)) {
			modelB = Math.exp(modelB);
        }
		else if (this.model.equals(FinancialCalculator.StatRegressionModel.Exponent)) {
			// Exponent fits ln y = ln b + x·ln m, i.e. y = b·mˣ, so both terms are exponentiated;
			// a raw slope of ln 2 gives m = 2.
			modelM = Math.exp(modelM);
			modelB = Math.exp(modelB);
        }
		else if (this.model.equals(FinancialCalculator.StatRegressionModel.Inverse)) {
			// pass
        }
		
		this.slope = modelM;
		this.intercept = modelB;

		this.needsValues = false;		
	}
	
	/**
	 * This getter and the others down to b() recompute everything once when needsValues is set,
	 * then serve the cached fields until setPoints marks them stale again.
	 */
	public double sumXSquares() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.sumXSquares;
	}

	public double sumYSquares() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.sumYSquares;
	}

	public double sumXY() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.sumXY;
	}

	public double sumX() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.sumX;
	}

	public double sumY() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.sumY;
	}

	public double meanX() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.meanX;
	}

	public double meanY() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.meanY;
	}

	public double meanXWeightedByY() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.meanXWeightedByY;
	}

	public double sampleStdDevX() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.sampleStdDevX;
	}

	public double sampleStdDevY() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.sampleStdDevY;
	}

	public double popStdDevX() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.popStdDevX;
	}

	public double popStdDevY() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.popStdDevY;
	}

	public double r() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.r;
	}

	public double m() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.slope;
	}

	public double b() {
		if (this.needsValues) {
			this.calculateValues();
		}
		return this.intercept;
	}

	public FinancialCalculator.StatRegressionModel getModel() {
		return this.model;
	}

	/**
	 * Stores the model only; it neither rebuilds the transformed lists nor sets needsValues.
	 */
	public void setModel(FinancialCalculator.StatRegressionModel model) {
		this.model = model;
	}
}
