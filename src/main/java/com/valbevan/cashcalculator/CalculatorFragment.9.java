package com.valbevan.cashcalculator;

import android.util.Log;
import android.view.ViewGroup;

import com.valbevan.cashcalculator.glyphs.AllShapes;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class CalculatorFragment extends NavDrawerFragment implements AdditionalActionsListener, PurchaseManager.PurchaseListener {

    // Root view that holds the calculator's buttons.
    @ViewById
    protected ViewGroup rootView;

    /**
     * Keeps references to all the buttons.
     */
    private DynamicButton[] buttons;

    // Wires the shapes and click actions of every button for the 10bii+ layout.
    private void setupButtons10biiPlus() {
        // Requires rootView to be injected already. AndroidAnnotations binds a @ViewById field by
        // its name, so the layout needs a view with the id rootView, and the field stays null
        // until the view exists. Calling this method again runs every setter again, creates new
        // ClickAction objects and assigns a new buttons array.
        Log.d("CF", "setting up 10bii+");

        // findViewById returns null when the layout has no view with this id, and the next line
        // then throws NullPointerException. A view of another class throws ClassCastException at
        // the cast. The same holds for every lookup below. Each variable name lists its labels in
        // the order white, blue, orange, and the three setPath calls and the three setAction calls
        // follow that order.
        DynamicButton buttonN_AccInt_XPYR = (DynamicButton) rootView.findViewById(R.id.buttonN_AccInt_XPYR);
        buttonN_AccInt_XPYR.setWhitePath(AllShapes.ShapePath_N());
        buttonN_AccInt_XPYR.setBluePath(AllShapes.ShapePath_AccInt());
        buttonN_AccInt_XPYR.setOrangePath(AllShapes.ShapePath_XPYR());
        // Each ClickAction here is an anonymous inner class created in an instance method. It
        // therefore holds a reference to this fragment, and a button that outlives the fragment
        // keeps the fragment reachable through its actions.
        buttonN_AccInt_XPYR.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedN();
            }
        });
        buttonN_AccInt_XPYR.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedAccInt();
            }
        });
        buttonN_AccInt_XPYR.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedXPYR();
            }
        });
        // Only three buttons get a down action on top of their three click actions: this one,
        // buttonFV_CALL_AMORT and buttonHELP_AlgChain_MUTE. The other 37 have no down action set
        // here.
        buttonN_AccInt_XPYR.setDownAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDownNButton();
            }
        });

        // This button and the blocks that follow use the same three-path, three-action pattern.
        // None of them gets a down action or a blue-side entry.
        DynamicButton buttonIYR_YTM_NOM = (DynamicButton) rootView.findViewById(R.id.buttonIYR_YTM_NOM);
        buttonIYR_YTM_NOM.setWhitePath(AllShapes.ShapePath_IYR());
        buttonIYR_YTM_NOM.setBluePath(AllShapes.ShapePath_YTM());
        buttonIYR_YTM_NOM.setOrangePath(AllShapes.ShapePath_NOM());
        buttonIYR_YTM_NOM.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedIYR();
            }
        });
        buttonIYR_YTM_NOM.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedYTM();
            }
        });
        buttonIYR_YTM_NOM.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedNOM();
            }
        });

        DynamicButton buttonPV_PRICE_EFF = (DynamicButton) rootView.findViewById(R.id.buttonPV_PRICE_EFF);
        buttonPV_PRICE_EFF.setWhitePath(AllShapes.ShapePath_PV());
        buttonPV_PRICE_EFF.setBluePath(AllShapes.ShapePath_PRICE());
        buttonPV_PRICE_EFF.setOrangePath(AllShapes.ShapePath_EFF());
        buttonPV_PRICE_EFF.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPV();
            }
        });
        buttonPV_PRICE_EFF.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPRICE();
            }
        });
        buttonPV_PRICE_EFF.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedEFF();
            }
        });

        DynamicButton buttonPMT_CPN_PYR = (DynamicButton) rootView.findViewById(R.id.buttonPMT_CPN_PYR);
        buttonPMT_CPN_PYR.setWhitePath(AllShapes.ShapePath_PMT());
        buttonPMT_CPN_PYR.setBluePath(AllShapes.ShapePath_CPN());
        buttonPMT_CPN_PYR.setOrangePath(AllShapes.ShapePath_PYR());
        buttonPMT_CPN_PYR.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPMT();
            }
        });
        buttonPMT_CPN_PYR.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCPN();
            }
        });
        buttonPMT_CPN_PYR.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPYR();
            }
        });

        DynamicButton buttonFV_CALL_AMORT = (DynamicButton) rootView.findViewById(R.id.buttonFV_CALL_AMORT);
        buttonFV_CALL_AMORT.setWhitePath(AllShapes.ShapePath_FV());
        buttonFV_CALL_AMORT.setBluePath(AllShapes.ShapePath_CALL());
        buttonFV_CALL_AMORT.setOrangePath(AllShapes.ShapePath_AMORT());
        buttonFV_CALL_AMORT.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedFV();
            }
        });
        buttonFV_CALL_AMORT.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCALL();
            }
        });
        buttonFV_CALL_AMORT.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedAMORT();
            }
        });
        // This is the second of the three buttons with a down action, and its down action calls
        // its own touchedDown handler.
        buttonFV_CALL_AMORT.setDownAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDownFVButton();
            }
        });

        // There is no down action here, so touching this key only runs the action for the current
        // colour.
        DynamicButton buttonINPUT_DMYMDY_DATE = (DynamicButton) rootView.findViewById(R.id.buttonINPUT_DMYMDY_DATE);
        buttonINPUT_DMYMDY_DATE.setWhitePath(AllShapes.ShapePath_INPUT());
        buttonINPUT_DMYMDY_DATE.setBluePath(AllShapes.ShapePath_DMYMDY());
        buttonINPUT_DMYMDY_DATE.setOrangePath(AllShapes.ShapePath_DATE());
        buttonINPUT_DMYMDY_DATE.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedInput();
            }
        });
        buttonINPUT_DMYMDY_DATE.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDMYMDY();
            }
        });
        buttonINPUT_DMYMDY_DATE.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDATE();
            }
        });

        DynamicButton buttonMU_360Act_DeltaDAYS = (DynamicButton) rootView.findViewById(R.id.buttonMU_360Act_DeltaDAYS);
        buttonMU_360Act_DeltaDAYS.setWhitePath(AllShapes.ShapePath_MU());
        buttonMU_360Act_DeltaDAYS.setBluePath(AllShapes.ShapePath_360Act());
        buttonMU_360Act_DeltaDAYS.setOrangePath(AllShapes.ShapePath_DeltaDAYS());
        buttonMU_360Act_DeltaDAYS.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedMU();
            }
        });
        buttonMU_360Act_DeltaDAYS.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                // The handler name begins with a digit after "touched" to match the 360Act label.
                touched360Act();
            }
        });
        buttonMU_360Act_DeltaDAYS.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDeltaDAYS();
            }
        });

        DynamicButton buttonCST_SemiAnn_IRRYR = (DynamicButton) rootView.findViewById(R.id.buttonCST_SemiAnn_IRRYR);
        buttonCST_SemiAnn_IRRYR.setWhitePath(AllShapes.ShapePath_CST());
        buttonCST_SemiAnn_IRRYR.setBluePath(AllShapes.ShapePath_SemiAnn());
        buttonCST_SemiAnn_IRRYR.setOrangePath(AllShapes.ShapePath_IRRYR());
        buttonCST_SemiAnn_IRRYR.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCST();
            }
        });
        buttonCST_SemiAnn_IRRYR.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSemiAnn();
            }
        });
        buttonCST_SemiAnn_IRRYR.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedIRRYR();
            }
        });

        // This block follows the same three-colour pattern. The SetDate label is blue and NPV is
        // orange.
        DynamicButton buttonPRC_SetDate_NPV = (DynamicButton) rootView.findViewById(R.id.buttonPRC_SetDate_NPV);
        buttonPRC_SetDate_NPV.setWhitePath(AllShapes.ShapePath_PRC());
        buttonPRC_SetDate_NPV.setBluePath(AllShapes.ShapePath_SetDate());
        buttonPRC_SetDate_NPV.setOrangePath(AllShapes.ShapePath_NPV());
        buttonPRC_SetDate_NPV.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPRC();
            }
        });
        buttonPRC_SetDate_NPV.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSetDate();
            }
        });
        buttonPRC_SetDate_NPV.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedNPV();
            }
        });

        // This block follows the same three-colour pattern. The MatDate label is blue and BegEnd
        // is orange.
        DynamicButton buttonMAR_MatDate_BegEnd = (DynamicButton) rootView.findViewById(R.id.buttonMAR_MatDate_BegEnd);
        buttonMAR_MatDate_BegEnd.setWhitePath(AllShapes.ShapePath_MAR());
        buttonMAR_MatDate_BegEnd.setBluePath(AllShapes.ShapePath_MatDate());
        buttonMAR_MatDate_BegEnd.setOrangePath(AllShapes.ShapePath_BegEnd());
        buttonMAR_MatDate_BegEnd.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedMAR();
            }
        });
        buttonMAR_MatDate_BegEnd.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedMatDate();
            }
        });
        buttonMAR_MatDate_BegEnd.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedBegEnd();
            }
        });

        DynamicButton buttonK_UNITS_SWAP = (DynamicButton) rootView.findViewById(R.id.buttonK_UNITS_SWAP);
        buttonK_UNITS_SWAP.setWhitePath(AllShapes.ShapePath_K());
        buttonK_UNITS_SWAP.setBluePath(AllShapes.ShapePath_UNITS());
        buttonK_UNITS_SWAP.setOrangePath(AllShapes.ShapePath_SWAP());
        buttonK_UNITS_SWAP.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedK();
            }
        });
        buttonK_UNITS_SWAP.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedUNITS();
            }
        });
        buttonK_UNITS_SWAP.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSWAP();
            }
        });

        DynamicButton buttonPercent_SP_PercentCHG = (DynamicButton) rootView.findViewById(R.id.buttonPercent_SP_PercentCHG);
        buttonPercent_SP_PercentCHG.setWhitePath(AllShapes.ShapePath_Percent());
        buttonPercent_SP_PercentCHG.setBluePath(AllShapes.ShapePath_SP());
        buttonPercent_SP_PercentCHG.setOrangePath(AllShapes.ShapePath_PercentCHG());
        buttonPercent_SP_PercentCHG.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPercent();
            }
        });
        buttonPercent_SP_PercentCHG.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSP();
            }
        });
        buttonPercent_SP_PercentCHG.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPercentCHG();
            }
        });

        DynamicButton buttonCFj_VC_Nj = (DynamicButton) rootView.findViewById(R.id.buttonCFj_VC_Nj);
        buttonCFj_VC_Nj.setWhitePath(AllShapes.ShapePath_CFj());
        buttonCFj_VC_Nj.setBluePath(AllShapes.ShapePath_VC());
        buttonCFj_VC_Nj.setOrangePath(AllShapes.ShapePath_Nj());
        buttonCFj_VC_Nj.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCFj();
            }
        });
        buttonCFj_VC_Nj.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedVC();
            }
        });
        buttonCFj_VC_Nj.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedNj();
            }
        });

        DynamicButton buttonSigmaPlus_FC_SigmaMinus = (DynamicButton) rootView.findViewById(R.id.buttonSigmaPlus_FC_SigmaMinus);
        buttonSigmaPlus_FC_SigmaMinus.setWhitePath(AllShapes.ShapePath_SigmaPlus());
        buttonSigmaPlus_FC_SigmaMinus.setBluePath(AllShapes.ShapePath_FC());
        buttonSigmaPlus_FC_SigmaMinus.setOrangePath(AllShapes.ShapePath_SigmaMinus());
        buttonSigmaPlus_FC_SigmaMinus.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaPlus();
            }
        });
        buttonSigmaPlus_FC_SigmaMinus.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedFC();
            }
        });
        buttonSigmaPlus_FC_SigmaMinus.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaMinus();
            }
        });

        DynamicButton buttonBackspace_PROFIT_RND = (DynamicButton) rootView.findViewById(R.id.buttonBackspace_PROFIT_RND);
        buttonBackspace_PROFIT_RND.setWhitePath(AllShapes.ShapePath_Backspace());
        buttonBackspace_PROFIT_RND.setBluePath(AllShapes.ShapePath_PROFIT());
        buttonBackspace_PROFIT_RND.setOrangePath(AllShapes.ShapePath_RND());
        buttonBackspace_PROFIT_RND.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedBackspace();
            }
        });
        buttonBackspace_PROFIT_RND.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPROFIT();
            }
        });
        buttonBackspace_PROFIT_RND.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedRND();
            }
        });

        DynamicButton buttonPlusMinus_SL_E = (DynamicButton) rootView.findViewById(R.id.buttonPlusMinus_SL_E);
        buttonPlusMinus_SL_E.setWhitePath(AllShapes.ShapePath_PlusMinus());
        buttonPlusMinus_SL_E.setBluePath(AllShapes.ShapePath_SL());
        buttonPlusMinus_SL_E.setOrangePath(AllShapes.ShapePath_E());
        buttonPlusMinus_SL_E.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPlusMinus();
            }
        });
        buttonPlusMinus_SL_E.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSL();
            }
        });
        buttonPlusMinus_SL_E.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedE();
            }
        });

        DynamicButton buttonRCL_SOYD_STO = (DynamicButton) rootView.findViewById(R.id.buttonRCL_SOYD_STO);
        buttonRCL_SOYD_STO.setWhitePath(AllShapes.ShapePath_RCL());
        buttonRCL_SOYD_STO.setBluePath(AllShapes.ShapePath_SOYD());
        buttonRCL_SOYD_STO.setOrangePath(AllShapes.ShapePath_STO());
        buttonRCL_SOYD_STO.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedRCL();
            }
        });
        buttonRCL_SOYD_STO.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSOYD();
            }
        });
        buttonRCL_SOYD_STO.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSTO();
            }
        });

        DynamicButton buttonStoreM_DB_CSTAT = (DynamicButton) rootView.findViewById(R.id.buttonStoreM_DB_CSTAT);
        buttonStoreM_DB_CSTAT.setWhitePath(AllShapes.ShapePath_StoreM());
        buttonStoreM_DB_CSTAT.setBluePath(AllShapes.ShapePath_DB());
        buttonStoreM_DB_CSTAT.setOrangePath(AllShapes.ShapePath_CSTAT());
        buttonStoreM_DB_CSTAT.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedStoreM();
            }
        });
        buttonStoreM_DB_CSTAT.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDB();
            }
        });
        buttonStoreM_DB_CSTAT.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCSTAT();
            }
        });

        DynamicButton buttonRM_HYP_OpenParen = (DynamicButton) rootView.findViewById(R.id.buttonRM_HYP_OpenParen);
        buttonRM_HYP_OpenParen.setWhitePath(AllShapes.ShapePath_RM());
        buttonRM_HYP_OpenParen.setBluePath(AllShapes.ShapePath_HYP());
        buttonRM_HYP_OpenParen.setOrangePath(AllShapes.ShapePath_OpenParen());
        buttonRM_HYP_OpenParen.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedRM();
            }
        });
        buttonRM_HYP_OpenParen.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedHYP();
            }
        });
        buttonRM_HYP_OpenParen.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedOpenParen();
            }
        });

        DynamicButton buttonMPlus_INV_CloseParen = (DynamicButton) rootView.findViewById(R.id.buttonMPlus_INV_CloseParen);
        buttonMPlus_INV_CloseParen.setWhitePath(AllShapes.ShapePath_MPlus());
        buttonMPlus_INV_CloseParen.setBluePath(AllShapes.ShapePath_INV());
        buttonMPlus_INV_CloseParen.setOrangePath(AllShapes.ShapePath_CloseParen());
        buttonMPlus_INV_CloseParen.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedMPlus();
            }
        });
        buttonMPlus_INV_CloseParen.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedINV();
            }
        });
        buttonMPlus_INV_CloseParen.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                // The id says CloseParen, while the handler is touchedParenClose. Its partner on
                // buttonRM_HYP_OpenParen is named touchedOpenParen.
                touchedParenClose();
            }
        });

        DynamicButton buttonBlueShift = (DynamicButton) rootView.findViewById(R.id.buttonBlueShift);
        // The two shift buttons differ from the other 38. They are marked with
        // setShiftButton(true), they get only a white path and a white action, and their white
        // shape uses a colour pair instead of the default. No blue or orange path or action is set
        // on them.
        buttonBlueShift.setShiftButton(true);
        // The colour pair is COLOR_BLUE with COLOR_BLUE_DARKER, so this shift key's shape is drawn
        // in the shift colour it toggles.
        buttonBlueShift.setWhiteShapeColor(DynamicButton.COLOR_BLUE, DynamicButton.COLOR_BLUE_DARKER);
        buttonBlueShift.setWhitePath(AllShapes.ShapePath_BlueShift());
        buttonBlueShift.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                // Pressing this key calls toggleBlueButtons rather than a touched method, so
                // blue-mode state changes here and not in any handler below.
                toggleBlueButtons();
            }
        });

        DynamicButton button7_SigmaXSquared_MeanXMeanY = (DynamicButton) rootView.findViewById(R.id.button7_SigmaXSquared_MeanXMeanY);
        button7_SigmaXSquared_MeanXMeanY.setWhitePath(AllShapes.ShapePath_7());
        button7_SigmaXSquared_MeanXMeanY.setBluePath(AllShapes.ShapePath_SigmaXSquared());
        // The variable says MeanXMeanY, but the shape is ShapePath_XMeanYMean and the orange
        // handler is touchedXBarYBar. Search by these names and not by the view id.
        button7_SigmaXSquared_MeanXMeanY.setOrangePath(AllShapes.ShapePath_XMeanYMean());
        // Only four buttons get a blue-side path and a blue-side action: this one,
        // button4_StatsN_XR, button1_REGR_EToTheX and button0_nPr_Pi. All four side shapes are
        // CMEM_ shapes, which match the CMEM label on buttonC_CMEM_C_ALL, whose blue action calls
        // toggleBlueSideButtons. A new blue-side entry needs both its path and its action set.
        button7_SigmaXSquared_MeanXMeanY.setBlueSidePath(AllShapes.ShapePath_CMEM_BOND());
        button7_SigmaXSquared_MeanXMeanY.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched7();
            }
        });
        button7_SigmaXSquared_MeanXMeanY.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaXSquared();
            }
        });
        button7_SigmaXSquared_MeanXMeanY.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedXBarYBar();
            }
        });
        button7_SigmaXSquared_MeanXMeanY.setBlueSideAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCMEM_BOND();
            }
        });

        DynamicButton button8_SigmaYSquared_SampleStdDev = (DynamicButton) rootView.findViewById(R.id.button8_SigmaYSquared_SampleStdDev);
        button8_SigmaYSquared_SampleStdDev.setWhitePath(AllShapes.ShapePath_8());
        button8_SigmaYSquared_SampleStdDev.setBluePath(AllShapes.ShapePath_SigmaYSquared());
        // The orange shape keeps the id's SampleStdDev name, while the handler at the action below
        // does not.
        button8_SigmaYSquared_SampleStdDev.setOrangePath(AllShapes.ShapePath_SampleStdDev());
        button8_SigmaYSquared_SampleStdDev.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched8();
            }
        });
        button8_SigmaYSquared_SampleStdDev.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaYSquared();
            }
        });
        button8_SigmaYSquared_SampleStdDev.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                // The id says SampleStdDev, while the handler is touchedSxSy.
                touchedSxSy();
            }
        });

        DynamicButton button9_SigmaXY_PopStdDev = (DynamicButton) rootView.findViewById(R.id.button9_SigmaXY_PopStdDev);
        button9_SigmaXY_PopStdDev.setWhitePath(AllShapes.ShapePath_9());
        button9_SigmaXY_PopStdDev.setBluePath(AllShapes.ShapePath_SigmaXY());
        // The orange shape keeps the id's PopStdDev name, while the handler at the action below
        // does not.
        button9_SigmaXY_PopStdDev.setOrangePath(AllShapes.ShapePath_PopStdDev());
        button9_SigmaXY_PopStdDev.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched9();
            }
        });
        button9_SigmaXY_PopStdDev.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaXY();
            }
        });
        button9_SigmaXY_PopStdDev.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                // The id says PopStdDev, while the handler is touchedPopXPopY.
                touchedPopXPopY();
            }
        });

        DynamicButton buttonDivide_SIN_OneOverX = (DynamicButton) rootView.findViewById(R.id.buttonDivide_SIN_OneOverX);
        buttonDivide_SIN_OneOverX.setWhitePath(AllShapes.ShapePath_Divide());
        buttonDivide_SIN_OneOverX.setBluePath(AllShapes.ShapePath_SIN());
        buttonDivide_SIN_OneOverX.setOrangePath(AllShapes.ShapePath_OneOverX());
        buttonDivide_SIN_OneOverX.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDivide();
            }
        });
        buttonDivide_SIN_OneOverX.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSIN();
            }
        });
        buttonDivide_SIN_OneOverX.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedOneOverX();
            }
        });

        DynamicButton buttonOrangeShift = (DynamicButton) rootView.findViewById(R.id.buttonOrangeShift);
        buttonOrangeShift.setShiftButton(true);
        // Same arrangement as the blue shift key, using COLOR_ORANGE and COLOR_ORANGE_DARKER.
        buttonOrangeShift.setWhiteShapeColor(DynamicButton.COLOR_ORANGE, DynamicButton.COLOR_ORANGE_DARKER);
        buttonOrangeShift.setWhitePath(AllShapes.ShapePath_OrangeShift());
        buttonOrangeShift.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                // Pressing this key calls toggleOrangeButtons. Like the blue shift key, it has no
                // blue or orange action of its own.
                toggleOrangeButtons();
            }
        });

        // This is one of the four buttons with a CMEM_ blue-side path. See
        // button7_SigmaXSquared_MeanXMeanY.
        DynamicButton button4_StatsN_XR = (DynamicButton) rootView.findViewById(R.id.button4_StatsN_XR);
        button4_StatsN_XR.setWhitePath(AllShapes.ShapePath_4());
        button4_StatsN_XR.setBluePath(AllShapes.ShapePath_StatsN());
        button4_StatsN_XR.setOrangePath(AllShapes.ShapePath_XR());
        button4_StatsN_XR.setBlueSidePath(AllShapes.ShapePath_CMEM_BRK());
        button4_StatsN_XR.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched4();
            }
        });
        button4_StatsN_XR.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedStatsN();
            }
        });
        button4_StatsN_XR.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedXR();
            }
        });
        button4_StatsN_XR.setBlueSideAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCMEM_BRK();
            }
        });

        DynamicButton button5_SigmaX_YM = (DynamicButton) rootView.findViewById(R.id.button5_SigmaX_YM);
        button5_SigmaX_YM.setWhitePath(AllShapes.ShapePath_5());
        button5_SigmaX_YM.setBluePath(AllShapes.ShapePath_SigmaX());
        button5_SigmaX_YM.setOrangePath(AllShapes.ShapePath_YM());
        button5_SigmaX_YM.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched5();
            }
        });
        button5_SigmaX_YM.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaX();
            }
        });
        button5_SigmaX_YM.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedYM();
            }
        });

        DynamicButton button6_SigmaY_XWB = (DynamicButton) rootView.findViewById(R.id.button6_SigmaY_XWB);
        button6_SigmaY_XWB.setWhitePath(AllShapes.ShapePath_6());
        button6_SigmaY_XWB.setBluePath(AllShapes.ShapePath_SigmaY());
        button6_SigmaY_XWB.setOrangePath(AllShapes.ShapePath_XWB());
        button6_SigmaY_XWB.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched6();
            }
        });
        button6_SigmaY_XWB.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSigmaY();
            }
        });
        button6_SigmaY_XWB.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedXWB();
            }
        });

        DynamicButton buttonMultiply_COS_YToTheX = (DynamicButton) rootView.findViewById(R.id.buttonMultiply_COS_YToTheX);
        buttonMultiply_COS_YToTheX.setWhitePath(AllShapes.ShapePath_Multiply());
        buttonMultiply_COS_YToTheX.setBluePath(AllShapes.ShapePath_COS());
        buttonMultiply_COS_YToTheX.setOrangePath(AllShapes.ShapePath_YToTheX());
        buttonMultiply_COS_YToTheX.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedMultiply();
            }
        });
        buttonMultiply_COS_YToTheX.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCOS();
            }
        });
        buttonMultiply_COS_YToTheX.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedYToTheX();
            }
        });

        // The white and orange actions follow the usual pattern. Only the blue action below
        // departs from it.
        DynamicButton buttonC_CMEM_C_ALL = (DynamicButton) rootView.findViewById(R.id.buttonC_CMEM_C_ALL);
        buttonC_CMEM_C_ALL.setWhitePath(AllShapes.ShapePath_C());
        buttonC_CMEM_C_ALL.setBluePath(AllShapes.ShapePath_CMEM());
        buttonC_CMEM_C_ALL.setOrangePath(AllShapes.ShapePath_C_ALL());
        buttonC_CMEM_C_ALL.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedC();
            }
        });
        // This is the one blue action that calls toggleBlueSideButtons instead of a touched
        // method. No touchedCMEM handler is wired anywhere here, so the CMEM shape on this button
        // is only a label.
        buttonC_CMEM_C_ALL.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                toggleBlueSideButtons();
            }
        });
        buttonC_CMEM_C_ALL.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedC_ALL();
            }
        });

        // This is one of the four buttons with a CMEM_ blue-side path. See
        // button7_SigmaXSquared_MeanXMeanY.
        DynamicButton button1_REGR_EToTheX = (DynamicButton) rootView.findViewById(R.id.button1_REGR_EToTheX);
        button1_REGR_EToTheX.setWhitePath(AllShapes.ShapePath_1());
        button1_REGR_EToTheX.setBluePath(AllShapes.ShapePath_REGR());
        button1_REGR_EToTheX.setOrangePath(AllShapes.ShapePath_EToTheX());
        button1_REGR_EToTheX.setBlueSidePath(AllShapes.ShapePath_CMEM_TVM());
        button1_REGR_EToTheX.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched1();
            }
        });
        button1_REGR_EToTheX.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedREGR();
            }
        });
        button1_REGR_EToTheX.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedEToTheX();
            }
        });
        button1_REGR_EToTheX.setBlueSideAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCMEM_TVM();
            }
        });

        DynamicButton button2_dftP_LN = (DynamicButton) rootView.findViewById(R.id.button2_dftP_LN);
        button2_dftP_LN.setWhitePath(AllShapes.ShapePath_2());
        button2_dftP_LN.setBluePath(AllShapes.ShapePath_dftP());
        button2_dftP_LN.setOrangePath(AllShapes.ShapePath_LN());
        button2_dftP_LN.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched2();
            }
        });
        button2_dftP_LN.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                // The blue handler is toucheddftP, with the lower-case d kept from the label name.
                toucheddftP();
            }
        });
        button2_dftP_LN.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedLN();
            }
        });

        DynamicButton button3_ZP_NFactorial = (DynamicButton) rootView.findViewById(R.id.button3_ZP_NFactorial);
        button3_ZP_NFactorial.setWhitePath(AllShapes.ShapePath_3());
        button3_ZP_NFactorial.setBluePath(AllShapes.ShapePath_ZP());
        button3_ZP_NFactorial.setOrangePath(AllShapes.ShapePath_NFactorial());
        button3_ZP_NFactorial.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched3();
            }
        });
        button3_ZP_NFactorial.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedZP();
            }
        });
        button3_ZP_NFactorial.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedNFactorial();
            }
        });

        DynamicButton buttonMinus_TAN_SquareRootX = (DynamicButton) rootView.findViewById(R.id.buttonMinus_TAN_SquareRootX);
        // The id says Minus, but the shape and handler use Subtract.
        buttonMinus_TAN_SquareRootX.setWhitePath(AllShapes.ShapePath_Subtract());
        buttonMinus_TAN_SquareRootX.setBluePath(AllShapes.ShapePath_TAN());
        buttonMinus_TAN_SquareRootX.setOrangePath(AllShapes.ShapePath_SquareRootX());
        buttonMinus_TAN_SquareRootX.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSubtract();
            }
        });
        buttonMinus_TAN_SquareRootX.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedTAN();
            }
        });
        buttonMinus_TAN_SquareRootX.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedSquareRootX();
            }
        });

        DynamicButton buttonHELP_AlgChain_MUTE = (DynamicButton) rootView.findViewById(R.id.buttonHELP_AlgChain_MUTE);
        buttonHELP_AlgChain_MUTE.setWhitePath(AllShapes.ShapePath_HELP());
        buttonHELP_AlgChain_MUTE.setBluePath(AllShapes.ShapePath_AlgChain());
        buttonHELP_AlgChain_MUTE.setOrangePath(AllShapes.ShapePath_MUTE());
        buttonHELP_AlgChain_MUTE.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedHELP();
            }
        });
        buttonHELP_AlgChain_MUTE.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedAlgChain();
            }
        });
        // The handler is touchedMute, with mixed case, while the shape is ShapePath_MUTE.
        buttonHELP_AlgChain_MUTE.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedMute();
            }
        });
        // This is the third button with a down action. It runs touchedDownHELPButton separately
        // from touchedHELP on the white action.
        buttonHELP_AlgChain_MUTE.setDownAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDownHELPButton();
            }
        });

        // This is the last of the four buttons with a CMEM_ blue-side path. Its side action calls
        // touchedCMEM_CFLO.
        DynamicButton button0_nPr_Pi = (DynamicButton) rootView.findViewById(R.id.button0_nPr_Pi);
        button0_nPr_Pi.setWhitePath(AllShapes.ShapePath_0());
        button0_nPr_Pi.setBluePath(AllShapes.ShapePath_nPr());
        button0_nPr_Pi.setOrangePath(AllShapes.ShapePath_Pi());
        button0_nPr_Pi.setBlueSidePath(AllShapes.ShapePath_CMEM_CFLO());
        button0_nPr_Pi.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touched0();
            }
        });
        button0_nPr_Pi.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                // The blue handler is touchednPr, with the lower-case n kept from the label name.
                touchednPr();
            }
        });
        button0_nPr_Pi.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPi();
            }
        });
        button0_nPr_Pi.setBlueSideAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedCMEM_CFLO();
            }
        });

        DynamicButton buttonDecimalPoint_nCr_PeriodComma = (DynamicButton) rootView.findViewById(R.id.buttonDecimalPoint_nCr_PeriodComma);
        buttonDecimalPoint_nCr_PeriodComma.setWhitePath(AllShapes.ShapePath_DecimalPoint());
        buttonDecimalPoint_nCr_PeriodComma.setBluePath(AllShapes.ShapePath_nCr());
        buttonDecimalPoint_nCr_PeriodComma.setOrangePath(AllShapes.ShapePath_PeriodComma());
        buttonDecimalPoint_nCr_PeriodComma.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDecimalPoint();
            }
        });
        buttonDecimalPoint_nCr_PeriodComma.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                // The blue handler is touchednCr, with the lower-case n kept from the label name.
                touchednCr();
            }
        });
        buttonDecimalPoint_nCr_PeriodComma.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedPeriodComma();
            }
        });


        // This block follows the same three-colour pattern, with no down action or blue-side
        // entry.
        DynamicButton buttonEquals_RAND_DISP = (DynamicButton) rootView.findViewById(R.id.buttonEquals_RAND_DISP);
        buttonEquals_RAND_DISP.setWhitePath(AllShapes.ShapePath_Equals());
        buttonEquals_RAND_DISP.setBluePath(AllShapes.ShapePath_RAND());
        buttonEquals_RAND_DISP.setOrangePath(AllShapes.ShapePath_DISP());
        buttonEquals_RAND_DISP.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedEquals();
            }
        });
        buttonEquals_RAND_DISP.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedRAND();
            }
        });
        buttonEquals_RAND_DISP.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedDISP();
            }
        });

        DynamicButton buttonPlus_DegRad_XSquared = (DynamicButton) rootView.findViewById(R.id.buttonPlus_DegRad_XSquared);
        // The id says Plus, but the shape and handler use Add.
        buttonPlus_DegRad_XSquared.setWhitePath(AllShapes.ShapePath_Add());
        // The id says DegRad, but the blue shape and handler use RadDeg.
        buttonPlus_DegRad_XSquared.setBluePath(AllShapes.ShapePath_RadDeg());
        buttonPlus_DegRad_XSquared.setOrangePath(AllShapes.ShapePath_XSquared());
        buttonPlus_DegRad_XSquared.setWhiteAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedAdd();
            }
        });
        buttonPlus_DegRad_XSquared.setBlueAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedRadDeg();
            }
        });
        buttonPlus_DegRad_XSquared.setOrangeAction(new DynamicButton.ClickAction() {
            @Override
            public void click() {
                touchedXSquared();
            }
        });

        // Lists all 40 buttons, the 38 three-label buttons and the two shift buttons, in the order
        // they are set up above. A button wired above but left out of this list misses the loop
        // that follows. This assignment replaces the array from any earlier call.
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
                buttonPlus_DegRad_XSquared,
        };

        // Runs only after every button has all of its paths and actions, so updateLayoutRects is
        // called on fully configured buttons. Every listed button, the shift buttons included,
        // then gets switchToWhite(false), whatever colour state it had before.
        for (DynamicButton button : buttons) {
            button.updateLayoutRects();
            // The argument false is passed to every button alike, including both shift buttons.
            button.switchToWhite(false);
        }

    }

}
