/*
 * Turns a property's purchase, income, vacancy, operating expense, cap rate and loan inputs into
 * derived figures: price and rent per square foot, vacancy loss, effective gross income (EGI),
 * each expense as a share of EGI, NOI, a cap-rate market value, LTV, annual loan payments and
 * DSCR. onCreateView looks up every view and attaches one shared TextWatcher to each input,
 * including the loan fields fieldPV, fieldIYR and fieldN from the base class, so any edit reruns
 * calculate. calculate writes its results as text into the result labels. getEmailResultsBody
 * later reads those labels back along with raw field text, so the email carries whatever the last
 * calculation displayed.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class EasyModeNOILTVHelperFragment extends EasyModeBaseFragment {

	protected EditText fieldPurchasePrice;
	protected EditText fieldPotentialAnnualGrossIncome;
	protected EditText fieldRentableSquareFootage;
	protected EditText fieldVacancyRate;

	protected TextView labelVacancyExpenseResult;
	protected TextView labelPricePerSqFtResult;
	protected TextView labelRentPerSqFtPerMonthResult;
	protected TextView labelEGIResult;

	protected EditText fieldExpensesTaxes;
	protected TextView labelExpensesTaxesPercentEGI;

	protected EditText fieldExpensesInsurance;
	protected TextView labelExpensesInsurancePercentEGI;

	protected EditText fieldExpensesMgmtLegalAccounting;
	protected TextView labelExpensesMgmtLegalAccountingPercentEGI;

	protected EditText fieldExpensesUtilities;
	protected TextView labelExpensesUtilitiesPercentEGI;

	protected EditText fieldExpensesRepairsMaintenance;
	protected TextView labelExpensesRepairsMaintenancePercentEGI;

	protected EditText fieldExpensesJanitorial;
	protected TextView labelExpensesJanitorialPercentEGI;

	protected EditText fieldExpensesReplacementReserves;
	protected TextView labelExpensesReplacementReservesPercentEGI;

	protected EditText fieldExpensesOther;
	protected TextView labelExpensesOtherPercentEGI;

	protected TextView labelTotalExpensesResult;
	protected TextView labelTotalExpensesPercentEGI;

	protected TextView labelNOIResult;
	protected TextView labelNOIPercentEGI;

	protected EditText fieldCapRate;
	protected TextView labelCapRateYears;

	protected TextView labelEstimatedMarketValueResult;
	protected TextView labelEstimatedValuePerSqFtResult;
	protected TextView labelLoanPerSqFtResult;
	protected TextView labelLTVResult;
	protected TextView labelAnnualLoanPaymentsResult;
	protected TextView labelDSCRResult;


	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// One watcher instance serves every input field. Only afterTextChanged does work, so the
		// whole calculation reruns on each keystroke in any field.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				calculate();
			}
		};

		// All lookups search the rootView returned by the base class. Each id must exist in that
		// layout, or findViewById returns null and the listener call on the next line throws.
		fieldPurchasePrice = rootView.findViewById(R.id.fieldPurchasePrice);
		fieldPurchasePrice.addTextChangedListener(textWatcher);

		fieldPotentialAnnualGrossIncome = rootView.findViewById(R.id.fieldPotentialAnnualGrossIncome);
		fieldPotentialAnnualGrossIncome.addTextChangedListener(textWatcher);

		fieldRentableSquareFootage = rootView.findViewById(R.id.fieldRentableSquareFootage);
		fieldRentableSquareFootage.addTextChangedListener(textWatcher);

		fieldVacancyRate = rootView.findViewById(R.id.fieldVacancyRate);
		fieldVacancyRate.addTextChangedListener(textWatcher);

		labelVacancyExpenseResult = rootView.findViewById(R.id.labelVacancyExpenseResult);
		labelPricePerSqFtResult = rootView.findViewById(R.id.labelPricePerSqFtResult);
		labelRentPerSqFtPerMonthResult = rootView.findViewById(R.id.labelRentPerSqFtPerMonthResult);
		labelEGIResult = rootView.findViewById(R.id.labelEGIResult);

		fieldExpensesTaxes = rootView.findViewById(R.id.fieldExpensesTaxes);
		fieldExpensesTaxes.addTextChangedListener(textWatcher);
		labelExpensesTaxesPercentEGI = rootView.findViewById(R.id.labelExpensesTaxesPercentEGI);

		fieldExpensesInsurance = rootView.findViewById(R.id.fieldExpensesInsurance);
		fieldExpensesInsurance.addTextChangedListener(textWatcher);
		labelExpensesInsurancePercentEGI = rootView.findViewById(R.id.labelExpensesInsurancePercentEGI);

		fieldExpensesMgmtLegalAccounting = rootView.findViewById(R.id.fieldExpensesMgmtLegalAccounting);
		fieldExpensesMgmtLegalAccounting.addTextChangedListener(textWatcher);
		labelExpensesMgmtLegalAccountingPercentEGI = rootView.findViewById(R.id.labelExpensesMgmtLegalAccountingPercentEGI);

		fieldExpensesUtilities = rootView.findViewById(R.id.fieldExpensesUtilities);
		fieldExpensesUtilities.addTextChangedListener(textWatcher);
		labelExpensesUtilitiesPercentEGI = rootView.findViewById(R.id.labelExpensesUtilitiesPercentEGI);

		fieldExpensesRepairsMaintenance = rootView.findViewById(R.id.fieldExpensesRepairsMaintenance);
		fieldExpensesRepairsMaintenance.addTextChangedListener(textWatcher);
		labelExpensesRepairsMaintenancePercentEGI = rootView.findViewById(R.id.labelExpensesRepairsMaintenancePercentEGI);

		fieldExpensesJanitorial = rootView.findViewById(R.id.fieldExpensesJanitorial);
		fieldExpensesJanitorial.addTextChangedListener(textWatcher);
		labelExpensesJanitorialPercentEGI = rootView.findViewById(R.id.labelExpensesJanitorialPercentEGI);

		fieldExpensesReplacementReserves = rootView.findViewById(R.id.fieldExpensesReplacementReserves);
		fieldExpensesReplacementReserves.addTextChangedListener(textWatcher);
		labelExpensesReplacementReservesPercentEGI = rootView.findViewById(R.id.labelExpensesReplacementReservesPercentEGI);

		fieldExpensesOther = rootView.findViewById(R.id.fieldExpensesOther);
		fieldExpensesOther.addTextChangedListener(textWatcher);
		labelExpensesOtherPercentEGI = rootView.findViewById(R.id.labelExpensesOtherPercentEGI);

		labelTotalExpensesResult = rootView.findViewById(R.id.labelTotalExpensesResult);
		labelTotalExpensesPercentEGI = rootView.findViewById(R.id.labelTotalExpensesPercentEGI);

		labelNOIResult = rootView.findViewById(R.id.labelNOIResult);
		labelNOIPercentEGI = rootView.findViewById(R.id.labelNOIPercentEGI);

		fieldCapRate = rootView.findViewById(R.id.fieldCapRate);
		fieldCapRate.addTextChangedListener(textWatcher);
		// The loan fields come from the base class; editing them reruns the calculation too.
		fieldPV.addTextChangedListener(textWatcher);
		fieldIYR.addTextChangedListener(textWatcher);
		fieldN.addTextChangedListener(textWatcher);

		labelCapRateYears = rootView.findViewById(R.id.labelCapRateYears);

		labelEstimatedMarketValueResult = rootView.findViewById(R.id.labelEstimatedMarketValueResult);
		labelEstimatedValuePerSqFtResult = rootView.findViewById(R.id.labelEstimatedValuePerSqFtResult);
		labelLoanPerSqFtResult = rootView.findViewById(R.id.labelLoanPerSqFtResult);
		labelLTVResult = rootView.findViewById(R.id.labelLTVResult);
		labelAnnualLoanPaymentsResult = rootView.findViewById(R.id.labelAnnualLoanPaymentsResult);
		labelDSCRResult = rootView.findViewById(R.id.labelDSCRResult);

		return rootView;
	}

	@Override
	protected void calculate() {
		// The button starts disabled on every run and is re-enabled only in the cap-rate branch
		// below. If a required field is empty, nothing else runs, so the result labels keep the
		// text of the previous run.
		buttonEmailResults.setEnabled(false);
		// Only these four inputs are required. Loan fields and expense fields may be empty here.
		if(hasValue(fieldPurchasePrice) && hasValue(fieldRentableSquareFootage) && hasValue(fieldPotentialAnnualGrossIncome) && hasValue(fieldVacancyRate)) {

			double purchasePrice = doubleValue(fieldPurchasePrice);
			double loanAmount = doubleValue(fieldPV);
			double interestRate = doubleValue(fieldIYR);
			// The loan term is entered in years; for example, 30 becomes 360 monthly periods.
			double term = doubleValue(fieldN) * 12; //loan term in months

			// The per-period payment is multiplied by -12, which flips its sign and scales it to a
			// year. For example, a result of -1,000 becomes 12,000.
			double annualLoanPayments = -12 * calculator.calculatePayment(term, interestRate, loanAmount, 0);
			labelAnnualLoanPaymentsResult.setText(formatCurrency(annualLoanPayments));

			//Property Details
			double rentableSquareFootage = doubleValue(fieldRentableSquareFootage);
			// Footage within 0.01 of zero is treated as 1, so every per-square-foot figure then
			// equals its raw total. For example, a price of 500,000 shows 500,000 per square foot.
			if(Math.abs(rentableSquareFootage) < 0.01) rentableSquareFootage = 1; //avoid dividing by zero

			double pricePerSqFt = purchasePrice / rentableSquareFootage;

			double potentialAnnualGrossIncome = doubleValue(fieldPotentialAnnualGrossIncome);
			// Annual income is spread per square foot, then per month. For example, 120,000 over
			// 10,000 sq ft is 12 a year, or 1 a month.
			double rentPerSqFtPerMonth = (potentialAnnualGrossIncome / rentableSquareFootage) / 12;

			double vacancyRate = doubleValue(fieldVacancyRate);

			// The vacancy rate is a percentage. For example, 5 × 120,000 / 100 = 6,000 lost,
			// leaving an EGI of 114,000.
			double vacancyExpense = (vacancyRate * potentialAnnualGrossIncome) / 100;
			double effectiveGrossIncome = potentialAnnualGrossIncome - vacancyExpense;

			labelVacancyExpenseResult.setText(formatCurrency(vacancyExpense));
			labelPricePerSqFtResult.setText(formatCurrency(pricePerSqFt));
			labelRentPerSqFtPerMonthResult.setText(formatCurrency(rentPerSqFtPerMonth));
			labelEGIResult.setText(formatCurrency(effectiveGrossIncome));

			//Operating Expenses
			if(effectiveGrossIncome > 0) {
				// Blank expense fields count as zero, so partial entry still produces totals. Each
				// share is passed to formatPercent as a fraction with one decimal place; for
				// example, taxes of 11,400 give 11,400 / 114,000 = 0.1.
				double taxes = getFieldValueOrZero(fieldExpensesTaxes);
				labelExpensesTaxesPercentEGI.setText(formatPercent(taxes / effectiveGrossIncome, 1));
				double insurance = getFieldValueOrZero(fieldExpensesInsurance);
				labelExpensesInsurancePercentEGI.setText(formatPercent(insurance / effectiveGrossIncome, 1));
				double utilities = getFieldValueOrZero(fieldExpensesUtilities);
				labelExpensesUtilitiesPercentEGI.setText(formatPercent(utilities / effectiveGrossIncome, 1));
				double janitorial = getFieldValueOrZero(fieldExpensesJanitorial);
				labelExpensesJanitorialPercentEGI.setText(formatPercent(janitorial / effectiveGrossIncome, 1));
				double management = getFieldValueOrZero(fieldExpensesMgmtLegalAccounting);
				labelExpensesMgmtLegalAccountingPercentEGI.setText(formatPercent(management / effectiveGrossIncome, 1));
				double repairs = getFieldValueOrZero(fieldExpensesRepairsMaintenance);
				labelExpensesRepairsMaintenancePercentEGI.setText(formatPercent(repairs / effectiveGrossIncome, 1));
				double replacement = getFieldValueOrZero(fieldExpensesReplacementReserves);
				labelExpensesReplacementReservesPercentEGI.setText(formatPercent(replacement / effectiveGrossIncome, 1));
				double other = getFieldValueOrZero(fieldExpensesOther);
				labelExpensesOtherPercentEGI.setText(formatPercent(other / effectiveGrossIncome, 1));

				double totalExpenses = taxes + insurance + utilities + janitorial + management + repairs + replacement + other;
				labelTotalExpensesResult.setText(formatCurrency(totalExpenses));
				labelTotalExpensesPercentEGI.setText(formatPercent(totalExpenses / effectiveGrossIncome, 1));

				// For example, an EGI of 114,000 minus expenses of 40,000 gives an NOI of 74,000,
				// whose share of EGI is about 0.649.
				double noi = effectiveGrossIncome - totalExpenses;
				labelNOIResult.setText(formatCurrency(noi));
				labelNOIPercentEGI.setText(formatPercent(noi / effectiveGrossIncome, 1));

				double capRate = getFieldValueOrZero(fieldCapRate);
				// A zero cap rate would make the division below infinite, so valuation runs only
				// for a nonzero rate. The rate is entered as a percentage; for example, 74,000 /
				// (8 / 100) = 925,000.
				if(Math.abs(capRate) > 0) {
					double estimatedMarketValue = noi / (capRate / 100d);
					labelEstimatedMarketValueResult.setText(formatCurrency(estimatedMarketValue));

					double estimatedMarketValuePerSqFt = estimatedMarketValue / rentableSquareFootage;
					labelEstimatedValuePerSqFtResult.setText(formatCurrency(estimatedMarketValuePerSqFt));

					// The loan per square foot uses the same guarded footage as the other
					// per-square-foot figures above.
					double loanPerSqFt = loanAmount / rentableSquareFootage;
					labelLoanPerSqFtResult.setText(formatCurrency(loanPerSqFt));

					// A zero or negative NOI gives a value of zero or less. In that case LTV is
					// shown as n/a instead of a meaningless ratio. For example, 700,000 / 925,000
					// ≈ 0.757, shown with two decimals.
					if(estimatedMarketValue > 0) {
						double ltv = loanAmount / estimatedMarketValue;
						labelLTVResult.setText(formatPercent(ltv, 2));
					} else {
						labelLTVResult.setText("n/a");
					}

					buttonEmailResults.setEnabled(true);
				} else {
					buttonEmailResults.setEnabled(false);
				}

				// DSCR is computed whether or not a cap rate is set. For example, 74,000 / 12,000
				// ≈ 6.17. Zero annual payments give Infinity or NaN under double division.
				double dscr = noi / annualLoanPayments;
				labelDSCRResult.setText(formatter.getFloatStringFromNumber(dscr));
			}
		}
	}

	/**
	 * An empty field yields 0.0 without calling doubleValue, so blank expenses and cap rate add
	 * nothing.
	 */
	private double getFieldValueOrZero(EditText field) {
		return hasValue(field) ? doubleValue(field) : 0.0;
	}

	/**
	 * Only the length of the text is checked. Any non-empty text, even a lone space, counts as a
	 * value and is passed on to doubleValue.
	 */
	public boolean hasValue(EditText field) {
		return (field.getText().length() > 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_easymode_noiltvhelper;
	}

	@Override
	protected String getEmailResultsBody() {
		// The argument order must match the placeholders in the noiltvhelper_result string
		// resource one for one. Derived figures come from label text, so they match the last
		// calculate run. Expense inputs are reformatted through doubleValue directly, not through
		// getFieldValueOrZero.
		String resultString = String.format(getString(R.string.noiltvhelper_result),
				formatCurrency(doubleValue(fieldPV)),
				fieldN.getText().toString(),
				formatCurrency(doubleValue(fieldPurchasePrice)),
				fieldIYR.getText().toString(),
				formatCurrency(doubleValue(fieldPotentialAnnualGrossIncome)),
				labelVacancyExpenseResult.getText().toString(),
				fieldVacancyRate.getText().toString(),
				fieldRentableSquareFootage.getText().toString(),
				labelPricePerSqFtResult.getText().toString(),
				labelRentPerSqFtPerMonthResult.getText().toString(),
				labelEGIResult.getText().toString(),
				formatCurrency(doubleValue(fieldExpensesTaxes)),
				formatCurrency(doubleValue(fieldExpensesInsurance)),
				formatCurrency(doubleValue(fieldExpensesUtilities)),
				formatCurrency(doubleValue(fieldExpensesJanitorial)),
				formatCurrency(doubleValue(fieldExpensesMgmtLegalAccounting)),
				formatCurrency(doubleValue(fieldExpensesRepairsMaintenance)),
				formatCurrency(doubleValue(fieldExpensesReplacementReserves)),
				formatCurrency(doubleValue(fieldExpensesOther)),
				labelTotalExpensesResult.getText().toString(),
				labelNOIResult.getText().toString(),
				fieldCapRate.getText().toString(),
				labelEstimatedMarketValueResult.getText().toString(),
				labelEstimatedValuePerSqFtResult.getText().toString(),
				labelLoanPerSqFtResult.getText().toString(),
				labelLTVResult.getText().toString(),
				labelAnnualLoanPaymentsResult.getText().toString(),
				labelDSCRResult.getText().toString());
		return resultString;
	}

	@Override
	protected String getEasyMoneyPlannerTitle() {
		return getString(R.string.planner_noiltvhelper);
	}
}
