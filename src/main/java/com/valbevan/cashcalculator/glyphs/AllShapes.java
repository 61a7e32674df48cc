/*
 * Turns each calculator key's printed name into a vector outline. Every public factory method
 * passes one fixed string to label. label measures that text in the default bold face, makes it
 * smaller when it is too wide, and writes its outline into a new GlyphPath of the fixed box size.
 * Nothing is cached: each call creates a new Paint and a new path and returns that path to the
 * caller. No state is kept or shared between calls.
 */
package com.valbevan.cashcalculator.glyphs;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The key glyphs. Placeholder art: each path is the key's label as a filled text outline, centred
 * in the 216x96 GlyphPath box and shrunk to fit its width.
 */
public class AllShapes {

    /**
     * Box size in the same units as the text size. Both values go to every GlyphPath and are used
     * to centre the text.
     */
    private static final int WIDTH = 216;
    private static final int HEIGHT = 96;
    /**
     * Starting text size. Any label narrower than the limit keeps this size.
     */
    private static final float TEXT_SIZE = 64f;
    /**
     * 216 × 0.92 = 198.72, which leaves at least about 8.6 units of margin on each side of the
     * widest label.
     */
    private static final float MAX_TEXT_WIDTH = WIDTH * 0.92f;

    /**
     * Builds the outline of the text with its baseline set so the capitals sit in the middle of the
     * box. A label wider than MAX_TEXT_WIDTH gets a smaller text size.
     */
    private static GlyphPath label(String text) {
        // A new paint on every call means a label never inherits the smaller size set for an
        // earlier, wider label.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(TEXT_SIZE);
        // Advance width of the whole string at size 64; this is what decides whether the text must
        // be made smaller.
        float width = paint.measureText(text);
        if (width > MAX_TEXT_WIDTH) {
            // Scales the size by the limit divided by the width. For example, a label 300 wide at
            // size 64 gets 64 × 198.72 / 300 ≈ 42.39.
            paint.setTextSize(TEXT_SIZE * MAX_TEXT_WIDTH / width);
            // Measured again because the new width can differ slightly from the scaled figure, and
            // the centring below needs the real width.
            width = paint.measureText(text);
        }
        GlyphPath path = new GlyphPath(WIDTH, HEIGHT);
        // With the paint's default left alignment, x is the left edge of the text, so (216 −
        // width) / 2 centres it; a width of 198.72 gives x = 8.64. The baseline is 48 + 0.35 ×
        // size, which is 70.4 at size 64, so a glyph rising 0.7 × size above the baseline sits
        // evenly around the middle of the box.
        paint.getTextPath(text, 0, text.length(), (WIDTH - width) / 2f, HEIGHT / 2f + paint.getTextSize() * 0.35f, path);
        // The returned path holds only the outline in box coordinates; no colour or paint settings
        // go with it.
        return path;
    }

    /**
     * The digit keys are single characters, far narrower than the limit, so they keep the full
     * size of 64.
     */
    public static GlyphPath ShapePath_0() { return label("0"); }
    public static GlyphPath ShapePath_1() { return label("1"); }
    public static GlyphPath ShapePath_2() { return label("2"); }
    public static GlyphPath ShapePath_3() { return label("3"); }
    public static GlyphPath ShapePath_4() { return label("4"); }
    public static GlyphPath ShapePath_5() { return label("5"); }
    public static GlyphPath ShapePath_6() { return label("6"); }
    public static GlyphPath ShapePath_7() { return label("7"); }
    public static GlyphPath ShapePath_8() { return label("8"); }
    public static GlyphPath ShapePath_9() { return label("9"); }
    /**
     * Multi-word and slashed names like this one are drawn on a single line. label never wraps
     * text; it can only make it smaller.
     */
    public static GlyphPath ShapePath_360Act() { return label("360/Act"); }
    public static GlyphPath ShapePath_AMORT() { return label("AMORT"); }
    public static GlyphPath ShapePath_AccInt() { return label("AccInt"); }
    /**
     * The plus key uses the ASCII plus sign, while the subtract key and the sign-change key use
     * the Unicode minus sign.
     */
    public static GlyphPath ShapePath_Add() { return label("+"); }
    public static GlyphPath ShapePath_AlgChain() { return label("Alg/Chain"); }
    /**
     * The backspace key is drawn as the letters DEL, not as an arrow.
     */
    public static GlyphPath ShapePath_Backspace() { return label("DEL"); }
    public static GlyphPath ShapePath_BegEnd() { return label("BEG/END"); }
    public static GlyphPath ShapePath_BlueShift() { return label("BLUE"); }
    public static GlyphPath ShapePath_C() { return label("C"); }
    public static GlyphPath ShapePath_CALL() { return label("CALL"); }
    public static GlyphPath ShapePath_CFj() { return label("CFj"); }
    public static GlyphPath ShapePath_CMEM() { return label("CMEM"); }
    public static GlyphPath ShapePath_CMEM_BOND() { return label("BOND"); }
    public static GlyphPath ShapePath_CMEM_BRK() { return label("BRK"); }
    public static GlyphPath ShapePath_CMEM_CFLO() { return label("CFLO"); }
    public static GlyphPath ShapePath_CMEM_TVM() { return label("TVM"); }
    public static GlyphPath ShapePath_COS() { return label("COS"); }
    public static GlyphPath ShapePath_CPN() { return label("CPN"); }
    public static GlyphPath ShapePath_CST() { return label("CST"); }
    /**
     * The space is part of the label, so it counts toward the measured width and the centring.
     */
    public static GlyphPath ShapePath_CSTAT() { return label("C STAT"); }
    public static GlyphPath ShapePath_C_ALL() { return label("C ALL"); }
    public static GlyphPath ShapePath_CloseParen() { return label(")"); }
    public static GlyphPath ShapePath_DATE() { return label("DATE"); }
    public static GlyphPath ShapePath_DB() { return label("DB"); }
    public static GlyphPath ShapePath_DISP() { return label("DISP"); }
    public static GlyphPath ShapePath_DMYMDY() { return label("D.MY/M.DY"); }
    public static GlyphPath ShapePath_DecimalPoint() { return label("."); }
    /**
     * The escape is the Greek capital delta. Its outline comes from whatever glyph the default
     * bold face has for it.
     */
    public static GlyphPath ShapePath_DeltaDAYS() { return label("\u0394DAYS"); }
    /**
     * Division sign, U+00F7.
     */
    public static GlyphPath ShapePath_Divide() { return label("\u00f7"); }
    public static GlyphPath ShapePath_E() { return label("E"); }
    public static GlyphPath ShapePath_EFF() { return label("EFF%"); }
    /**
     * Powers are written with a caret because label draws one line at one size and cannot raise an
     * exponent. The square keys below use the superscript-two character instead.
     */
    public static GlyphPath ShapePath_EToTheX() { return label("e^x"); }
    public static GlyphPath ShapePath_Equals() { return label("="); }
    public static GlyphPath ShapePath_FC() { return label("FC"); }
    public static GlyphPath ShapePath_FV() { return label("FV"); }
    public static GlyphPath ShapePath_HELP() { return label("HELP"); }
    public static GlyphPath ShapePath_HYP() { return label("HYP"); }
    public static GlyphPath ShapePath_INPUT() { return label("INPUT"); }
    public static GlyphPath ShapePath_INV() { return label("INV"); }
    public static GlyphPath ShapePath_IRRYR() { return label("IRR/YR"); }
    public static GlyphPath ShapePath_IYR() { return label("I/YR"); }
    public static GlyphPath ShapePath_K() { return label("K"); }
    public static GlyphPath ShapePath_LN() { return label("LN"); }
    public static GlyphPath ShapePath_MAR() { return label("MAR"); }
    public static GlyphPath ShapePath_MPlus() { return label("M+"); }
    public static GlyphPath ShapePath_MU() { return label("MU"); }
    public static GlyphPath ShapePath_MUTE() { return label("MUTE"); }
    public static GlyphPath ShapePath_MatDate() { return label("MatDate"); }
    /**
     * Multiplication sign, U+00D7, not the letter x.
     */
    public static GlyphPath ShapePath_Multiply() { return label("\u00d7"); }
    public static GlyphPath ShapePath_N() { return label("N"); }
    public static GlyphPath ShapePath_NFactorial() { return label("n!"); }
    public static GlyphPath ShapePath_NOM() { return label("NOM%"); }
    public static GlyphPath ShapePath_NPV() { return label("NPV"); }
    public static GlyphPath ShapePath_Nj() { return label("Nj"); }
    public static GlyphPath ShapePath_OneOverX() { return label("1/x"); }
    public static GlyphPath ShapePath_OpenParen() { return label("("); }
    public static GlyphPath ShapePath_OrangeShift() { return label("ORANGE"); }
    public static GlyphPath ShapePath_PMT() { return label("PMT"); }
    public static GlyphPath ShapePath_PRC() { return label("PRC"); }
    public static GlyphPath ShapePath_PRICE() { return label("PRICE"); }
    public static GlyphPath ShapePath_PROFIT() { return label("PROFIT"); }
    public static GlyphPath ShapePath_PV() { return label("PV"); }
    public static GlyphPath ShapePath_PYR() { return label("P/YR"); }
    public static GlyphPath ShapePath_Percent() { return label("%"); }
    public static GlyphPath ShapePath_PercentCHG() { return label("%CHG"); }
    public static GlyphPath ShapePath_PeriodComma() { return label(". ,"); }
    /**
     * Greek small pi, U+03C0.
     */
    public static GlyphPath ShapePath_Pi() { return label("\u03c0"); }
    /**
     * Plus, slash and the Unicode minus sign U+2212, which is wider than a hyphen.
     */
    public static GlyphPath ShapePath_PlusMinus() { return label("+/\u2212"); }
    public static GlyphPath ShapePath_PopStdDev() { return label("\u03c3x \u03c3y"); }
    public static GlyphPath ShapePath_RAND() { return label("RAND"); }
    public static GlyphPath ShapePath_RCL() { return label("RCL"); }
    public static GlyphPath ShapePath_REGR() { return label("REGR"); }
    public static GlyphPath ShapePath_RM() { return label("RM"); }
    public static GlyphPath ShapePath_RND() { return label("RND"); }
    public static GlyphPath ShapePath_RadDeg() { return label("Rad/Deg"); }
    public static GlyphPath ShapePath_SIN() { return label("SIN"); }
    public static GlyphPath ShapePath_SL() { return label("SL"); }
    public static GlyphPath ShapePath_SOYD() { return label("SOYD"); }
    public static GlyphPath ShapePath_SP() { return label("SP"); }
    public static GlyphPath ShapePath_STO() { return label("STO"); }
    public static GlyphPath ShapePath_SWAP() { return label("SWAP"); }
    public static GlyphPath ShapePath_SampleStdDev() { return label("Sx Sy"); }
    public static GlyphPath ShapePath_SemiAnn() { return label("Semi/Ann"); }
    public static GlyphPath ShapePath_SetDate() { return label("SetDate"); }
    /**
     * Greek capital sigma, U+03A3, followed by a hyphen; the key after it uses a plus sign.
     */
    public static GlyphPath ShapePath_SigmaMinus() { return label("\u03a3-"); }
    public static GlyphPath ShapePath_SigmaPlus() { return label("\u03a3+"); }
    public static GlyphPath ShapePath_SigmaX() { return label("\u03a3x"); }
    /**
     * U+00B2 superscript two marks the square without a second text size.
     */
    public static GlyphPath ShapePath_SigmaXSquared() { return label("\u03a3x\u00b2"); }
    public static GlyphPath ShapePath_SigmaXY() { return label("\u03a3xy"); }
    public static GlyphPath ShapePath_SigmaY() { return label("\u03a3y"); }
    public static GlyphPath ShapePath_SigmaYSquared() { return label("\u03a3y\u00b2"); }
    /**
     * Square root sign, U+221A, before the x.
     */
    public static GlyphPath ShapePath_SquareRootX() { return label("\u221ax"); }
    public static GlyphPath ShapePath_StatsN() { return label("n"); }
    /**
     * Rightwards arrow, U+2192, before the M.
     */
    public static GlyphPath ShapePath_StoreM() { return label("\u2192M"); }
    public static GlyphPath ShapePath_Subtract() { return label("\u2212"); }
    public static GlyphPath ShapePath_TAN() { return label("TAN"); }
    public static GlyphPath ShapePath_UNITS() { return label("UNITS"); }
    public static GlyphPath ShapePath_VC() { return label("VC"); }
    /**
     * The combining macron U+0304 after each letter puts a bar over it. How well the bar lines up
     * depends on the font.
     */
    public static GlyphPath ShapePath_XMeanYMean() { return label("x\u0304 y\u0304"); }
    public static GlyphPath ShapePath_XPYR() { return label("xP/YR"); }
    /**
     * The combining circumflex U+0302 puts a hat over the x here, and over the y in the key
     * further below.
     */
    public static GlyphPath ShapePath_XR() { return label("x\u0302 r"); }
    public static GlyphPath ShapePath_XSquared() { return label("x\u00b2"); }
    public static GlyphPath ShapePath_XWB() { return label("x\u0304w b"); }
    public static GlyphPath ShapePath_YM() { return label("y\u0302 m"); }
    public static GlyphPath ShapePath_YTM() { return label("YTM"); }
    public static GlyphPath ShapePath_YToTheX() { return label("y^x"); }
    /**
     * The angle brackets are plain ASCII characters inside the label text.
     */
    public static GlyphPath ShapePath_ZP() { return label("Z<>P"); }
    public static GlyphPath ShapePath_dftP() { return label("dftP"); }
    public static GlyphPath ShapePath_nCr() { return label("nCr"); }
    /**
     * Adding a key takes one more line like this one, passing that key's printed text to label.
     */
    public static GlyphPath ShapePath_nPr() { return label("nPr"); }
}
