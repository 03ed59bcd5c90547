/*
 * Holds fixed lookup data in two forms: int arrays that list attribute ids in a set order, and
 * small int constants, each between 0 and 62, that act as positions inside those arrays. The two
 * forms meet only through order. A position picks the intended id only while the array it was
 * counted against keeps its length and order, so inserting, removing or reordering an id moves
 * every later position. Several arrays repeat the same ids at different offsets, so a constant
 * that fits one array cannot be assumed to fit another. The int constants are compile-time
 * constants that javac copies into every class using them, so changing one means recompiling those
 * users; the arrays are built once when the class is initialised.
 */
package app.resources;

/**
 * Attribute index constants and attribute id arrays used when reading styled view attributes.
 */
public final class ResourceIds {
    /**
     * Each int constant is a zero-based position, so a value n is valid only against an array with
     * at least n + 1 entries; A0 = 18 needs 19 or more. Equal values, such as the many constants
     * holding 0, are not duplicates to merge, because each can name a slot in a different array.
     * In the run i0 = 0 through z0 = 17, each name is one higher than the last, and A0 continues
     * that run at 18.
     */
    public static final int A0 = 18;

    /**
     * A1 through H1 continue from r1 = 0 … z1 = 8 and reach 9 to 16. That makes 16 the highest
     * value among names ending in 1, which needs an array of at least 17 entries.
     */
    public static final int A1 = 9;

    /**
     * A3 and L3 both hold 9. Two names with one value can be right when they count against
     * different arrays, so neither may be changed to match the other without checking which array
     * each is read against.
     */
    public static final int A3 = 9;

    public static final int A5 = 3;

    public static final int A6 = 39;

    public static final int B0 = 19;

    public static final int B1 = 10;

    public static final int B5 = 4;

    public static final int B6 = 40;

    public static final int C0 = 20;

    public static final int C1 = 11;

    public static final int C3 = 0;

    public static final int C5 = 5;

    public static final int C6 = 41;

    public static final int D0 = 21;

    public static final int D1 = 12;

    public static final int D3 = 1;

    public static final int D5 = 6;

    public static final int D6 = 42;

    /**
     * The single capitals E through L hold 1 to 8, and P through Z hold 0 to 10, so E, Q, m and w
     * all share the value 1. Each of them still has to be checked against its own array's order.
     */
    public static final int E = 1;

    public static final int E0 = 22;

    public static final int E1 = 13;

    public static final int E3 = 2;

    public static final int E5 = 7;

    public static final int E6 = 43;

    public static final int F = 2;

    public static final int F0 = 23;

    public static final int F1 = 14;

    public static final int F3 = 3;

    public static final int F5 = 8;

    public static final int F6 = 44;

    public static final int G = 3;

    public static final int G0 = 24;

    public static final int G1 = 15;

    public static final int G3 = 4;

    public static final int G5 = 9;

    public static final int G6 = 45;

    public static final int H = 4;

    public static final int H0 = 25;

    public static final int H1 = 16;

    public static final int H3 = 5;

    public static final int H5 = 10;

    public static final int H6 = 46;

    public static final int I = 5;

    public static final int I0 = 26;

    public static final int I3 = 6;

    public static final int I4 = 0;

    /**
     * H5 is 10, I5 is 12 and J5 is 14, so no name in that run holds 11 or 13. Adding an id to the
     * array this run counts against could leave those slots unnamed, or could shift the named
     * ones.
     */
    public static final int I5 = 12;

    public static final int I6 = 47;

    public static final int J = 6;

    public static final int J0 = 27;

    public static final int J1 = 0;

    public static final int J3 = 7;

    public static final int J5 = 14;

    public static final int J6 = 48;

    public static final int K = 7;

    public static final int K0 = 28;

    public static final int K1 = 1;

    public static final int K3 = 8;

    public static final int K6 = 49;

    public static final int L = 8;

    public static final int L0 = 29;

    public static final int L3 = 9;

    public static final int L5 = 0;

    public static final int L6 = 50;

    public static final int M0 = 30;

    public static final int M6 = 51;

    public static final int N0 = 31;

    public static final int N2 = 0;

    public static final int N3 = 0;

    public static final int N5 = 0;

    public static final int N6 = 52;

    public static final int O0 = 32;

    public static final int O2 = 1;

    public static final int O3 = 1;

    public static final int O4 = 0;

    public static final int O5 = 1;

    /**
     * N6 is 52 and O6 is 55, so positions 53 and 54 have no name in that run. P6 through V6 then
     * rise one at a time up to 62.
     */
    public static final int O6 = 55;

    public static final int P = 0;

    public static final int P0 = 33;

    public static final int P3 = 2;

    public static final int P5 = 2;

    public static final int P6 = 56;

    public static final int Q = 1;

    public static final int Q0 = 34;

    public static final int Q3 = 3;

    public static final int Q5 = 3;

    public static final int Q6 = 57;

    public static final int R = 2;

    public static final int R0 = 35;

    public static final int R3 = 4;

    public static final int R4 = 0;

    public static final int R5 = 4;

    public static final int R6 = 58;

    public static final int S = 3;

    public static final int S0 = 36;

    public static final int S3 = 5;

    public static final int S4 = 1;

    public static final int S5 = 5;

    public static final int S6 = 59;

    public static final int T = 4;

    public static final int T0 = 37;

    public static final int T2 = 0;

    public static final int T3 = 6;

    public static final int T4 = 2;

    public static final int T5 = 6;

    public static final int T6 = 60;

    public static final int U = 5;

    /**
     * The run from i0 = 0 through T0 = 37 rises by one per name, but U0 jumps to 39, so no
     * constant in that run holds 38. V0 and W0 follow at 40 and 41, so an array read with W0 needs
     * at least 42 entries. Only B, h0, N1, O1, Q1, J2 and M5 are that long.
     */
    public static final int U0 = 39;

    /**
     * T3 is 6 and U3 is 10, so the values 7 to 9 are not named between them, while V3 continues at
     * 11.
     */
    public static final int U3 = 10;

    public static final int U4 = 3;

    public static final int U5 = 7;

    public static final int U6 = 61;

    public static final int V = 6;

    public static final int V0 = 40;

    public static final int V2 = 0;

    public static final int V3 = 11;

    public static final int V4 = 4;

    public static final int V5 = 8;

    /**
     * 62 is the highest value any constant in this class holds. Only B, N1, O1, Q1, J2 and M5 have
     * 63 or more entries, and M5 has exactly 63, so 62 is M5's last slot.
     */
    public static final int V6 = 62;

    public static final int W = 7;

    public static final int W0 = 41;

    public static final int W2 = 1;

    public static final int W4 = 5;

    public static final int W5 = 9;

    public static final int X = 8;

    public static final int X1 = 0;

    public static final int X2 = 2;

    public static final int X3 = 0;

    public static final int X4 = 6;

    public static final int X5 = 10;

    /**
     * Among names ending in 6, X6, Y6 and Z6 take 0 to 2 and a6 starts at 13, so no name in that
     * set holds 3 through 12.
     */
    public static final int X6 = 0;

    public static final int Y = 9;

    public static final int Y0 = 0;

    public static final int Y1 = 1;

    public static final int Y2 = 3;

    public static final int Y3 = 1;

    public static final int Y4 = 7;

    public static final int Y5 = 11;

    public static final int Y6 = 1;

    public static final int Z = 10;

    public static final int Z0 = 1;

    public static final int Z2 = 4;

    public static final int Z4 = 8;

    public static final int Z5 = 12;

    public static final int Z6 = 2;

    public static final int a0 = 11;

    public static final int a1 = 2;

    public static final int a2 = 0;

    public static final int a3 = 5;

    public static final int a4 = 0;

    public static final int a5 = 9;

    public static final int a6 = 13;

    public static final int b0 = 12;

    public static final int b1 = 3;

    public static final int b2 = 1;

    public static final int b3 = 6;

    public static final int b4 = 1;

    public static final int b6 = 14;

    public static final int c0 = 13;

    public static final int c1 = 4;

    public static final int c2 = 2;

    public static final int c3 = 7;

    public static final int c6 = 15;

    public static final int d0 = 14;

    public static final int d1 = 5;

    public static final int d2 = 3;

    public static final int d3 = 8;

    public static final int d4 = 0;

    public static final int d6 = 16;

    public static final int e1 = 6;

    public static final int e2 = 4;

    public static final int e3 = 9;

    public static final int e4 = 1;

    public static final int e6 = 17;

    public static final int f2 = 5;

    public static final int f3 = 10;

    public static final int f5 = 0;

    public static final int f6 = 18;

    public static final int g0 = 3;

    public static final int g1 = 0;

    public static final int g2 = 6;

    public static final int g3 = 11;

    public static final int g4 = 0;

    public static final int g5 = 1;

    public static final int g6 = 19;

    public static final int h1 = 1;

    public static final int h2 = 7;

    public static final int h3 = 12;

    public static final int h4 = 1;

    public static final int h5 = 2;

    public static final int h6 = 20;

    public static final int i0 = 0;

    public static final int i1 = 2;

    public static final int i2 = 8;

    public static final int i3 = 13;

    public static final int i4 = 2;

    public static final int i5 = 3;

    public static final int i6 = 21;

    public static final int j0 = 1;

    public static final int j2 = 9;

    public static final int j3 = 14;

    public static final int j5 = 4;

    public static final int j6 = 22;

    public static final int k0 = 2;

    public static final int k1 = 0;

    public static final int k2 = 10;

    public static final int k3 = 15;

    public static final int k4 = 0;

    public static final int k5 = 5;

    public static final int k6 = 23;

    public static final int l = 0;

    public static final int l0 = 3;

    public static final int l1 = 1;

    public static final int l2 = 11;

    public static final int l3 = 16;

    public static final int l4 = 1;

    public static final int l5 = 6;

    public static final int l6 = 24;

    public static final int m = 1;

    public static final int m0 = 4;

    public static final int m2 = 12;

    /**
     * l3 is 16 and m3 is 19, so 17 and 18 are not named in that run; n3 follows at 20.
     */
    public static final int m3 = 19;

    public static final int m4 = 2;

    public static final int m5 = 7;

    public static final int m6 = 25;

    public static final int n = 2;

    public static final int n0 = 5;

    public static final int n1 = 0;

    /**
     * m2 is 12 and n2 is 15, so 13 and 14 are unnamed in the run that begins at a2 = 0; o2
     * continues at 16.
     */
    public static final int n2 = 15;

    public static final int n3 = 20;

    public static final int n6 = 26;

    public static final int o = 3;

    public static final int o0 = 6;

    public static final int o1 = 1;

    public static final int o2 = 16;

    public static final int o6 = 27;

    public static final int p = 4;

    public static final int p0 = 7;

    public static final int p1 = 2;

    public static final int p3 = 0;

    public static final int p4 = 0;

    public static final int p6 = 28;

    public static final int q = 5;

    public static final int q0 = 8;

    public static final int q2 = 0;

    public static final int q3 = 1;

    public static final int q6 = 29;

    public static final int r = 6;

    public static final int r0 = 9;

    public static final int r1 = 0;

    public static final int r3 = 2;

    public static final int r6 = 30;

    public static final int s = 7;

    public static final int s0 = 10;

    public static final int s1 = 1;

    public static final int s2 = 0;

    public static final int s6 = 31;

    public static final int t0 = 11;

    public static final int t1 = 2;

    public static final int t2 = 1;

    public static final int t3 = 1;

    public static final int t6 = 32;

    public static final int u0 = 12;

    public static final int u1 = 3;

    public static final int u3 = 2;

    public static final int u6 = 33;

    public static final int v = 0;

    public static final int v0 = 13;

    public static final int v1 = 4;

    public static final int v3 = 3;

    public static final int v6 = 34;

    public static final int w = 1;

    public static final int w0 = 14;

    public static final int w1 = 5;

    public static final int w3 = 4;

    public static final int w6 = 35;

    public static final int x0 = 15;

    public static final int x1 = 6;

    public static final int x2 = 0;

    /**
     * w3 is 4 and x3 is 6, so 5 is unnamed between them; y3 and z3 continue at 7 and 8.
     */
    public static final int x3 = 6;

    public static final int x5 = 0;

    public static final int x6 = 36;

    public static final int y0 = 16;

    public static final int y1 = 7;

    public static final int y2 = 1;

    public static final int y3 = 7;

    public static final int y5 = 1;

    public static final int y6 = 37;

    public static final int z0 = 17;

    public static final int z1 = 8;

    public static final int z2 = 2;

    public static final int z3 = 8;

    public static final int z5 = 2;

    public static final int z6 = 38;

    /**
     * 29 ids, so the valid positions are 0 to 28. Ten of them, from 2130968829 through 2130969585,
     * recur in a7 at other positions. For example, 2130968829 is index 3 here but index 5 in a7,
     * because a7 has two more ids in front of it.
     */
    public static final int[] a = {
        2130968647,
        2130968654,
        2130968655,
        2130968829,
        2130968830,
        2130968831,
        2130968832,
        2130968833,
        2130968834,
        2130968875,
        2130968895,
        2130968896,
        2130968924,
        2130969014,
        2130969021,
        2130969027,
        2130969028,
        2130969031,
        2130969045,
        2130969077,
        2130969202,
        2130969305,
        2130969353,
        2130969360,
        2130969361,
        2130969487,
        2130969490,
        2130969585,
        2130969595
    };

    /**
     * One id, so 0 is its only valid position. The same id also opens S1 and L2, where it sits at
     * index 0 as well.
     */
    public static final int[] b = {
        16842931
    };

    /**
     * One id. It also sits in f0 at index 0, in b7 at index 3, in O1 at index 9, and in N1 and Q1
     * at index 11, so a position taken here does not carry over to those arrays.
     */
    public static final int[] c = {
        16843071
    };

    /**
     * Empty, with length 0, so no position constant lies inside it, not even 0.
     */
    public static final int[] d = {};

    /**
     * Six ids, five of which also occur in a. Only the first two keep the same positions (0 and 1)
     * in both arrays. For example, 2130969490 is index 4 here but index 26 in a.
     */
    public static final int[] e = {
        2130968647,
        2130968654,
        2130968777,
        2130969014,
        2130969490,
        2130969595
    };

    public static final int[] f = {
        2130968945,
        2130969052
    };

    /**
     * Eight ids. The first, 16842994, is also the second entry of both u5 and i7.
     */
    public static final int[] g = {
        16842994,
        2130968701,
        2130968702,
        2130969190,
        2130969191,
        2130969301,
        2130969443,
        2130969445
    };

    /**
     * Six ids, the same ones in the same order as p5, so any position from 0 to 5 selects the same
     * id in both arrays.
     */
    public static final int[] h = {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };

    /**
     * Two ids. The second, 16843161, is the only entry of q5 and the first of j, so it is index 1
     * here but index 0 in those two.
     */
    public static final int[] i = {
        16842960,
        16843161
    };

    public static final int[] j = {
        16843161,
        16843849,
        16843850,
        16843851
    };

    /**
     * Eight ids. Its first, 16842964, also opens U2, B4 and g7. 2130968924, at index 3 here, also
     * appears in a, M, V1, Z1, U2, z4, B4 and e5, each time at a different index.
     */
    public static final int[] k = {
        16842964,
        16843919,
        16844096,
        2130968924,
        2130968946,
        2130969180,
        2130969181,
        2130969480
    };

    /**
     * Four ids. The values jump from 2130969475 to 2130969477, so position 2 holds 2130969477, not
     * the next value after 2130969475.
     */
    public static final int[] t = {
        2130969474,
        2130969475,
        2130969477,
        2130969478
    };

    public static final int[] u = {
        2130969177,
        2130969178
    };

    public static final int[] x = {
        16843033,
        2130969459,
        2130969583,
        2130969584
    };

    /**
     * Four ids. The first, 16843074, is also index 2 in s5.
     */
    public static final int[] y = {
        16843074,
        2130969576,
        2130969577,
        2130969578
    };

    /**
     * Seven ids led by 16842804, which also leads A, h0, j4, W6 and b7, so index 0 selects this id
     * in all six arrays.
     */
    public static final int[] z = {
        16842804,
        16843117,
        16843118,
        16843119,
        16843120,
        16843666,
        16843667
    };

    /**
     * 21 ids. It holds the four ids that end w5 (2130968994, 2130969002, 2130969532 and
     * 2130969560), but at indices 15, 16, 19 and 20 here against 12 to 15 in w5, because
     * 2130969100 and 2130969183 sit between them here.
     */
    public static final int[] A = {
        16842804,
        2130968640,
        2130968641,
        2130968642,
        2130968643,
        2130968644,
        2130968908,
        2130968909,
        2130968910,
        2130968911,
        2130968913,
        2130968914,
        2130968915,
        2130968916,
        2130968970,
        2130968994,
        2130969002,
        2130969100,
        2130969183,
        2130969532,
        2130969560
    };

    /**
     * 125 ids, positions 0 to 124, the longest array in the class. It is built mostly from short
     * runs of neighbouring values, such as the thirteen from 2130968576 to 2130968588 at indices 2
     * to 14. Adding or removing one id inside a run shifts every later position by one.
     */
    public static final int[] B = {
        16842839,
        16842926,
        2130968576,
        2130968577,
        2130968578,
        2130968579,
        2130968580,
        2130968581,
        2130968582,
        2130968583,
        2130968584,
        2130968585,
        2130968586,
        2130968587,
        2130968588,
        2130968590,
        2130968591,
        2130968592,
        2130968593,
        2130968594,
        2130968595,
        2130968596,
        2130968597,
        2130968598,
        2130968599,
        2130968600,
        2130968601,
        2130968602,
        2130968603,
        2130968604,
        2130968605,
        2130968606,
        2130968611,
        2130968612,
        2130968613,
        2130968614,
        2130968615,
        2130968639,
        2130968677,
        2130968694,
        2130968695,
        2130968696,
        2130968697,
        2130968698,
        2130968704,
        2130968705,
        2130968731,
        2130968740,
        2130968785,
        2130968786,
        2130968787,
        2130968788,
        2130968789,
        2130968790,
        2130968791,
        2130968798,
        2130968799,
        2130968806,
        2130968845,
        2130968892,
        2130968893,
        2130968894,
        2130968900,
        2130968902,
        2130968918,
        2130968919,
        2130968921,
        2130968922,
        2130968923,
        2130969027,
        2130969043,
        2130969186,
        2130969187,
        2130969188,
        2130969189,
        2130969192,
        2130969193,
        2130969194,
        2130969195,
        2130969196,
        2130969197,
        2130969198,
        2130969199,
        2130969200,
        2130969328,
        2130969329,
        2130969330,
        2130969352,
        2130969354,
        2130969364,
        2130969366,
        2130969367,
        2130969368,
        2130969389,
        2130969395,
        2130969396,
        2130969397,
        2130969456,
        2130969457,
        2130969498,
        2130969543,
        2130969545,
        2130969546,
        2130969547,
        2130969549,
        2130969550,
        2130969551,
        2130969552,
        2130969555,
        2130969556,
        2130969598,
        2130969599,
        2130969601,
        2130969602,
        2130969643,
        2130969652,
        2130969653,
        2130969654,
        2130969655,
        2130969656,
        2130969657,
        2130969658,
        2130969659,
        2130969660,
        2130969661
    };

    public static final int[] C = {
        2130968648,
        2130968658,
        2130968660,
        2130969029,
        2130969259,
        2130969311,
        2130969642
    };

    /**
     * Nine ids. 2130969609, at index 6, is also the first of the four ids c5 carries near its end.
     */
    public static final int[] D = {
        16843065,
        2130969019,
        2130969047,
        2130969270,
        2130969430,
        2130969432,
        2130969609,
        2130969612,
        2130969614
    };

    /**
     * Eleven ids. The last three, at indices 8 to 10, are exactly D2. Its first id, 2130968656, is
     * also index 1 in O.
     */
    public static final int[] M = {
        2130968656,
        2130968924,
        2130968957,
        2130968958,
        2130968959,
        2130968960,
        2130968961,
        2130969022,
        2130969322,
        2130969324,
        2130969325
    };

    public static final int[] N = {
        2130969072
    };

    /**
     * 16 ids. It shares 2130968656 and the D2 trio with M, and it ends with the two ids that make
     * up c4. So positions 14 and 15 here hold the same ids as c4's positions 0 and 1.
     */
    public static final int[] O = {
        16843840,
        2130968656,
        2130968667,
        2130968668,
        2130968669,
        2130968670,
        2130968671,
        2130968673,
        2130968674,
        2130968675,
        2130969009,
        2130969322,
        2130969324,
        2130969325,
        2130969402,
        2130969405
    };

    public static final int[] e0 = {
        2130968619
    };

    /**
     * 13 ids. 16843071 and 16843072 also sit side by side in N1, O1, Q1 and b7. Five of its ids
     * also occur in b5, which places 2130968837 and 2130968840 among them, so indices differ. For
     * example, 2130968838 is index 10 here but index 3 in b5.
     */
    public static final int[] f0 = {
        16843071,
        16843072,
        2130968719,
        2130968720,
        2130968721,
        2130968724,
        2130968725,
        2130968728,
        2130968835,
        2130968836,
        2130968838,
        2130968839,
        2130968841
    };

    /**
     * 42 ids, so positions 0 to 41. Near its end, 2130969375, 2130969402 and 2130969405 also
     * appear in Z1, U2 and M3, each time at different indices.
     */
    public static final int[] h0 = {
        16842804,
        16842901,
        16842904,
        16842923,
        16843039,
        16843087,
        16843237,
        2130968734,
        2130968735,
        2130968738,
        2130968739,
        2130968741,
        2130968742,
        2130968743,
        2130968745,
        2130968746,
        2130968747,
        2130968748,
        2130968749,
        2130968750,
        2130968751,
        2130968756,
        2130968757,
        2130968758,
        2130968760,
        2130968770,
        2130968771,
        2130968772,
        2130968773,
        2130968774,
        2130968775,
        2130968776,
        2130968936,
        2130969020,
        2130969032,
        2130969037,
        2130969375,
        2130969402,
        2130969405,
        2130969440,
        2130969557,
        2130969561
    };

    /**
     * Seven ids. 2130969398 and 2130969447, at indices 4 and 6, are also the last two entries of
     * o3, at indices 1 and 2.
     */
    public static final int[] X0 = {
        2130968733,
        2130968752,
        2130968753,
        2130968754,
        2130969398,
        2130969446,
        2130969447
    };

    public static final int[] f1 = {
        2130969048,
        2130969050,
        2130969051
    };

    public static final int[] j1 = {
        2130968766,
        2130968769
    };

    /**
     * Three ids. The middle one, 2130969251, is the single entry of H4.
     */
    public static final int[] m1 = {
        2130968767,
        2130969251,
        2130969399
    };

    /**
     * 17 ids. 2130969585, at index 14, is also in a and a7.
     */
    public static final int[] q1 = {
        2130968781,
        2130968782,
        2130968843,
        2130968948,
        2130968949,
        2130968950,
        2130968951,
        2130968952,
        2130968953,
        2130968954,
        2130969263,
        2130969382,
        2130969384,
        2130969481,
        2130969585,
        2130969586,
        2130969597
    };

    public static final int[] I1 = {
        2130969113,
        2130969114
    };

    /**
     * Three ids. The first, 16843173, also leads B2.
     */
    public static final int[] L1 = {
        16843173,
        16843551,
        2130968620
    };

    public static final int[] M1 = {
        16843015,
        2130968699,
        2130968706,
        2130968707
    };

    /**
     * 110 ids. Q1 repeats this list with three more ids (16843189 and 16843190 after index 12, and
     * 2130968891 before 2130968907) and without the last id here, 2130969644. So only indices 0 to
     * 12 line up between the two. For example, 16843551 is index 13 here but 15 in Q1, and
     * 2130968974 is index 35 here but 38 in Q1.
     */
    public static final int[] N1 = {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130968624,
        2130968662,
        2130968663,
        2130968664,
        2130968730,
        2130968824,
        2130968825,
        2130968907,
        2130968974,
        2130968975,
        2130968976,
        2130968977,
        2130968978,
        2130968979,
        2130968980,
        2130968981,
        2130968982,
        2130968983,
        2130968984,
        2130968985,
        2130968986,
        2130968988,
        2130968989,
        2130968990,
        2130968991,
        2130968992,
        2130969115,
        2130969116,
        2130969117,
        2130969118,
        2130969119,
        2130969120,
        2130969121,
        2130969122,
        2130969123,
        2130969124,
        2130969125,
        2130969126,
        2130969127,
        2130969128,
        2130969129,
        2130969130,
        2130969131,
        2130969132,
        2130969133,
        2130969134,
        2130969135,
        2130969136,
        2130969137,
        2130969138,
        2130969139,
        2130969140,
        2130969141,
        2130969142,
        2130969143,
        2130969144,
        2130969145,
        2130969146,
        2130969147,
        2130969148,
        2130969149,
        2130969150,
        2130969151,
        2130969152,
        2130969153,
        2130969154,
        2130969155,
        2130969156,
        2130969158,
        2130969159,
        2130969163,
        2130969164,
        2130969165,
        2130969166,
        2130969167,
        2130969168,
        2130969295,
        2130969296,
        2130969338,
        2130969346,
        2130969618,
        2130969620,
        2130969644
    };

    /**
     * 91 ids. It shares N1's block from 2130968974 through 2130969168, but different ids come
     * before that block, so 2130968974 is index 21 here against 35 in N1. It also carries
     * 2130968821, 2130969106 and 2130969175, which N1 lacks.
     */
    public static final int[] O1 = {
        16842948,
        16842965,
        16842966,
        16842967,
        16842968,
        16842969,
        16842972,
        16843039,
        16843040,
        16843071,
        16843072,
        16843699,
        16843700,
        16843840,
        2130968662,
        2130968663,
        2130968664,
        2130968730,
        2130968821,
        2130968824,
        2130968825,
        2130968974,
        2130968975,
        2130968976,
        2130968977,
        2130968978,
        2130968979,
        2130968980,
        2130968981,
        2130968982,
        2130968983,
        2130968984,
        2130968985,
        2130968986,
        2130968988,
        2130968989,
        2130968990,
        2130968991,
        2130968992,
        2130969106,
        2130969115,
        2130969116,
        2130969117,
        2130969118,
        2130969119,
        2130969120,
        2130969121,
        2130969122,
        2130969123,
        2130969124,
        2130969125,
        2130969126,
        2130969127,
        2130969128,
        2130969129,
        2130969130,
        2130969131,
        2130969132,
        2130969133,
        2130969134,
        2130969135,
        2130969136,
        2130969137,
        2130969138,
        2130969139,
        2130969140,
        2130969141,
        2130969142,
        2130969143,
        2130969144,
        2130969145,
        2130969146,
        2130969147,
        2130969148,
        2130969149,
        2130969150,
        2130969151,
        2130969152,
        2130969153,
        2130969154,
        2130969155,
        2130969156,
        2130969158,
        2130969159,
        2130969163,
        2130969164,
        2130969165,
        2130969166,
        2130969167,
        2130969168,
        2130969175
    };

    public static final int[] P1 = {
        2130968827,
        2130969350
    };

    /**
     * 112 ids, the most of the three related arrays N1, O1 and Q1. Positions from 13 onward do not
     * match N1's.
     */
    public static final int[] Q1 = {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843189,
        16843190,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130968624,
        2130968662,
        2130968663,
        2130968664,
        2130968730,
        2130968824,
        2130968825,
        2130968891,
        2130968907,
        2130968974,
        2130968975,
        2130968976,
        2130968977,
        2130968978,
        2130968979,
        2130968980,
        2130968981,
        2130968982,
        2130968983,
        2130968984,
        2130968985,
        2130968986,
        2130968988,
        2130968989,
        2130968990,
        2130968991,
        2130968992,
        2130969115,
        2130969116,
        2130969117,
        2130969118,
        2130969119,
        2130969120,
        2130969121,
        2130969122,
        2130969123,
        2130969124,
        2130969125,
        2130969126,
        2130969127,
        2130969128,
        2130969129,
        2130969130,
        2130969131,
        2130969132,
        2130969133,
        2130969134,
        2130969135,
        2130969136,
        2130969137,
        2130969138,
        2130969139,
        2130969140,
        2130969141,
        2130969142,
        2130969143,
        2130969144,
        2130969145,
        2130969146,
        2130969147,
        2130969148,
        2130969149,
        2130969150,
        2130969151,
        2130969152,
        2130969153,
        2130969154,
        2130969155,
        2130969156,
        2130969158,
        2130969159,
        2130969163,
        2130969164,
        2130969165,
        2130969166,
        2130969167,
        2130969168,
        2130969295,
        2130969296,
        2130969338,
        2130969346,
        2130969618,
        2130969620
    };

    public static final int[] R1 = {
        2130969096,
        2130969479
    };

    /**
     * Seven ids that begin with b's single id, so index 0 selects the same id here and in b.
     */
    public static final int[] S1 = {
        16842931,
        2130969110,
        2130969111,
        2130969112,
        2130969157,
        2130969169,
        2130969170
    };

    public static final int[] T1 = {
        2130968638,
        2130968869,
        2130968870,
        2130968871,
        2130968872,
        2130968873,
        2130968874,
        2130968876,
        2130968877
    };

    public static final int[] U1 = {
        2130968636,
        2130968637,
        2130968661,
        2130968784,
        2130968912,
        2130969008,
        2130969455,
        2130969564
    };

    /**
     * Six ids. 2130968924, 2130969020 and 2130969440, at indices 1, 3 and 4 here, also appear in
     * Z1 at indices 4, 8 and 15.
     */
    public static final int[] V1 = {
        2130968780,
        2130968924,
        2130968955,
        2130969020,
        2130969440,
        2130969444
    };

    /**
     * Two ids. The first equals p2's single entry, so index 0 agrees between the two arrays.
     */
    public static final int[] W1 = {
        2130968665,
        2130968666
    };

    /**
     * 17 ids. The first, 16842766, also opens q4, c5 and M5, and is index 1 in r4.
     */
    public static final int[] Z1 = {
        16842766,
        2130968656,
        2130968657,
        2130968676,
        2130968924,
        2130968936,
        2130968962,
        2130968963,
        2130969020,
        2130969030,
        2130969261,
        2130969359,
        2130969375,
        2130969402,
        2130969405,
        2130969440,
        2130969635
    };

    public static final int[] p2 = {
        2130968665
    };

    public static final int[] r2 = {
        2130969086,
        2130969184
    };

    public static final int[] u2 = {
        2130968995,
        2130968996,
        2130968997,
        2130968998,
        2130968999,
        2130969000
    };

    /**
     * Ten ids. 2130969002, at index 7, also appears in A and w5.
     */
    public static final int[] v2 = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130968993,
        2130969001,
        2130969002,
        2130969003,
        2130969626
    };

    public static final int[] w2 = {
        16843017,
        16843264,
        2130969004
    };

    public static final int[] A2 = {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051
    };

    public static final int[] B2 = {
        16843173,
        16844052
    };

    public static final int[] C2 = {
        2130968622,
        2130968693,
        2130968844,
        2130968866,
        2130969320,
        2130969376,
        2130969377,
        2130969378,
        2130969646
    };

    /**
     * Three ids that appear in this same order inside M and O, so positions 0 to 2 here match M's
     * 8 to 10 and O's 11 to 13.
     */
    public static final int[] D2 = {
        2130969322,
        2130969324,
        2130969325
    };

    /**
     * 18 ids: a run from 16843551 to 16843560, then 16843770 and 16843840, then six more. F2 and
     * H2 leave out 16843552 and 16843553, so every later id sits two places lower there. For
     * example, 2130968868 is index 12 here but 10 in F2 and H2.
     */
    public static final int[] E2 = {
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968868,
        2130969007,
        2130969295,
        2130969297,
        2130969618,
        2130969620
    };

    /**
     * 20 ids that match H2 in the first 16. After that, F2 holds 2130969648 to 2130969651 while H2
     * holds 2130969647 to 2130969650, so 2130969648 is index 16 here but 17 in H2.
     */
    public static final int[] F2 = {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968868,
        2130969007,
        2130969295,
        2130969297,
        2130969618,
        2130969620,
        2130969648,
        2130969649,
        2130969650,
        2130969651
    };

    public static final int[] G2 = {
        2130968868,
        2130968907,
        2130969007,
        2130969094,
        2130969297,
        2130969338,
        2130969341,
        2130969342,
        2130969343,
        2130969344,
        2130969448,
        2130969618
    };

    public static final int[] H2 = {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968868,
        2130969007,
        2130969295,
        2130969297,
        2130969618,
        2130969620,
        2130969647,
        2130969648,
        2130969649,
        2130969650
    };

    public static final int[] I2 = {
        2130969007,
        2130969297,
        2130969298,
        2130969299,
        2130969313,
        2130969315,
        2130969316,
        2130969622,
        2130969623,
        2130969624
    };

    /**
     * 68 ids. Its run from 2130969115 skips 2130969146, which N1 and G4 carry. Here 2130969115 is
     * index 15 and 2130969145 is index 45, but 2130969147 is index 46 rather than 47.
     */
    public static final int[] J2 = {
        16842948,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843701,
        16843702,
        2130968662,
        2130968663,
        2130968664,
        2130968730,
        2130968824,
        2130968825,
        2130969115,
        2130969116,
        2130969117,
        2130969118,
        2130969119,
        2130969120,
        2130969121,
        2130969122,
        2130969123,
        2130969124,
        2130969125,
        2130969126,
        2130969127,
        2130969128,
        2130969129,
        2130969130,
        2130969131,
        2130969132,
        2130969133,
        2130969134,
        2130969135,
        2130969136,
        2130969137,
        2130969138,
        2130969139,
        2130969140,
        2130969141,
        2130969142,
        2130969143,
        2130969144,
        2130969145,
        2130969147,
        2130969148,
        2130969149,
        2130969150,
        2130969151,
        2130969152,
        2130969153,
        2130969154,
        2130969155,
        2130969156,
        2130969158,
        2130969159,
        2130969163,
        2130969164,
        2130969165,
        2130969166,
        2130969167,
        2130969168,
        2130969260,
        2130969265,
        2130969269,
        2130969273
    };

    public static final int[] K2 = {
        16842927,
        16842948,
        16843046,
        16843047,
        16843048,
        2130968896,
        2130968901,
        2130969266,
        2130969436
    };

    public static final int[] L2 = {
        16842931,
        16842996,
        16842997,
        16843137
    };

    public static final int[] M2 = {
        2130969044,
        2130969049
    };

    public static final int[] P2 = {
        16843436,
        16843437
    };

    public static final int[] Q2 = {
        2130968649,
        2130968650,
        2130968651,
        2130968652
    };

    public static final int[] R2 = {
        2130969228,
        2130969229,
        2130969230,
        2130969231,
        2130969232
    };

    public static final int[] S2 = {
        16843296
    };

    /**
     * 21 ids. It starts with 16842964, the same first id as k, B4 and g7, and ends with 2130969482
     * and 2130969483, which also end M3 and b5.
     */
    public static final int[] U2 = {
        16842964,
        16843191,
        16843192,
        16843193,
        16843194,
        16843237,
        2130968656,
        2130968657,
        2130968852,
        2130968924,
        2130969031,
        2130969033,
        2130969035,
        2130969036,
        2130969038,
        2130969039,
        2130969375,
        2130969402,
        2130969405,
        2130969482,
        2130969483
    };

    public static final int[] o3 = {
        2130968732,
        2130969398,
        2130969447
    };

    public static final int[] s3 = {
        16843277,
        2130968879,
        2130968880,
        2130968881,
        2130968882,
        2130969309,
        2130969365,
        2130969663,
        2130969664,
        2130969665
    };

    /**
     * Ten ids. Its first four, 16843191 to 16843194, are U2's indices 1 to 4. 2130969079,
     * 2130969080 and 2130969092 also appear in B4.
     */
    public static final int[] B3 = {
        16843191,
        16843192,
        16843193,
        16843194,
        2130969070,
        2130969079,
        2130969080,
        2130969087,
        2130969088,
        2130969092
    };

    public static final int[] M3 = {
        16843237,
        2130968722,
        2130968734,
        2130968736,
        2130968737,
        2130968738,
        2130969375,
        2130969402,
        2130969405,
        2130969476,
        2130969482,
        2130969483
    };

    /**
     * The same two ids, in the same order, as Z3. The second, 2130969636, is also t5's only entry.
     */
    public static final int[] W3 = {
        2130968706,
        2130969636
    };

    public static final int[] Z3 = {
        2130968706,
        2130969636
    };

    /**
     * Two ids that also sit next to each other in O, h0, Z1, U2, M3, B4, b5 and M5, at different
     * positions in each.
     */
    public static final int[] c4 = {
        2130969402,
        2130969405
    };

    /**
     * f4 and j4 differ only in their first id, so indices 1 and 2 select the same ids in both.
     */
    public static final int[] f4 = {
        16843958,
        16844159,
        2130969183
    };

    public static final int[] j4 = {
        16842804,
        16844159,
        2130969183
    };

    public static final int[] n4 = {
        2130968768,
        2130969095
    };

    public static final int[] o4 = {
        2130969304
    };

    /**
     * Six ids. Five of them appear in r4, at indices 1, 2, 4, 5 and 6 there; the last one here,
     * 16843232, does not.
     */
    public static final int[] q4 = {
        16842766,
        16842960,
        16843156,
        16843230,
        16843231,
        16843232
    };

    public static final int[] r4 = {
        16842754,
        16842766,
        16842960,
        16843014,
        16843156,
        16843230,
        16843231,
        16843233,
        16843234,
        16843235,
        16843236,
        16843237,
        16843375,
        2130968589,
        2130968607,
        2130968609,
        2130968621,
        2130968828,
        2130969038,
        2130969039,
        2130969312,
        2130969431,
        2130969604
    };

    /**
     * Nine ids. The first, 16842926, is also index 1 in B.
     */
    public static final int[] s4 = {
        16842926,
        16843052,
        16843053,
        16843054,
        16843055,
        16843056,
        16843057,
        2130969358,
        2130969484
    };

    public static final int[] t4 = {
        2130969274,
        2130969275,
        2130969276,
        2130969277,
        2130969278,
        2130969279
    };

    public static final int[] u4 = {
        2130968624,
        2130968907,
        2130969294,
        2130969296,
        2130969338,
        2130969618
    };

    public static final int[] v4 = {
        2130969314,
        2130969317
    };

    public static final int[] w4 = {
        2130968634,
        2130968867,
        2130969106,
        2130969280,
        2130969295,
        2130969441
    };

    public static final int[] x4 = {
        2130968883,
        2130969107
    };

    public static final int[] y4 = {
        2130969528,
        2130969529,
        2130969530
    };

    /**
     * 11 ids. It shares 2130968924, 2130969069, 2130969074, 2130969075, 2130969092 and 2130969267
     * with B4 at other indices. For example, 2130969267 is index 10 here but 20 in B4.
     */
    public static final int[] z4 = {
        2130968656,
        2130968924,
        2130969069,
        2130969074,
        2130969075,
        2130969078,
        2130969090,
        2130969091,
        2130969092,
        2130969099,
        2130969267
    };

    /**
     * Two ids. 2130969013 also appears in B4 at index 4.
     */
    public static final int[] A4 = {
        2130969013,
        2130969268
    };

    public static final int[] B4 = {
        16842964,
        16842973,
        16843039,
        2130968924,
        2130969013,
        2130969069,
        2130969071,
        2130969073,
        2130969074,
        2130969075,
        2130969076,
        2130969079,
        2130969080,
        2130969081,
        2130969082,
        2130969083,
        2130969084,
        2130969085,
        2130969089,
        2130969092,
        2130969267,
        2130969402,
        2130969405
    };

    public static final int[] C4 = {
        2130968764,
        2130969527
    };

    public static final int[] D4 = {
        2130968904,
        2130968905,
        2130968906,
        2130969182,
        2130969256,
        2130969264,
        2130969300,
        2130969308,
        2130969318,
        2130969605,
        2130969606,
        2130969607
    };

    /**
     * Three ids. The first, 16843126, is also index 1 in n5.
     */
    public static final int[] E4 = {
        16843126,
        16843465,
        2130969319
    };

    public static final int[] F4 = {
        2130969473
    };

    /**
     * Five ids, including 2130969146, the id J2 leaves out of its run while N1 includes it.
     */
    public static final int[] G4 = {
        16842972,
        16843551,
        2130969146,
        2130969295,
        2130969644
    };

    public static final int[] H4 = {
        2130969251
    };

    public static final int[] J4 = {
        2130969271,
        2130969641
    };

    public static final int[] K4 = {
        2130969321,
        2130969327
    };

    public static final int[] L4 = {
        16842948,
        16842987,
        16842993,
        2130968964,
        2130968965,
        2130968966,
        2130968967,
        2130968968,
        2130969108,
        2130969374,
        2130969454,
        2130969460
    };

    public static final int[] M4 = {
        2130969054
    };

    public static final int[] N4 = {
        2130968672
    };

    /**
     * 17 ids. 16843296, at index 2, is S2's single entry.
     */
    public static final int[] P4 = {
        16842970,
        16843039,
        16843296,
        16843364,
        2130968770,
        2130968819,
        2130968887,
        2130969010,
        2130969040,
        2130969105,
        2130969362,
        2130969363,
        2130969386,
        2130969387,
        2130969485,
        2130969494,
        2130969645
    };

    public static final int[] Q4 = {
        2130968847,
        2130968848,
        2130968849,
        2130968850,
        2130968851,
        2130968853,
        2130968854,
        2130968855,
        2130968856,
        2130968857
    };

    public static final int[] b5 = {
        2130968835,
        2130968836,
        2130968837,
        2130968838,
        2130968839,
        2130968840,
        2130968841,
        2130969402,
        2130969405,
        2130969482,
        2130969483
    };

    public static final int[] c5 = {
        16842766,
        16842788,
        16843078,
        16843486,
        16843487,
        2130969011,
        2130969012,
        2130969097,
        2130969098,
        2130969565,
        2130969566,
        2130969567,
        2130969568,
        2130969569,
        2130969573,
        2130969574,
        2130969575,
        2130969579,
        2130969609,
        2130969610,
        2130969611,
        2130969613
    };

    public static final int[] d5 = {
        2130969450,
        2130969451,
        2130969452
    };

    public static final int[] e5 = {
        16843039,
        2130968608,
        2130968625,
        2130968653,
        2130968656,
        2130968657,
        2130968924,
        2130969257
    };

    /**
     * Five ids. The last, 2130969353, also appears in a and a7.
     */
    public static final int[] n5 = {
        16842930,
        16843126,
        16843131,
        16843362,
        2130969353
    };

    /**
     * Two ids. The second, 2130968826, also leads e7, at index 0 there.
     */
    public static final int[] o5 = {
        16842960,
        2130968826
    };

    public static final int[] p5 = {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };

    public static final int[] q5 = {
        16843161
    };

    public static final int[] r5 = {
        2130968888
    };

    public static final int[] s5 = {
        16843044,
        16843045,
        16843074,
        2130969442,
        2130969458,
        2130969496,
        2130969497,
        2130969499,
        2130969570,
        2130969571,
        2130969572,
        2130969608,
        2130969615,
        2130969616
    };

    public static final int[] t5 = {
        2130969636
    };

    public static final int[] u5 = {
        16842754,
        16842994,
        16843087
    };

    /**
     * 26 ids that run one apart from 2130969500 to 2130969526, with 2130969523 absent. Up to
     * 2130969522, an id's index is its value minus 2130969500. From 2130969524 on, it is the value
     * minus 2130969501; for example, 2130969526 is index 25.
     */
    public static final int[] v5 = {
        2130969500,
        2130969501,
        2130969502,
        2130969503,
        2130969504,
        2130969505,
        2130969506,
        2130969507,
        2130969508,
        2130969509,
        2130969510,
        2130969511,
        2130969512,
        2130969513,
        2130969514,
        2130969515,
        2130969516,
        2130969517,
        2130969518,
        2130969519,
        2130969520,
        2130969521,
        2130969522,
        2130969524,
        2130969525,
        2130969526
    };

    /**
     * 16 ids. The last four, at indices 12 to 15, also appear in A, at indices 15, 16, 19 and 20.
     */
    public static final int[] w5 = {
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130968994,
        2130969002,
        2130969532,
        2130969560
    };

    public static final int[] K5 = {
        2130969558
    };

    /**
     * 63 ids, so 62 is its last valid position, which is also the highest value any constant in
     * this class holds.
     */
    public static final int[] M5 = {
        16842766,
        16842906,
        16843088,
        2130968682,
        2130968683,
        2130968684,
        2130968685,
        2130968686,
        2130968687,
        2130968688,
        2130968689,
        2130968690,
        2130968691,
        2130968692,
        2130968860,
        2130968861,
        2130968862,
        2130968863,
        2130968864,
        2130968865,
        2130968928,
        2130968929,
        2130968930,
        2130968931,
        2130968932,
        2130968933,
        2130968938,
        2130968939,
        2130968940,
        2130968941,
        2130968942,
        2130968943,
        2130968944,
        2130968947,
        2130969015,
        2130969016,
        2130969017,
        2130969018,
        2130969023,
        2130969024,
        2130969025,
        2130969026,
        2130969333,
        2130969334,
        2130969335,
        2130969336,
        2130969337,
        2130969347,
        2130969348,
        2130969349,
        2130969355,
        2130969356,
        2130969357,
        2130969402,
        2130969405,
        2130969468,
        2130969469,
        2130969470,
        2130969471,
        2130969472,
        2130969491,
        2130969492,
        2130969493
    };

    public static final int[] W6 = {
        16842804,
        2130968934,
        2130968935
    };

    /**
     * 30 ids. It repeats ten of a's ids at other indices, for example 2130968829 at index 5 here
     * against 3 in a.
     */
    public static final int[] a7 = {
        16842927,
        16843072,
        2130968700,
        2130968778,
        2130968779,
        2130968829,
        2130968830,
        2130968831,
        2130968832,
        2130968833,
        2130968834,
        2130969202,
        2130969203,
        2130969258,
        2130969267,
        2130969302,
        2130969303,
        2130969353,
        2130969487,
        2130969488,
        2130969489,
        2130969585,
        2130969587,
        2130969588,
        2130969589,
        2130969590,
        2130969591,
        2130969592,
        2130969593,
        2130969594
    };

    public static final int[] b7 = {
        16842804,
        16842965,
        16842998,
        16843071,
        16843072,
        16843087,
        2130968656
    };

    /**
     * 11 ids, equal to E2's indices 1 to 11, so each id here is one index lower than in E2.
     */
    public static final int[] c7 = {
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840
    };

    public static final int[] d7 = {
        16842960,
        2130968645,
        2130968822,
        2130968823,
        2130968920,
        2130969107,
        2130969292,
        2130969338,
        2130969461,
        2130969617,
        2130969619
    };

    public static final int[] e7 = {
        2130968826,
        2130969370,
        2130969371,
        2130969372,
        2130969373
    };

    public static final int[] f7 = {
        16842752,
        16842970,
        2130969323,
        2130969326,
        2130969562
    };

    public static final int[] g7 = {
        16842964,
        2130968656,
        2130968657
    };

    /**
     * One id, 16842948, which is also the first id of N1, O1, Q1, J2 and L4, and index 1 in K2.
     */
    public static final int[] h7 = {
        16842948
    };

    public static final int[] i7 = {
        16842960,
        16842994,
        16842995
    };
}
