package com.valbevan.cashcalculator;
import android.util.Log;
import android.view.ViewGroup;

import com.valbevan.cashcalculator.DynamicButton.ClickAction;
import com.valbevan.cashcalculator.glyphs.AllShapes;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class CalculatorFragment extends NavDrawerFragment implements AdditionalActionsListener, PurchaseManager.PurchaseListener {

	/**
	 * AndroidAnnotations fills this field in its generated subclass from the view whose id matches
	 * the field name. That is why the field can't be private. It stays null until the view has
	 * been injected, so nothing may read it before then.
	 */
	@ViewById
	protected ViewGroup rootView;
	/**
	 * Null until setupButtons10bii fills it. After that it holds the 40 keys in the order they are
	 * listed there, both shift keys included.
	 */
	private DynamicButton[] buttons;


	/*
	 * ================================ SETUP BUTTONS ===========================================
	 */

	private void setupButtons10bii() {
		// Binds every key in the layout to its glyphs and click actions, then resets all keys to
		// white mode. This needs rootView injected and every id below present in its layout. A
		// missing id makes findViewById return null, and the next setter throws a
		// NullPointerException. A view of another type fails the cast with a ClassCastException.
		// Once this returns, buttons holds all 40 keys.
		Log.d("CF", "setting up 10bii");
		// Each key follows one pattern: a white path and action, an orange path and action, and a
		// blue slot given null. Each anonymous ClickAction holds an implicit reference to this
		// fragment, so the buttons keep the fragment reachable for as long as they keep their
		// actions.
		DynamicButton buttonN_AccInt_XPYR = (DynamicButton) rootView.findViewById(R.id.buttonN_AccInt_XPYR);
		buttonN_AccInt_XPYR.setWhitePath(AllShapes.ShapePath_N());
		buttonN_AccInt_XPYR.setOrangePath(AllShapes.ShapePath_XPYR());
		buttonN_AccInt_XPYR.setBluePath(null);
		buttonN_AccInt_XPYR.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedN();
			}
		});
		buttonN_AccInt_XPYR.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedXPYR();
			}
		});
		buttonN_AccInt_XPYR.setBlueAction(null);
		// Only four keys get a down action in this setup: N, FV, HELP and Equals. No other key has
		// one set here.
		buttonN_AccInt_XPYR.setDownAction(new ClickAction() {
			@Override
			public void click() {
				touchedDownNButton();
			}
		});

		DynamicButton buttonIYR_YTM_NOM = (DynamicButton) rootView.findViewById(R.id.buttonIYR_YTM_NOM);
		buttonIYR_YTM_NOM.setWhitePath(AllShapes.ShapePath_IYR());
		buttonIYR_YTM_NOM.setOrangePath(AllShapes.ShapePath_NOM());
		buttonIYR_YTM_NOM.setBluePath(null);
		buttonIYR_YTM_NOM.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedIYR();
			}
		});
		buttonIYR_YTM_NOM.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedNOM();
			}
		});
		buttonIYR_YTM_NOM.setBlueAction(null);

		DynamicButton buttonPV_PRICE_EFF = (DynamicButton) rootView.findViewById(R.id.buttonPV_PRICE_EFF);
		buttonPV_PRICE_EFF.setWhitePath(AllShapes.ShapePath_PV());
		buttonPV_PRICE_EFF.setOrangePath(AllShapes.ShapePath_EFF());
		buttonPV_PRICE_EFF.setBluePath(null);
		buttonPV_PRICE_EFF.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedPV();
			}
		});
		buttonPV_PRICE_EFF.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedEFF();
			}
		});
		buttonPV_PRICE_EFF.setBlueAction(null);

		DynamicButton buttonPMT_CPN_PYR = (DynamicButton) rootView.findViewById(R.id.buttonPMT_CPN_PYR);
		buttonPMT_CPN_PYR.setWhitePath(AllShapes.ShapePath_PMT());
		buttonPMT_CPN_PYR.setOrangePath(AllShapes.ShapePath_PYR());
		buttonPMT_CPN_PYR.setBluePath(null);
		buttonPMT_CPN_PYR.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedPMT();
			}
		});
		buttonPMT_CPN_PYR.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedPYR();
			}
		});
		buttonPMT_CPN_PYR.setBlueAction(null);

		DynamicButton buttonFV_CALL_AMORT = (DynamicButton) rootView.findViewById(R.id.buttonFV_CALL_AMORT);
		buttonFV_CALL_AMORT.setWhitePath(AllShapes.ShapePath_FV());
		buttonFV_CALL_AMORT.setOrangePath(AllShapes.ShapePath_AMORT());
		buttonFV_CALL_AMORT.setBluePath(null);
		buttonFV_CALL_AMORT.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedFV();
			}
		});
		buttonFV_CALL_AMORT.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedAMORT();
			}
		});
		buttonFV_CALL_AMORT.setBlueAction(null);
		// The FV key is the second of the four keys with a down action.
		buttonFV_CALL_AMORT.setDownAction(new ClickAction() {
			@Override
			public void click() {
				touchedDownFVButton();
			}
		});

		// Like the MU and 0 keys, this key carries only a white function. Its orange and blue
		// paths and actions are all given null.
		DynamicButton buttonINPUT_DMYMDY_DATE = (DynamicButton) rootView.findViewById(R.id.buttonINPUT_DMYMDY_DATE);
		buttonINPUT_DMYMDY_DATE.setWhitePath(AllShapes.ShapePath_INPUT());
		buttonINPUT_DMYMDY_DATE.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedInput();
			}
		});
		buttonINPUT_DMYMDY_DATE.setBluePath(null);
		buttonINPUT_DMYMDY_DATE.setBlueAction(null);
		buttonINPUT_DMYMDY_DATE.setOrangePath(null);
		buttonINPUT_DMYMDY_DATE.setOrangeAction(null);


		DynamicButton buttonMU_360Act_DeltaDAYS = (DynamicButton) rootView.findViewById(R.id.buttonMU_360Act_DeltaDAYS);
		buttonMU_360Act_DeltaDAYS.setWhitePath(AllShapes.ShapePath_MU());
		buttonMU_360Act_DeltaDAYS.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedMU();
			}
		});
		buttonMU_360Act_DeltaDAYS.setBluePath(null);
		buttonMU_360Act_DeltaDAYS.setBlueAction(null);
		buttonMU_360Act_DeltaDAYS.setOrangePath(null);
		buttonMU_360Act_DeltaDAYS.setOrangeAction(null);


		DynamicButton buttonCST_SemiAnn_IRRYR = (DynamicButton) rootView.findViewById(R.id.buttonCST_SemiAnn_IRRYR);
		buttonCST_SemiAnn_IRRYR.setWhitePath(AllShapes.ShapePath_CST());
		buttonCST_SemiAnn_IRRYR.setOrangePath(AllShapes.ShapePath_IRRYR());
		buttonCST_SemiAnn_IRRYR.setBluePath(null);
		buttonCST_SemiAnn_IRRYR.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedCST();
			}
		});
		buttonCST_SemiAnn_IRRYR.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedIRRYR();
			}
		});
		buttonCST_SemiAnn_IRRYR.setBlueAction(null);

		DynamicButton buttonPRC_SetDate_NPV = (DynamicButton) rootView.findViewById(R.id.buttonPRC_SetDate_NPV);
		buttonPRC_SetDate_NPV.setWhitePath(AllShapes.ShapePath_PRC());
		buttonPRC_SetDate_NPV.setOrangePath(AllShapes.ShapePath_NPV());
		buttonPRC_SetDate_NPV.setBluePath(null);
		buttonPRC_SetDate_NPV.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedPRC();
			}
		});
		buttonPRC_SetDate_NPV.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedNPV();
			}
		});
		buttonPRC_SetDate_NPV.setBlueAction(null);

		DynamicButton buttonMAR_MatDate_BegEnd = (DynamicButton) rootView.findViewById(R.id.buttonMAR_MatDate_BegEnd);
		buttonMAR_MatDate_BegEnd.setWhitePath(AllShapes.ShapePath_MAR());
		buttonMAR_MatDate_BegEnd.setOrangePath(AllShapes.ShapePath_BegEnd());
		buttonMAR_MatDate_BegEnd.setBluePath(null);
		buttonMAR_MatDate_BegEnd.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedMAR();
			}
		});
		buttonMAR_MatDate_BegEnd.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedBegEnd();
			}
		});
		buttonMAR_MatDate_BegEnd.setBlueAction(null);

		DynamicButton buttonK_UNITS_SWAP = (DynamicButton) rootView.findViewById(R.id.buttonK_UNITS_SWAP);
		buttonK_UNITS_SWAP.setWhitePath(AllShapes.ShapePath_K());
		buttonK_UNITS_SWAP.setOrangePath(AllShapes.ShapePath_SWAP());
		buttonK_UNITS_SWAP.setBluePath(null);
		buttonK_UNITS_SWAP.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedK();
			}
		});
		buttonK_UNITS_SWAP.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedSWAP();
			}
		});
		buttonK_UNITS_SWAP.setBlueAction(null);

		DynamicButton buttonPercent_SP_PercentCHG = (DynamicButton) rootView.findViewById(R.id.buttonPercent_SP_PercentCHG);
		buttonPercent_SP_PercentCHG.setWhitePath(AllShapes.ShapePath_Percent());
		buttonPercent_SP_PercentCHG.setOrangePath(AllShapes.ShapePath_PercentCHG());
		buttonPercent_SP_PercentCHG.setBluePath(null);
		buttonPercent_SP_PercentCHG.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedPercent();
			}
		});
		buttonPercent_SP_PercentCHG.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedPercentCHG();
			}
		});
		buttonPercent_SP_PercentCHG.setBlueAction(null);

		DynamicButton buttonCFj_VC_Nj = (DynamicButton) rootView.findViewById(R.id.buttonCFj_VC_Nj);
		buttonCFj_VC_Nj.setWhitePath(AllShapes.ShapePath_CFj());
		buttonCFj_VC_Nj.setOrangePath(AllShapes.ShapePath_Nj());
		buttonCFj_VC_Nj.setBluePath(null);
		buttonCFj_VC_Nj.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedCFj();
			}
		});
		buttonCFj_VC_Nj.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedNj();
			}
		});
		buttonCFj_VC_Nj.setBlueAction(null);

		DynamicButton buttonSigmaPlus_FC_SigmaMinus = (DynamicButton) rootView.findViewById(R.id.buttonSigmaPlus_FC_SigmaMinus);
		buttonSigmaPlus_FC_SigmaMinus.setWhitePath(AllShapes.ShapePath_SigmaPlus());
		buttonSigmaPlus_FC_SigmaMinus.setOrangePath(AllShapes.ShapePath_SigmaMinus());
		buttonSigmaPlus_FC_SigmaMinus.setBluePath(null);
		buttonSigmaPlus_FC_SigmaMinus.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaPlus();
			}
		});
		buttonSigmaPlus_FC_SigmaMinus.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaMinus();
			}
		});
		buttonSigmaPlus_FC_SigmaMinus.setBlueAction(null);

		DynamicButton buttonBackspace_PROFIT_RND = (DynamicButton) rootView.findViewById(R.id.buttonBackspace_PROFIT_RND);
		buttonBackspace_PROFIT_RND.setWhitePath(AllShapes.ShapePath_Backspace());
		buttonBackspace_PROFIT_RND.setOrangePath(AllShapes.ShapePath_RND());
		buttonBackspace_PROFIT_RND.setBluePath(null);
		buttonBackspace_PROFIT_RND.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedBackspace();
			}
		});
		buttonBackspace_PROFIT_RND.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedRND();
			}
		});
		buttonBackspace_PROFIT_RND.setBlueAction(null);

		DynamicButton buttonPlusMinus_SL_E = (DynamicButton) rootView.findViewById(R.id.buttonPlusMinus_SL_E);
		buttonPlusMinus_SL_E.setWhitePath(AllShapes.ShapePath_PlusMinus());
		buttonPlusMinus_SL_E.setOrangePath(AllShapes.ShapePath_E());
		buttonPlusMinus_SL_E.setBluePath(null);
		buttonPlusMinus_SL_E.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedPlusMinus();
			}
		});
		buttonPlusMinus_SL_E.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedE();
			}
		});
		buttonPlusMinus_SL_E.setBlueAction(null);

		DynamicButton buttonRCL_SOYD_STO = (DynamicButton) rootView.findViewById(R.id.buttonRCL_SOYD_STO);
		buttonRCL_SOYD_STO.setWhitePath(AllShapes.ShapePath_RCL());
		buttonRCL_SOYD_STO.setOrangePath(AllShapes.ShapePath_STO());
		buttonRCL_SOYD_STO.setBluePath(null);
		buttonRCL_SOYD_STO.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedRCL();
			}
		});
		buttonRCL_SOYD_STO.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedSTO();
			}
		});
		buttonRCL_SOYD_STO.setBlueAction(null);

		DynamicButton buttonStoreM_DB_CSTAT = (DynamicButton) rootView.findViewById(R.id.buttonStoreM_DB_CSTAT);
		buttonStoreM_DB_CSTAT.setWhitePath(AllShapes.ShapePath_StoreM());
		buttonStoreM_DB_CSTAT.setOrangePath(AllShapes.ShapePath_CSTAT());
		buttonStoreM_DB_CSTAT.setBluePath(null);
		buttonStoreM_DB_CSTAT.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedStoreM();
			}
		});
		buttonStoreM_DB_CSTAT.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedCSTAT();
			}
		});
		buttonStoreM_DB_CSTAT.setBlueAction(null);

		DynamicButton buttonRM_HYP_OpenParen = (DynamicButton) rootView.findViewById(R.id.buttonRM_HYP_OpenParen);
		buttonRM_HYP_OpenParen.setWhitePath(AllShapes.ShapePath_RM());
		buttonRM_HYP_OpenParen.setOrangePath(AllShapes.ShapePath_OpenParen());
		buttonRM_HYP_OpenParen.setBluePath(null);
		buttonRM_HYP_OpenParen.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedRM();
			}
		});
		buttonRM_HYP_OpenParen.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedOpenParen();
			}
		});
		buttonRM_HYP_OpenParen.setBlueAction(null);

		DynamicButton buttonMPlus_INV_CloseParen = (DynamicButton) rootView.findViewById(R.id.buttonMPlus_INV_CloseParen);
		buttonMPlus_INV_CloseParen.setWhitePath(AllShapes.ShapePath_MPlus());
		buttonMPlus_INV_CloseParen.setOrangePath(AllShapes.ShapePath_CloseParen());
		buttonMPlus_INV_CloseParen.setBluePath(null);
		buttonMPlus_INV_CloseParen.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedMPlus();
			}
		});
		buttonMPlus_INV_CloseParen.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedParenClose();
			}
		});
		buttonMPlus_INV_CloseParen.setBlueAction(null);

		// This shift key is marked as a shift button and draws its white glyph in the blue colour
		// pair. Its only action toggles blue mode, and no orange or blue path is given to it.
		DynamicButton buttonBlueShift = (DynamicButton) rootView.findViewById(R.id.buttonBlueShift);
		buttonBlueShift.setShiftButton(true);
		buttonBlueShift.setWhiteShapeColor(DynamicButton.COLOR_BLUE, DynamicButton.COLOR_BLUE_DARKER);
		buttonBlueShift.setWhitePath(AllShapes.ShapePath_BlueShift());
		buttonBlueShift.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				toggleBlueButtons();
			}
		});

		// Only the 7, 8, 9, 4, 5 and 6 keys fill the blue slot, each with a statistics function.
		// The blue-side path and action are cleared only on the 7, 4, 1 and 0 keys.
		DynamicButton button7_SigmaXSquared_MeanXMeanY = (DynamicButton) rootView.findViewById(R.id.button7_SigmaXSquared_MeanXMeanY);
		button7_SigmaXSquared_MeanXMeanY.setWhitePath(AllShapes.ShapePath_7());
		button7_SigmaXSquared_MeanXMeanY.setBluePath(AllShapes.ShapePath_SigmaXSquared());
		button7_SigmaXSquared_MeanXMeanY.setOrangePath(AllShapes.ShapePath_XMeanYMean());
		button7_SigmaXSquared_MeanXMeanY.setBlueSidePath(null);
		button7_SigmaXSquared_MeanXMeanY.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched7();
			}
		});
		button7_SigmaXSquared_MeanXMeanY.setBlueAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaXSquared();
			}
		});
		button7_SigmaXSquared_MeanXMeanY.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedXBarYBar();
			}
		});
		button7_SigmaXSquared_MeanXMeanY.setBlueSideAction(null);

		DynamicButton button8_SigmaYSquared_SampleStdDev = (DynamicButton) rootView.findViewById(R.id.button8_SigmaYSquared_SampleStdDev);
		button8_SigmaYSquared_SampleStdDev.setWhitePath(AllShapes.ShapePath_8());
		button8_SigmaYSquared_SampleStdDev.setBluePath(AllShapes.ShapePath_SigmaYSquared());
		button8_SigmaYSquared_SampleStdDev.setOrangePath(AllShapes.ShapePath_SampleStdDev());
		button8_SigmaYSquared_SampleStdDev.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched8();
			}
		});
		button8_SigmaYSquared_SampleStdDev.setBlueAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaYSquared();
			}
		});
		button8_SigmaYSquared_SampleStdDev.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedSxSy();
			}
		});

		DynamicButton button9_SigmaXY_PopStdDev = (DynamicButton) rootView.findViewById(R.id.button9_SigmaXY_PopStdDev);
		button9_SigmaXY_PopStdDev.setWhitePath(AllShapes.ShapePath_9());
		button9_SigmaXY_PopStdDev.setBluePath(AllShapes.ShapePath_SigmaXY());
		button9_SigmaXY_PopStdDev.setOrangePath(AllShapes.ShapePath_PopStdDev());
		button9_SigmaXY_PopStdDev.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched9();
			}
		});
		button9_SigmaXY_PopStdDev.setBlueAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaXY();
			}
		});
		button9_SigmaXY_PopStdDev.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedPopXPopY();
			}
		});


		DynamicButton buttonDivide_SIN_OneOverX = (DynamicButton) rootView.findViewById(R.id.buttonDivide_SIN_OneOverX);
		buttonDivide_SIN_OneOverX.setWhitePath(AllShapes.ShapePath_Divide());
		buttonDivide_SIN_OneOverX.setOrangePath(AllShapes.ShapePath_OneOverX());
		buttonDivide_SIN_OneOverX.setBluePath(null);
		buttonDivide_SIN_OneOverX.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedDivide();
			}
		});
		buttonDivide_SIN_OneOverX.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedOneOverX();
			}
		});
		buttonDivide_SIN_OneOverX.setBlueAction(null);


		// This is the orange counterpart of the blue shift key. Its white glyph uses the orange
		// colour pair, and its only action toggles orange mode.
		DynamicButton buttonOrangeShift = (DynamicButton) rootView.findViewById(R.id.buttonOrangeShift);
		buttonOrangeShift.setShiftButton(true);
		buttonOrangeShift.setWhiteShapeColor(DynamicButton.COLOR_ORANGE, DynamicButton.COLOR_ORANGE_DARKER);
		buttonOrangeShift.setWhitePath(AllShapes.ShapePath_OrangeShift());
		buttonOrangeShift.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				toggleOrangeButtons();
			}
		});

		DynamicButton button4_StatsN_XR = (DynamicButton) rootView.findViewById(R.id.button4_StatsN_XR);
		button4_StatsN_XR.setWhitePath(AllShapes.ShapePath_4());
		button4_StatsN_XR.setBluePath(AllShapes.ShapePath_StatsN());
		button4_StatsN_XR.setOrangePath(AllShapes.ShapePath_XR());
		button4_StatsN_XR.setBlueSidePath(null);
		button4_StatsN_XR.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched4();
			}
		});
		button4_StatsN_XR.setBlueAction(new ClickAction() {
			@Override
			public void click() {
				touchedStatsN();
			}
		});
		button4_StatsN_XR.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedXR();
			}
		});
		button4_StatsN_XR.setBlueSideAction(null);


		DynamicButton button5_SigmaX_YM = (DynamicButton) rootView.findViewById(R.id.button5_SigmaX_YM);
		button5_SigmaX_YM.setWhitePath(AllShapes.ShapePath_5());
		button5_SigmaX_YM.setBluePath(AllShapes.ShapePath_SigmaX());
		button5_SigmaX_YM.setOrangePath(AllShapes.ShapePath_YM());
		button5_SigmaX_YM.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched5();
			}
		});
		button5_SigmaX_YM.setBlueAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaX();
			}
		});
		button5_SigmaX_YM.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedYM();
			}
		});

		DynamicButton button6_SigmaY_XWB = (DynamicButton) rootView.findViewById(R.id.button6_SigmaY_XWB);
		button6_SigmaY_XWB.setWhitePath(AllShapes.ShapePath_6());
		button6_SigmaY_XWB.setBluePath(AllShapes.ShapePath_SigmaY());
		button6_SigmaY_XWB.setOrangePath(AllShapes.ShapePath_XWB());
		button6_SigmaY_XWB.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched6();
			}
		});
		button6_SigmaY_XWB.setBlueAction(new ClickAction() {
			@Override
			public void click() {
				touchedSigmaY();
			}
		});
		button6_SigmaY_XWB.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedXWB();
			}
		});


		DynamicButton buttonMultiply_COS_YToTheX = (DynamicButton) rootView.findViewById(R.id.buttonMultiply_COS_YToTheX);
		buttonMultiply_COS_YToTheX.setWhitePath(AllShapes.ShapePath_Multiply());
		buttonMultiply_COS_YToTheX.setOrangePath(AllShapes.ShapePath_YToTheX());
		buttonMultiply_COS_YToTheX.setBluePath(null);
		buttonMultiply_COS_YToTheX.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedMultiply();
			}
		});
		buttonMultiply_COS_YToTheX.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedYToTheX();
			}
		});
		buttonMultiply_COS_YToTheX.setBlueAction(null);


		DynamicButton buttonC_CMEM_C_ALL = (DynamicButton) rootView.findViewById(R.id.buttonC_CMEM_C_ALL);
		buttonC_CMEM_C_ALL.setWhitePath(AllShapes.ShapePath_C());
		buttonC_CMEM_C_ALL.setOrangePath(AllShapes.ShapePath_C_ALL());
		buttonC_CMEM_C_ALL.setBluePath(null);
		buttonC_CMEM_C_ALL.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedC();
			}
		});
		buttonC_CMEM_C_ALL.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedC_ALL();
			}
		});
		buttonC_CMEM_C_ALL.setBlueAction(null);


		// The 1 key clears both the blue and the blue-side slots and keeps only its white and
		// orange functions.
		DynamicButton button1_REGR_EToTheX = (DynamicButton) rootView.findViewById(R.id.button1_REGR_EToTheX);
		button1_REGR_EToTheX.setWhitePath(AllShapes.ShapePath_1());
		button1_REGR_EToTheX.setOrangePath(AllShapes.ShapePath_EToTheX());
		button1_REGR_EToTheX.setBluePath(null);
		button1_REGR_EToTheX.setBlueSidePath(null);
		button1_REGR_EToTheX.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched1();
			}
		});
		button1_REGR_EToTheX.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedEToTheX();
			}
		});
		button1_REGR_EToTheX.setBlueAction(null);
		button1_REGR_EToTheX.setBlueSideAction(null);


		DynamicButton button2_dftP_LN = (DynamicButton) rootView.findViewById(R.id.button2_dftP_LN);
		button2_dftP_LN.setWhitePath(AllShapes.ShapePath_2());
		button2_dftP_LN.setOrangePath(AllShapes.ShapePath_LN());
		button2_dftP_LN.setBluePath(null);
		button2_dftP_LN.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched2();
			}
		});
		button2_dftP_LN.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedLN();
			}
		});
		button2_dftP_LN.setBlueAction(null);


		DynamicButton button3_ZP_NFactorial = (DynamicButton) rootView.findViewById(R.id.button3_ZP_NFactorial);
		button3_ZP_NFactorial.setWhitePath(AllShapes.ShapePath_3());
		button3_ZP_NFactorial.setOrangePath(AllShapes.ShapePath_NFactorial());
		button3_ZP_NFactorial.setBluePath(null);
		button3_ZP_NFactorial.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched3();
			}
		});
		button3_ZP_NFactorial.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedNFactorial();
			}
		});
		button3_ZP_NFactorial.setBlueAction(null);

		DynamicButton buttonMinus_TAN_SquareRootX = (DynamicButton) rootView.findViewById(R.id.buttonMinus_TAN_SquareRootX);
		buttonMinus_TAN_SquareRootX.setWhitePath(AllShapes.ShapePath_Subtract());
		buttonMinus_TAN_SquareRootX.setOrangePath(AllShapes.ShapePath_SquareRootX());
		buttonMinus_TAN_SquareRootX.setBluePath(null);
		buttonMinus_TAN_SquareRootX.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedSubtract();
			}
		});
		buttonMinus_TAN_SquareRootX.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedSquareRootX();
			}
		});
		buttonMinus_TAN_SquareRootX.setBlueAction(null);


		DynamicButton buttonHELP_AlgChain_MUTE = (DynamicButton) rootView.findViewById(R.id.buttonHELP_AlgChain_MUTE);
		buttonHELP_AlgChain_MUTE.setWhitePath(AllShapes.ShapePath_HELP());
		buttonHELP_AlgChain_MUTE.setOrangePath(AllShapes.ShapePath_MUTE());
		buttonHELP_AlgChain_MUTE.setBluePath(null);
		buttonHELP_AlgChain_MUTE.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedHELP();
			}
		});
		buttonHELP_AlgChain_MUTE.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedMute();
			}
		});
		buttonHELP_AlgChain_MUTE.setBlueAction(null);
		// The HELP key is the third of the four keys with a down action.
		buttonHELP_AlgChain_MUTE.setDownAction(new ClickAction() {
			@Override
			public void click() {
				touchedDownHELPButton();
			}
		});


		// The 0 key keeps only its white function. Its orange, blue and blue-side paths and
		// actions are all given null.
		DynamicButton button0_nPr_Pi = (DynamicButton) rootView.findViewById(R.id.button0_nPr_Pi);
		button0_nPr_Pi.setWhitePath(AllShapes.ShapePath_0());
		button0_nPr_Pi.setOrangePath(null);
		button0_nPr_Pi.setBluePath(null);
		button0_nPr_Pi.setBlueSidePath(null);
		button0_nPr_Pi.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touched0();
			}
		});
		button0_nPr_Pi.setOrangeAction(null);
		button0_nPr_Pi.setBlueAction(null);
		button0_nPr_Pi.setBlueSideAction(null);


		DynamicButton buttonDecimalPoint_nCr_PeriodComma = (DynamicButton) rootView.findViewById(R.id.buttonDecimalPoint_nCr_PeriodComma);
		buttonDecimalPoint_nCr_PeriodComma.setWhitePath(AllShapes.ShapePath_DecimalPoint());
		buttonDecimalPoint_nCr_PeriodComma.setOrangePath(AllShapes.ShapePath_PeriodComma());
		buttonDecimalPoint_nCr_PeriodComma.setBluePath(null);
		buttonDecimalPoint_nCr_PeriodComma.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedDecimalPoint();
			}
		});
		buttonDecimalPoint_nCr_PeriodComma.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedPeriodComma();
			}
		});
		buttonDecimalPoint_nCr_PeriodComma.setBlueAction(null);


		DynamicButton buttonEquals_RAND_DISP = (DynamicButton) rootView.findViewById(R.id.buttonEquals_RAND_DISP);
		buttonEquals_RAND_DISP.setWhitePath(AllShapes.ShapePath_Equals());
		buttonEquals_RAND_DISP.setOrangePath(AllShapes.ShapePath_DISP());
		buttonEquals_RAND_DISP.setBluePath(null);
		buttonEquals_RAND_DISP.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedEquals();
			}
		});
		buttonEquals_RAND_DISP.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedDISP();
			}
		});
		buttonEquals_RAND_DISP.setBlueAction(null);
		// The Equals key is the fourth of the four keys with a down action.
		buttonEquals_RAND_DISP.setDownAction(new ClickAction() {
			@Override
			public void click() {
				touchedDownEqualsButton();
			}
		});


		DynamicButton buttonPlus_DegRad_XSquared = (DynamicButton) rootView.findViewById(R.id.buttonPlus_DegRad_XSquared);
		buttonPlus_DegRad_XSquared.setWhitePath(AllShapes.ShapePath_Add());
		buttonPlus_DegRad_XSquared.setOrangePath(AllShapes.ShapePath_XSquared());
		buttonPlus_DegRad_XSquared.setBluePath(null);
		buttonPlus_DegRad_XSquared.setWhiteAction(new ClickAction() {
			@Override
			public void click() {
				touchedAdd();
			}
		});
		buttonPlus_DegRad_XSquared.setOrangeAction(new ClickAction() {
			@Override
			public void click() {
				touchedXSquared();
			}
		});
		buttonPlus_DegRad_XSquared.setBlueAction(null);


		// The order here sets the order in which the final loop visits the keys. The shift keys
		// are listed too, so they also get the layout pass and the white reset.
		buttons = new DynamicButton[] {
				buttonN_AccInt_XPYR,
				buttonIYR_YTM_NOM,
				buttonPV_PRICE_EFF,
				buttonPMT_CPN_PYR,
				buttonFV_CALL_AMORT,
				buttonINPUT_DMYMDY_DATE,
				buttonMU_360Act_DeltaDAYS,
				buttonCST_SemiAnn_IRRYR,
				buttonPRC_SetDate_NPV,
				buttonMAR_MatDate_BegEnd,
				buttonK_UNITS_SWAP,
				buttonPercent_SP_PercentCHG,
				buttonCFj_VC_Nj,
				buttonSigmaPlus_FC_SigmaMinus,
				buttonBackspace_PROFIT_RND,
				buttonPlusMinus_SL_E,
				buttonRCL_SOYD_STO,
				buttonStoreM_DB_CSTAT,
				buttonRM_HYP_OpenParen,
				buttonMPlus_INV_CloseParen,
				buttonBlueShift,
				button7_SigmaXSquared_MeanXMeanY,
				button8_SigmaYSquared_SampleStdDev,
				button9_SigmaXY_PopStdDev,
				buttonDivide_SIN_OneOverX,
				buttonOrangeShift,
				button4_StatsN_XR,
				button5_SigmaX_YM,
				button6_SigmaY_XWB,
				buttonMultiply_COS_YToTheX,
				buttonC_CMEM_C_ALL,
				button1_REGR_EToTheX,
				button2_dftP_LN,
				button3_ZP_NFactorial,
				buttonMinus_TAN_SquareRootX,
				buttonHELP_AlgChain_MUTE,
				button0_nPr_Pi,
				buttonDecimalPoint_nCr_PeriodComma,
				buttonEquals_RAND_DISP,
				buttonPlus_DegRad_XSquared
		};

		// Done last, once every path and action has been assigned. Every key, the two shift keys
		// included, gets the layout pass and starts in white mode.
		for (DynamicButton button: buttons) {
			button.updateLayoutRects();
			button.switchToWhite(false);
		}

	}

}
