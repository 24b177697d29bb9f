/*
 * Holds 42 final static values, each built once in the static block from an int key, a lambda
 * field of GroupActionLambdas or DialogButtons, and false. Other classes read them as ready-made
 * entries; PickerContent passes symbolCapC, symbolCapN and symbolV to u1_2.g.
 */
package app.chat.group;

public abstract class IconSymbols {
    public static final B0.c_2 symbolA;
    public static final B0.c_2 symbolB;
    public static final B0.c_2 symbolC;
    public static final B0.c_2 symbolD;
    public static final B0.c_2 symbolE;
    public static final B0.c_2 symbolF;
    public static final B0.c_2 symbolG;
    public static final B0.c_2 symbolH;
    public static final B0.c_2 symbolI;
    public static final B0.c_2 symbolJ;
    public static final B0.c_2 symbolK;
    public static final B0.c_2 symbolL;
    public static final B0.c_2 symbolM;
    public static final B0.c_2 symbolN;
    public static final B0.c_2 symbolO;
    public static final B0.c_2 symbolP;
    public static final B0.c_2 symbolQ;
    public static final B0.c_2 symbolR;
    public static final B0.c_2 symbolS;
    public static final B0.c_2 symbolT;
    public static final B0.c_2 symbolU;
    public static final B0.c_2 symbolV;
    public static final B0.c_2 symbolW;
    public static final B0.c_2 symbolX;
    public static final B0.c_2 symbolY;
    public static final B0.c_2 symbolZ;
    public static final B0.c_2 symbolCapA;
    public static final B0.c_2 symbolCapB;
    public static final B0.c_2 symbolCapC;
    public static final B0.c_2 symbolCapD;
    public static final B0.c_2 symbolCapE;
    public static final B0.c_2 symbolCapF;
    public static final B0.c_2 symbolCapG;
    public static final B0.c_2 symbolCapH;
    public static final B0.c_2 symbolCapI;
    public static final B0.c_2 symbolCapJ;
    public static final B0.c_2 symbolCapK;
    public static final B0.c_2 symbolCapL;
    public static final B0.c_2 symbolCapM;
    public static final B0.c_2 symbolCapN;
    public static final B0.c_2 symbolCapO;
    public static final B0.c_2 symbolCapP;

    static {
        // Field letters do not match their source letters: symbolA takes
        // GroupActionLambdas.symbolB, and the GroupActionLambdas sources run one letter ahead
        // through symbolO, which takes symbolP.
        symbolA = new B0.c_2(1699098735, GroupActionLambdas.symbolB, false);
        symbolB = new B0.c_2(-571215426, GroupActionLambdas.symbolC, false);
        symbolC = new B0.c_2(1694889784, GroupActionLambdas.symbolD, false);
        symbolD = new B0.c_2(1947496512, GroupActionLambdas.symbolE, false);
        symbolE = new B0.c_2(1768745731, GroupActionLambdas.symbolF, false);
        symbolF = new B0.c_2(-1585893705, GroupActionLambdas.symbolG, false);
        symbolG = new B0.c_2(-1566702406, GroupActionLambdas.symbolH, false);
        symbolH = new B0.c_2(1885262776, GroupActionLambdas.symbolI, false);
        symbolI = new B0.c_2(1904454075, GroupActionLambdas.symbolJ, false);
        symbolJ = new B0.c_2(1061451961, GroupActionLambdas.symbolK, false);
        symbolK = new B0.c_2(1080643260, GroupActionLambdas.symbolL, false);
        symbolL = new B0.c_2(237641146, GroupActionLambdas.symbolM, false);
        symbolM = new B0.c_2(256832445, GroupActionLambdas.symbolN, false);
        symbolN = new B0.c_2(-586169669, GroupActionLambdas.symbolO, false);
        symbolO = new B0.c_2(-566978370, GroupActionLambdas.symbolP, false);
        // symbolP and symbolQ are the first two fields built from DialogButtons. In all, 13 of the
        // 42 fields draw on DialogButtons and the other 29 on GroupActionLambdas.
        symbolP = new B0.c_2(775461555, DialogButtons.symbolA, false);
        symbolQ = new B0.c_2(-436765334, DialogButtons.symbolB, false);
        // After the DialogButtons pair, the GroupActionLambdas sequence resumes at symbolQ, so no
        // GroupActionLambdas source is skipped or reused.
        symbolR = new B0.c_2(1418341508, GroupActionLambdas.symbolQ, false);
        symbolS = new B0.c_2(1589802456, GroupActionLambdas.symbolR, false);
        symbolT = new B0.c_2(1481682255, GroupActionLambdas.symbolS, false);
        symbolU = new B0.c_2(2058877968, GroupActionLambdas.symbolT, false);
        // symbolV is the entry PickerContent's default variant hands to u1_2.g.
        symbolV = new B0.c_2(1787799427, DialogButtons.symbolC, false);
        symbolW = new B0.c_2(1807340549, DialogButtons.symbolD, false);
        symbolX = new B0.c_2(464048074, GroupActionLambdas.symbolU, false);
        symbolY = new B0.c_2(1126209954, DialogButtons.symbolE, false);
        symbolZ = new B0.c_2(1145751076, DialogButtons.symbolF, false);
        symbolCapA = new B0.c_2(-197541399, GroupActionLambdas.symbolV, false);
        symbolCapB = new B0.c_2(-187770838, GroupActionLambdas.symbolW, false);
        // symbolCapC is the entry PickerContent's variant 0 hands to u1_2.g alongside
        // SendAttachmentAction variant 0.
        symbolCapC = new B0.c_2(464620481, DialogButtons.symbolG, false);
        symbolCapD = new B0.c_2(484161603, DialogButtons.symbolH, false);
        symbolCapE = new B0.c_2(-859130872, GroupActionLambdas.symbolX, false);
        symbolCapF = new B0.c_2(-1219766173, GroupActionLambdas.symbolY, false);
        symbolCapG = new B0.c_2(-196968992, DialogButtons.symbolI, false);
        symbolCapH = new B0.c_2(-177427870, DialogButtons.symbolJ, false);
        symbolCapI = new B0.c_2(-1520720345, GroupActionLambdas.symbolZ, false);
        // GroupActionLambdas sources past symbolZ continue as symbolA0, symbolB0, symbolC0 and
        // symbolD0.
        symbolCapJ = new B0.c_2(-1260017928, GroupActionLambdas.symbolA0, false);
        symbolCapK = new B0.c_2(1985577367, GroupActionLambdas.symbolB0, false);
        symbolCapL = new B0.c_2(-858558465, DialogButtons.symbolK, false);
        symbolCapM = new B0.c_2(2112657478, GroupActionLambdas.symbolC0, false);
        // symbolCapN is the entry PickerContent's variant 1 hands to u1_2.g alongside
        // SendAttachmentAction variant 1.
        symbolCapN = new B0.c_2(-1520147938, DialogButtons.symbolL, false);
        symbolCapO = new B0.c_2(-1500606816, DialogButtons.symbolM, false);
        symbolCapP = new B0.c_2(1451068005, GroupActionLambdas.symbolD0, false);
    }
}
