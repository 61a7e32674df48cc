/*
 * Holds one X/Y entry of a statistical series as the typed text plus a flag saying whether each
 * text is a valid number. setXText and setYText store the text, validate it through the formatter
 * delegate, and call notifyDelegate. That clears the owning series' cached statistics and reports
 * the change. The plain setters skip validation and notification. Custom serialization writes only
 * the two strings and the two flags, so series, formatter and delegate come back null after
 * reading.
 */
package com.valbevan.cashcalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class StatisticalPoint implements Serializable {
	private static final long serialVersionUID = 1438920445765960638L;

	private String xString;
	private String yString;
	private boolean isValidX;
	private boolean isValidY;
	private StatisticalSeries series;
	
	private FormatterDelegate formatterDelegate;
	private StatisticalSeriesDelegate delegate;
	
	private void writeObject(ObjectOutputStream oos) throws IOException {
    	oos.writeObject(xString);
    	oos.writeObject(yString);
    	oos.writeBoolean(isValidX);
    	oos.writeBoolean(isValidY);
    }
    
    private void readObject(ObjectInputStream ois)throws ClassNotFoundException, IOException {
    	xString = ois.readObject().toString();
    	yString = ois.readObject().toString();
    	isValidX = ois.readBoolean();
    	isValidY = ois.readBoolean();
    }
    
    /**
     * series must be set before this runs, since it is dereferenced unconditionally. The delegate
     * is optional.
     */
    public void notifyDelegate() {
    	series.resetCachedStatsVars();
    	if (delegate != null) {
    		delegate.changedPoint(series, this);
    	}
    }
	
	/**
	 * True only when both X and Y parsed as numbers.
	 */
	public boolean isValid() {
		return isValidX && isValidY;
	}

	/**
	 * Returns the new validity, e.g. false for text the formatter cannot parse. Validation and
	 * notification happen on every call.
	 */
	public boolean setXText(String text) {
		xString = text;
		isValidX = getFormatterDelegate().isValidDouble(text);;
		notifyDelegate();
		return isValidX;
	}
		
	public boolean setYText(String text) {
		yString = text;
		isValidY = getFormatterDelegate().isValidDouble(text);;
		notifyDelegate();
		return isValidY;
	}

	/**
	 * A null X gives 0.0; otherwise the text is parsed by the formatter delegate.
	 */
	public double xDoubleValue() {
		double xDouble = 0;
		if (xString != null) {
			xDouble = getFormatterDelegate().getFloatNumberFromString(xString).doubleValue();
		}
		return xDouble;
	}
	
	public double yDoubleValue() {
		double yDouble = 0;
		if (yString != null) {
			yDouble = getFormatterDelegate().getFloatNumberFromString(yString).doubleValue();
		}
		return yDouble;
	}

	@Override
	public String toString() {
		return String.format("(%s, %s)", xString, yString);
	}

	public String getXString() {
		return xString;
	}

	public void setXString(String xString) {
		this.xString = xString;
	}

	public String getYString() {
		return yString;
	}

	public void setYString(String yString) {
		this.yString = yString;
	}

	public boolean isValidX() {
		return isValidX;
	}

	public void setValidX(boolean isValidX) {
		this.isValidX = isValidX;
	}

	public boolean isValidY() {
		return isValidY;
	}

	public void setValidY(boolean isValidY) {
		this.isValidY = isValidY;
	}

	public StatisticalSeries getSeries() {
		return series;
	}

	public void setSeries(StatisticalSeries series) {
		this.series = series;
	}

	/**
	 * Created lazily, which also restores a formatter after deserialization leaves the field null.
	 */
	public FormatterDelegate getFormatterDelegate() {
		if (formatterDelegate == null) {
			formatterDelegate = Formatter.getInstance();
		}
		return formatterDelegate;
	}

	public void setFormatterDelegate(FormatterDelegate formatterDelegate) {
		this.formatterDelegate = formatterDelegate;
	}




	public StatisticalSeriesDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(StatisticalSeriesDelegate delegate) {
		this.delegate = delegate;
	}


}
