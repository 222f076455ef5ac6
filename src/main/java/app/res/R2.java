/*
 * Supplies fixed int numbers grouped into nested holder classes by kind, plus one int array with
 * index constants pointing into it. No methods exist: callers read the static fields directly, and
 * apart from building that array when its class initializes, there is no state and no order of
 * calls to keep. Every value in the int holders starts with 0x7f. Its next byte is the same within
 * a holder and different between holders, so a value's group can be read off its second byte. Each
 * field name ends with the decimal form of its own hex value.
 */
package app.res;

/**
 * Every int field here is static final and set from a literal, so Java treats it as a compile-time
 * constant. Code compiled against it copies the number into its own class file, so changing a
 * value here does not reach that code until it is recompiled too. The same rule lets these fields
 * appear in switch case labels.
 */
public final class R2 {
    /**
     * Eighteen constants, all with the 0x7f04 prefix: two on the first line, then an unbroken run
     * of sixteen from 0x7f0402c0 to 0x7f0402cf. Three of them reappear in styleable.styleableIds,
     * so renumbering one here also means changing the matching array entry.
     */
    public static final class attr {
        /**
         * Worked check of the naming rule: 0x7f04019c is 0x7f000000 (2130706432) plus 0x04019c
         * (262556), which gives 2130968988, the suffix of the first name. This value sits at
         * position 2 of styleable.styleableIds, and the next one sits at position 3.
         */
        public static final int attrRes2130968988 = 0x7f04019c, attrRes2130968989 = 0x7f04019d;
        /**
         * The run has no gap: each value is one above the last. 0x7f0402c3 on this line is the
         * element at position 4 of styleable.styleableIds.
         */
        public static final int attrRes2130969280 = 0x7f0402c0, attrRes2130969281 = 0x7f0402c1, attrRes2130969282 = 0x7f0402c2, attrRes2130969283 = 0x7f0402c3, attrRes2130969284 = 0x7f0402c4, attrRes2130969285 = 0x7f0402c5;
        public static final int attrRes2130969286 = 0x7f0402c6, attrRes2130969287 = 0x7f0402c7, attrRes2130969288 = 0x7f0402c8, attrRes2130969289 = 0x7f0402c9;
        public static final int attrRes2130969290 = 0x7f0402ca, attrRes2130969291 = 0x7f0402cb, attrRes2130969292 = 0x7f0402cc, attrRes2130969293 = 0x7f0402cd;
        /**
         * The run ends at 0x7f0402cf; 0x2cf minus 0x2c0 is 15, so with its first value the run
         * holds sixteen.
         */
        public static final int attrRes2130969294 = 0x7f0402ce, attrRes2130969295 = 0x7f0402cf;

        /**
         * The private constructor stops anyone creating an instance of this holder. Each nested
         * holder repeats this pattern, so only its static fields are ever read.
         */
        private attr() {
        }
    }

    /**
     * Holds one constant; no other holder uses the 0x7f05 prefix.
     */
    public static final class bool {
        /**
         * 0x7f050006 is 2130706432 plus 0x050006 (327686), which gives 2131034118, matching the
         * name.
         */
        public static final int boolRes2131034118 = 0x7f050006;

        private bool() {
        }
    }

    /**
     * Seventeen constants in one unbroken run from 0x7f0600ca to 0x7f0600da, four per line with
     * the last on its own. 0xda minus 0xca is 16, and adding the first value gives seventeen.
     */
    public static final class color {
        public static final int colorRes2131099850 = 0x7f0600ca, colorRes2131099851 = 0x7f0600cb, colorRes2131099852 = 0x7f0600cc, colorRes2131099853 = 0x7f0600cd;
        public static final int colorRes2131099854 = 0x7f0600ce, colorRes2131099855 = 0x7f0600cf, colorRes2131099856 = 0x7f0600d0, colorRes2131099857 = 0x7f0600d1;
        public static final int colorRes2131099858 = 0x7f0600d2, colorRes2131099859 = 0x7f0600d3, colorRes2131099860 = 0x7f0600d4, colorRes2131099861 = 0x7f0600d5;
        public static final int colorRes2131099862 = 0x7f0600d6, colorRes2131099863 = 0x7f0600d7, colorRes2131099864 = 0x7f0600d8, colorRes2131099865 = 0x7f0600d9;
        public static final int colorRes2131099866 = 0x7f0600da;

        private color() {
        }
    }

    /**
     * Nineteen constants in an unbroken run from 0x7f070139 to 0x7f07014b, declared nine, nine and
     * then one. 0x14b minus 0x139 is 18, so with the first value the run holds 19.
     */
    public static final class dimen {
        /**
         * Worked check: 0x7f070139 is 2130706432 + 458752 + 313, which gives 2131165497, the
         * name's suffix.
         */
        public static final int dimenRes2131165497 = 0x7f070139, dimenRes2131165498 = 0x7f07013a, dimenRes2131165499 = 0x7f07013b, dimenRes2131165500 = 0x7f07013c, dimenRes2131165501 = 0x7f07013d, dimenRes2131165502 = 0x7f07013e, dimenRes2131165503 = 0x7f07013f, dimenRes2131165504 = 0x7f070140, dimenRes2131165505 = 0x7f070141;
        public static final int dimenRes2131165506 = 0x7f070142, dimenRes2131165507 = 0x7f070143, dimenRes2131165508 = 0x7f070144, dimenRes2131165509 = 0x7f070145, dimenRes2131165510 = 0x7f070146, dimenRes2131165511 = 0x7f070147, dimenRes2131165512 = 0x7f070148, dimenRes2131165513 = 0x7f070149, dimenRes2131165514 = 0x7f07014a;
        public static final int dimenRes2131165515 = 0x7f07014b;

        private dimen() {
        }
    }

    /**
     * 209 constants, one per line and in rising order, all with the 0x7f08 prefix. Gaps split them
     * into nine runs: 0x150-0x151, 0x15a, 0x162-0x163, 0x16e-0x18d, 0x19b-0x1a0, 0x1a4-0x224,
     * 0x252, 0x25a-0x261 and 0x288-0x2a3. A skipped number has no field in this holder.
     */
    public static final class drawable {
        public static final int drawableRes2131231056 = 0x7f080150;
        public static final int drawableRes2131231057 = 0x7f080151;
        /**
         * First gap: the values jump from 0x7f080151 to 0x7f08015a, so 0x152 through 0x159 have no
         * field. The names skip the same eight decimals, 2131231058 to 2131231065.
         */
        public static final int drawableRes2131231066 = 0x7f08015a;
        /**
         * After another gap (0x15b to 0x161) come two adjacent values, 0x7f080162 and 0x7f080163.
         */
        public static final int drawableRes2131231074 = 0x7f080162;
        public static final int drawableRes2131231075 = 0x7f080163;
        /**
         * A 32-value run starts here and ends at 0x7f08018d: 0x18d minus 0x16e is 31, plus one for
         * the first value.
         */
        public static final int drawableRes2131231086 = 0x7f08016e;
        public static final int drawableRes2131231087 = 0x7f08016f;
        public static final int drawableRes2131231088 = 0x7f080170;
        public static final int drawableRes2131231089 = 0x7f080171;
        public static final int drawableRes2131231090 = 0x7f080172;
        public static final int drawableRes2131231091 = 0x7f080173;
        public static final int drawableRes2131231092 = 0x7f080174;
        public static final int drawableRes2131231093 = 0x7f080175;
        public static final int drawableRes2131231094 = 0x7f080176;
        public static final int drawableRes2131231095 = 0x7f080177;
        public static final int drawableRes2131231096 = 0x7f080178;
        public static final int drawableRes2131231097 = 0x7f080179;
        public static final int drawableRes2131231098 = 0x7f08017a;
        public static final int drawableRes2131231099 = 0x7f08017b;
        public static final int drawableRes2131231100 = 0x7f08017c;
        public static final int drawableRes2131231101 = 0x7f08017d;
        public static final int drawableRes2131231102 = 0x7f08017e;
        public static final int drawableRes2131231103 = 0x7f08017f;
        public static final int drawableRes2131231104 = 0x7f080180;
        public static final int drawableRes2131231105 = 0x7f080181;
        public static final int drawableRes2131231106 = 0x7f080182;
        public static final int drawableRes2131231107 = 0x7f080183;
        public static final int drawableRes2131231108 = 0x7f080184;
        public static final int drawableRes2131231109 = 0x7f080185;
        public static final int drawableRes2131231110 = 0x7f080186;
        public static final int drawableRes2131231111 = 0x7f080187;
        public static final int drawableRes2131231112 = 0x7f080188;
        public static final int drawableRes2131231113 = 0x7f080189;
        public static final int drawableRes2131231114 = 0x7f08018a;
        public static final int drawableRes2131231115 = 0x7f08018b;
        public static final int drawableRes2131231116 = 0x7f08018c;
        public static final int drawableRes2131231117 = 0x7f08018d;
        /**
         * A run of six, 0x7f08019b to 0x7f0801a0, follows a gap over 0x18e through 0x19a.
         */
        public static final int drawableRes2131231131 = 0x7f08019b;
        public static final int drawableRes2131231132 = 0x7f08019c;
        public static final int drawableRes2131231133 = 0x7f08019d;
        public static final int drawableRes2131231134 = 0x7f08019e;
        public static final int drawableRes2131231135 = 0x7f08019f;
        public static final int drawableRes2131231136 = 0x7f0801a0;
        /**
         * The longest run starts here and ends at 0x7f080224. 0x224 minus 0x1a4 is 0x80, or 128,
         * so with its first value the run holds 129.
         */
        public static final int drawableRes2131231140 = 0x7f0801a4;
        public static final int drawableRes2131231141 = 0x7f0801a5;
        public static final int drawableRes2131231142 = 0x7f0801a6;
        public static final int drawableRes2131231143 = 0x7f0801a7;
        public static final int drawableRes2131231144 = 0x7f0801a8;
        public static final int drawableRes2131231145 = 0x7f0801a9;
        public static final int drawableRes2131231146 = 0x7f0801aa;
        public static final int drawableRes2131231147 = 0x7f0801ab;
        public static final int drawableRes2131231148 = 0x7f0801ac;
        public static final int drawableRes2131231149 = 0x7f0801ad;
        public static final int drawableRes2131231150 = 0x7f0801ae;
        public static final int drawableRes2131231151 = 0x7f0801af;
        public static final int drawableRes2131231152 = 0x7f0801b0;
        public static final int drawableRes2131231153 = 0x7f0801b1;
        public static final int drawableRes2131231154 = 0x7f0801b2;
        public static final int drawableRes2131231155 = 0x7f0801b3;
        public static final int drawableRes2131231156 = 0x7f0801b4;
        public static final int drawableRes2131231157 = 0x7f0801b5;
        public static final int drawableRes2131231158 = 0x7f0801b6;
        public static final int drawableRes2131231159 = 0x7f0801b7;
        public static final int drawableRes2131231160 = 0x7f0801b8;
        public static final int drawableRes2131231161 = 0x7f0801b9;
        public static final int drawableRes2131231162 = 0x7f0801ba;
        public static final int drawableRes2131231163 = 0x7f0801bb;
        public static final int drawableRes2131231164 = 0x7f0801bc;
        public static final int drawableRes2131231165 = 0x7f0801bd;
        public static final int drawableRes2131231166 = 0x7f0801be;
        public static final int drawableRes2131231167 = 0x7f0801bf;
        public static final int drawableRes2131231168 = 0x7f0801c0;
        public static final int drawableRes2131231169 = 0x7f0801c1;
        public static final int drawableRes2131231170 = 0x7f0801c2;
        public static final int drawableRes2131231171 = 0x7f0801c3;
        public static final int drawableRes2131231172 = 0x7f0801c4;
        public static final int drawableRes2131231173 = 0x7f0801c5;
        public static final int drawableRes2131231174 = 0x7f0801c6;
        public static final int drawableRes2131231175 = 0x7f0801c7;
        public static final int drawableRes2131231176 = 0x7f0801c8;
        public static final int drawableRes2131231177 = 0x7f0801c9;
        public static final int drawableRes2131231178 = 0x7f0801ca;
        public static final int drawableRes2131231179 = 0x7f0801cb;
        public static final int drawableRes2131231180 = 0x7f0801cc;
        public static final int drawableRes2131231181 = 0x7f0801cd;
        public static final int drawableRes2131231182 = 0x7f0801ce;
        public static final int drawableRes2131231183 = 0x7f0801cf;
        public static final int drawableRes2131231184 = 0x7f0801d0;
        public static final int drawableRes2131231185 = 0x7f0801d1;
        public static final int drawableRes2131231186 = 0x7f0801d2;
        public static final int drawableRes2131231187 = 0x7f0801d3;
        public static final int drawableRes2131231188 = 0x7f0801d4;
        public static final int drawableRes2131231189 = 0x7f0801d5;
        public static final int drawableRes2131231190 = 0x7f0801d6;
        public static final int drawableRes2131231191 = 0x7f0801d7;
        public static final int drawableRes2131231192 = 0x7f0801d8;
        public static final int drawableRes2131231193 = 0x7f0801d9;
        public static final int drawableRes2131231194 = 0x7f0801da;
        public static final int drawableRes2131231195 = 0x7f0801db;
        public static final int drawableRes2131231196 = 0x7f0801dc;
        public static final int drawableRes2131231197 = 0x7f0801dd;
        public static final int drawableRes2131231198 = 0x7f0801de;
        public static final int drawableRes2131231199 = 0x7f0801df;
        /**
         * Mid-run, 0x7f0801e0 is 2131231200. Because each name ends with its own value, the suffix
         * rises by one per line exactly as the hex does, and sorting by name or by value gives the
         * same order.
         */
        public static final int drawableRes2131231200 = 0x7f0801e0;
        public static final int drawableRes2131231201 = 0x7f0801e1;
        public static final int drawableRes2131231202 = 0x7f0801e2;
        public static final int drawableRes2131231203 = 0x7f0801e3;
        public static final int drawableRes2131231204 = 0x7f0801e4;
        public static final int drawableRes2131231205 = 0x7f0801e5;
        public static final int drawableRes2131231206 = 0x7f0801e6;
        public static final int drawableRes2131231207 = 0x7f0801e7;
        public static final int drawableRes2131231208 = 0x7f0801e8;
        public static final int drawableRes2131231209 = 0x7f0801e9;
        public static final int drawableRes2131231210 = 0x7f0801ea;
        public static final int drawableRes2131231211 = 0x7f0801eb;
        public static final int drawableRes2131231212 = 0x7f0801ec;
        public static final int drawableRes2131231213 = 0x7f0801ed;
        public static final int drawableRes2131231214 = 0x7f0801ee;
        public static final int drawableRes2131231215 = 0x7f0801ef;
        public static final int drawableRes2131231216 = 0x7f0801f0;
        public static final int drawableRes2131231217 = 0x7f0801f1;
        public static final int drawableRes2131231218 = 0x7f0801f2;
        public static final int drawableRes2131231219 = 0x7f0801f3;
        public static final int drawableRes2131231220 = 0x7f0801f4;
        public static final int drawableRes2131231221 = 0x7f0801f5;
        public static final int drawableRes2131231222 = 0x7f0801f6;
        public static final int drawableRes2131231223 = 0x7f0801f7;
        public static final int drawableRes2131231224 = 0x7f0801f8;
        public static final int drawableRes2131231225 = 0x7f0801f9;
        public static final int drawableRes2131231226 = 0x7f0801fa;
        public static final int drawableRes2131231227 = 0x7f0801fb;
        public static final int drawableRes2131231228 = 0x7f0801fc;
        public static final int drawableRes2131231229 = 0x7f0801fd;
        public static final int drawableRes2131231230 = 0x7f0801fe;
        public static final int drawableRes2131231231 = 0x7f0801ff;
        public static final int drawableRes2131231232 = 0x7f080200;
        public static final int drawableRes2131231233 = 0x7f080201;
        public static final int drawableRes2131231234 = 0x7f080202;
        public static final int drawableRes2131231235 = 0x7f080203;
        public static final int drawableRes2131231236 = 0x7f080204;
        public static final int drawableRes2131231237 = 0x7f080205;
        public static final int drawableRes2131231238 = 0x7f080206;
        public static final int drawableRes2131231239 = 0x7f080207;
        public static final int drawableRes2131231240 = 0x7f080208;
        public static final int drawableRes2131231241 = 0x7f080209;
        public static final int drawableRes2131231242 = 0x7f08020a;
        public static final int drawableRes2131231243 = 0x7f08020b;
        public static final int drawableRes2131231244 = 0x7f08020c;
        public static final int drawableRes2131231245 = 0x7f08020d;
        public static final int drawableRes2131231246 = 0x7f08020e;
        public static final int drawableRes2131231247 = 0x7f08020f;
        public static final int drawableRes2131231248 = 0x7f080210;
        public static final int drawableRes2131231249 = 0x7f080211;
        public static final int drawableRes2131231250 = 0x7f080212;
        public static final int drawableRes2131231251 = 0x7f080213;
        public static final int drawableRes2131231252 = 0x7f080214;
        public static final int drawableRes2131231253 = 0x7f080215;
        public static final int drawableRes2131231254 = 0x7f080216;
        public static final int drawableRes2131231255 = 0x7f080217;
        public static final int drawableRes2131231256 = 0x7f080218;
        public static final int drawableRes2131231257 = 0x7f080219;
        public static final int drawableRes2131231258 = 0x7f08021a;
        public static final int drawableRes2131231259 = 0x7f08021b;
        public static final int drawableRes2131231260 = 0x7f08021c;
        public static final int drawableRes2131231261 = 0x7f08021d;
        public static final int drawableRes2131231262 = 0x7f08021e;
        public static final int drawableRes2131231263 = 0x7f08021f;
        public static final int drawableRes2131231264 = 0x7f080220;
        public static final int drawableRes2131231265 = 0x7f080221;
        public static final int drawableRes2131231266 = 0x7f080222;
        public static final int drawableRes2131231267 = 0x7f080223;
        /**
         * The 129-value run ends here at 0x7f080224.
         */
        public static final int drawableRes2131231268 = 0x7f080224;
        /**
         * A single value, 0x7f080252, with gaps on both sides: 0x225-0x251 before it and
         * 0x253-0x259 after it.
         */
        public static final int drawableRes2131231314 = 0x7f080252;
        /**
         * A run of eight, 0x7f08025a to 0x7f080261.
         */
        public static final int drawableRes2131231322 = 0x7f08025a;
        public static final int drawableRes2131231323 = 0x7f08025b;
        public static final int drawableRes2131231324 = 0x7f08025c;
        public static final int drawableRes2131231325 = 0x7f08025d;
        public static final int drawableRes2131231326 = 0x7f08025e;
        public static final int drawableRes2131231327 = 0x7f08025f;
        public static final int drawableRes2131231328 = 0x7f080260;
        public static final int drawableRes2131231329 = 0x7f080261;
        /**
         * The last run holds 28 values, 0x7f080288 to 0x7f0802a3 (0x2a3 minus 0x288 is 27, plus
         * one). It follows a gap over 0x262 through 0x287.
         */
        public static final int drawableRes2131231368 = 0x7f080288;
        public static final int drawableRes2131231369 = 0x7f080289;
        public static final int drawableRes2131231370 = 0x7f08028a;
        public static final int drawableRes2131231371 = 0x7f08028b;
        public static final int drawableRes2131231372 = 0x7f08028c;
        public static final int drawableRes2131231373 = 0x7f08028d;
        public static final int drawableRes2131231374 = 0x7f08028e;
        public static final int drawableRes2131231375 = 0x7f08028f;
        public static final int drawableRes2131231376 = 0x7f080290;
        public static final int drawableRes2131231377 = 0x7f080291;
        public static final int drawableRes2131231378 = 0x7f080292;
        public static final int drawableRes2131231379 = 0x7f080293;
        public static final int drawableRes2131231380 = 0x7f080294;
        public static final int drawableRes2131231381 = 0x7f080295;
        public static final int drawableRes2131231382 = 0x7f080296;
        public static final int drawableRes2131231383 = 0x7f080297;
        public static final int drawableRes2131231384 = 0x7f080298;
        public static final int drawableRes2131231385 = 0x7f080299;
        public static final int drawableRes2131231386 = 0x7f08029a;
        public static final int drawableRes2131231387 = 0x7f08029b;
        public static final int drawableRes2131231388 = 0x7f08029c;
        public static final int drawableRes2131231389 = 0x7f08029d;
        public static final int drawableRes2131231390 = 0x7f08029e;
        public static final int drawableRes2131231391 = 0x7f08029f;
        public static final int drawableRes2131231392 = 0x7f0802a0;
        public static final int drawableRes2131231393 = 0x7f0802a1;
        public static final int drawableRes2131231394 = 0x7f0802a2;
        /**
         * Highest value in this holder: 0x7f0802a3 is 2130706432 + 524288 + 675, which gives
         * 2131231395.
         */
        public static final int drawableRes2131231395 = 0x7f0802a3;

        private drawable() {
        }
    }

    /**
     * Fifty-four constants in one declaration. 53 form an unbroken run from 0x7f0a01e2 to
     * 0x7f0a0216, and one stands apart at the end, 0x7f0a037b. No holder in this file uses 0x09 as
     * its second byte; this one uses 0x0a.
     */
    public static final class id {
        /**
         * 0x216 minus 0x1e2 is 52, so the run holds 53 values. The last field jumps 357 places
         * past the run to 0x37b: 2130706432 + 655360 + 891 gives 2131362683.
         */
        public static final int idRes2131362274 = 0x7f0a01e2, idRes2131362275 = 0x7f0a01e3, idRes2131362276 = 0x7f0a01e4, idRes2131362277 = 0x7f0a01e5, idRes2131362278 = 0x7f0a01e6, idRes2131362279 = 0x7f0a01e7, idRes2131362280 = 0x7f0a01e8, idRes2131362281 = 0x7f0a01e9, idRes2131362282 = 0x7f0a01ea, idRes2131362283 = 0x7f0a01eb, idRes2131362284 = 0x7f0a01ec, idRes2131362285 = 0x7f0a01ed, idRes2131362286 = 0x7f0a01ee, idRes2131362287 = 0x7f0a01ef, idRes2131362288 = 0x7f0a01f0, idRes2131362289 = 0x7f0a01f1, idRes2131362290 = 0x7f0a01f2, idRes2131362291 = 0x7f0a01f3, idRes2131362292 = 0x7f0a01f4, idRes2131362293 = 0x7f0a01f5, idRes2131362294 = 0x7f0a01f6, idRes2131362295 = 0x7f0a01f7, idRes2131362296 = 0x7f0a01f8, idRes2131362297 = 0x7f0a01f9, idRes2131362298 = 0x7f0a01fa, idRes2131362299 = 0x7f0a01fb, idRes2131362300 = 0x7f0a01fc, idRes2131362301 = 0x7f0a01fd, idRes2131362302 = 0x7f0a01fe, idRes2131362303 = 0x7f0a01ff, idRes2131362304 = 0x7f0a0200, idRes2131362305 = 0x7f0a0201, idRes2131362306 = 0x7f0a0202, idRes2131362307 = 0x7f0a0203, idRes2131362308 = 0x7f0a0204, idRes2131362309 = 0x7f0a0205, idRes2131362310 = 0x7f0a0206, idRes2131362311 = 0x7f0a0207, idRes2131362312 = 0x7f0a0208, idRes2131362313 = 0x7f0a0209, idRes2131362314 = 0x7f0a020a, idRes2131362315 = 0x7f0a020b, idRes2131362316 = 0x7f0a020c, idRes2131362317 = 0x7f0a020d, idRes2131362318 = 0x7f0a020e, idRes2131362319 = 0x7f0a020f, idRes2131362320 = 0x7f0a0210, idRes2131362321 = 0x7f0a0211, idRes2131362322 = 0x7f0a0212, idRes2131362323 = 0x7f0a0213, idRes2131362324 = 0x7f0a0214, idRes2131362325 = 0x7f0a0215, idRes2131362326 = 0x7f0a0216, idRes2131362683 = 0x7f0a037b;

        private id() {
        }
    }

    /**
     * Five constants in an unbroken run, 0x7f0b0014 to 0x7f0b0018.
     */
    public static final class integer {
        /**
         * 0x7f0b0014 is 2130706432 + 720896 + 20, which gives 2131427348.
         */
        public static final int integerRes2131427348 = 0x7f0b0014;
        public static final int integerRes2131427349 = 0x7f0b0015;
        public static final int integerRes2131427350 = 0x7f0b0016;
        public static final int integerRes2131427351 = 0x7f0b0017;
        public static final int integerRes2131427352 = 0x7f0b0018;

        private integer() {
        }
    }

    /**
     * Two adjacent constants, 0x7f0c0007 and 0x7f0c0008.
     */
    public static final class layout {
        public static final int layoutRes2131492871 = 0x7f0c0007;
        public static final int layoutRes2131492872 = 0x7f0c0008;

        private layout() {
        }
    }

    /**
     * Fifteen constants in an unbroken run from 0x7f0d0099 to 0x7f0d00a7: eight declared one per
     * line, then seven in one declaration further down.
     */
    public static final class mipmap {
        public static final int mipmapRes2131558553 = 0x7f0d0099;
        public static final int mipmapRes2131558554 = 0x7f0d009a;
        public static final int mipmapRes2131558555 = 0x7f0d009b;
        public static final int mipmapRes2131558556 = 0x7f0d009c;
        public static final int mipmapRes2131558557 = 0x7f0d009d;
        public static final int mipmapRes2131558558 = 0x7f0d009e;
        public static final int mipmapRes2131558559 = 0x7f0d009f;
        public static final int mipmapRes2131558560 = 0x7f0d00a0;

        /**
         * Carries on directly from 0x7f0d00a0 with no gap. Declaring the fields separately or
         * together changes none of their values.
         */
        public static final int mipmapRes2131558561 = 0x7f0d00a1, mipmapRes2131558562 = 0x7f0d00a2, mipmapRes2131558563 = 0x7f0d00a3, mipmapRes2131558564 = 0x7f0d00a4, mipmapRes2131558565 = 0x7f0d00a5, mipmapRes2131558566 = 0x7f0d00a6, mipmapRes2131558567 = 0x7f0d00a7;

        private mipmap() {
        }
    }

    /**
     * Twenty-five constants in an unbroken run from 0x7f1200eb to 0x7f120103: sixteen declared one
     * per line and nine in one declaration. The second byte here is 0x12, so these values are
     * larger than those of every holder above.
     */
    public static final class string {
        public static final int stringRes2131886315 = 0x7f1200eb;
        public static final int stringRes2131886316 = 0x7f1200ec;
        public static final int stringRes2131886317 = 0x7f1200ed;
        public static final int stringRes2131886318 = 0x7f1200ee;
        public static final int stringRes2131886319 = 0x7f1200ef;
        public static final int stringRes2131886320 = 0x7f1200f0;
        public static final int stringRes2131886321 = 0x7f1200f1;
        public static final int stringRes2131886322 = 0x7f1200f2;
        public static final int stringRes2131886323 = 0x7f1200f3;
        public static final int stringRes2131886324 = 0x7f1200f4;
        public static final int stringRes2131886325 = 0x7f1200f5;
        public static final int stringRes2131886326 = 0x7f1200f6;
        public static final int stringRes2131886327 = 0x7f1200f7;
        public static final int stringRes2131886328 = 0x7f1200f8;
        public static final int stringRes2131886329 = 0x7f1200f9;
        public static final int stringRes2131886330 = 0x7f1200fa;

        /**
         * Inside this line the values cross from 0x7f1200ff to 0x7f120100, and the names go from
         * 2131886335 to 2131886336. They stay one apart because the naming rule tracks the whole
         * value, not its last hex digits.
         */
        public static final int stringRes2131886331 = 0x7f1200fb, stringRes2131886332 = 0x7f1200fc, stringRes2131886333 = 0x7f1200fd, stringRes2131886334 = 0x7f1200fe, stringRes2131886335 = 0x7f1200ff, stringRes2131886336 = 0x7f120100, stringRes2131886337 = 0x7f120101, stringRes2131886338 = 0x7f120102, stringRes2131886339 = 0x7f120103;

        private string() {
        }
    }

    /**
     * Seventeen constants in four runs separated by gaps: 0x7f1301ee-0x7f1301f6 (nine),
     * 0x7f13024f-0x7f130252 (four), and 0x7f130283-0x7f130284 and 0x7f13035c-0x7f13035d (two
     * each).
     */
    public static final class style {
        public static final int styleRes2131952110 = 0x7f1301ee, styleRes2131952111 = 0x7f1301ef, styleRes2131952112 = 0x7f1301f0, styleRes2131952113 = 0x7f1301f1, styleRes2131952114 = 0x7f1301f2, styleRes2131952115 = 0x7f1301f3, styleRes2131952116 = 0x7f1301f4, styleRes2131952117 = 0x7f1301f5, styleRes2131952118 = 0x7f1301f6, styleRes2131952207 = 0x7f13024f, styleRes2131952208 = 0x7f130250, styleRes2131952209 = 0x7f130251, styleRes2131952210 = 0x7f130252, styleRes2131952259 = 0x7f130283, styleRes2131952260 = 0x7f130284, styleRes2131952476 = 0x7f13035c, styleRes2131952477 = 0x7f13035d;

        private style() {
        }
    }

    /**
     * Pairs index constants with one int array: styleableIndexN equals N and picks element N of
     * styleableIds. For example, styleableIds[styleableIndex2] is 0x7f04019c, the same number as
     * attr.attrRes2130968988. Unlike the int fields, the array is not a compile-time constant: it
     * is built when this class initializes and read at run time.
     */
    public static final class styleable {
        /**
         * The indexes run from 0 to 4 and the array has exactly five entries, so every index here
         * is in bounds. An index of 5 would throw ArrayIndexOutOfBoundsException.
         */
        public static final int styleableIndex0 = 0, styleableIndex1 = 1, styleableIndex2 = 2, styleableIndex3 = 3, styleableIndex4 = 4;
        /**
         * Entries 0 and 1 start with 0x01 rather than 0x7f and match no field in this file.
         * Entries 2, 3 and 4 equal attr.attrRes2130968988, attr.attrRes2130968989 and
         * attr.attrRes2130969283. The index constants above name positions, so reordering this
         * array without them changes what each index points at.
         */
        public static final int[] styleableIds = {0x0101013f, 0x01010140, 0x7f04019c, 0x7f04019d, 0x7f0402c3};

        private styleable() {
        }
    }

    /**
     * Private constructor of the outer holder. Because the class is also final, it can have no
     * instance and no subclass, so every access goes through the static members.
     */
    private R2() {
    }
}
