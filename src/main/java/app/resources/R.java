package app.resources;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int a = 2130968627;
        public static final int b = 2130968872;
        public static final int c = 2130969024;
        public static final int d = 2130969026;
        public static final int e = 2130969027;
        public static final int f = 2130969028;
        public static final int g = 2130969029;
        public static final int h = 2130969030;
        public static final int i = 2130969031;
        public static final int j = 2130969033;
        public static final int k = 2130969034;
        public static final int l = 2130969035;
        public static final int m = 2130969119;
        public static final int n = 2130969129;
        public static final int o = 2130969130;
        public static final int p = 2130969131;
        public static final int q = 2130969176;
        public static final int r = 2130969185;
        public static final int s = 2130969186;
        public static final int t = 2130969515;
        public static final int u = 2130969666;

        private attr() {
        }
    }

    public static final class color {
        public static final int a = 2131099918;
        public static final int b = 2131099919;
        public static final int c = 2131099934;
        public static final int d = 2131099938;

        private color() {
        }
    }

    public static final class dimen {
        public static final int a = 2131165312;
        public static final int b = 2131165313;
        public static final int c = 2131165314;
        public static final int d = 2131165315;
        public static final int e = 2131165316;
        public static final int f = 2131165317;
        public static final int g = 2131165318;
        public static final int h = 2131165711;
        public static final int i = 2131165712;
        public static final int j = 2131165713;
        public static final int k = 2131165714;
        public static final int l = 2131165715;
        public static final int m = 2131165716;
        public static final int n = 2131165717;
        public static final int o = 2131165718;
        public static final int p = 2131165719;
        public static final int q = 2131165720;
        public static final int r = 2131165721;
        public static final int s = 2131165722;
        public static final int t = 2131165723;
        public static final int u = 2131165724;
        public static final int v = 2131165725;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int a = 2131231407;
        public static final int b = 2131231408;
        public static final int c = 2131231409;
        public static final int d = 2131231410;
        public static final int e = 2131231411;
        public static final int f = 2131231412;
        public static final int g = 2131231413;
        public static final int h = 2131231414;
        public static final int i = 2131231415;
        public static final int j = 2131231416;
        public static final int k = 2131231417;
        public static final int l = 2131231418;

        private drawable() {
        }
    }

    public static final class id {
        public static final int A = 2131361833;
        public static final int B = 2131361834;
        public static final int C = 2131361835;
        public static final int D = 2131361836;
        public static final int E = 2131361837;
        public static final int F = 2131361838;
        public static final int G = 2131361839;
        public static final int H = 2131361848;
        public static final int I = 2131361850;
        public static final int J = 2131361851;
        public static final int K = 2131361857;
        public static final int L = 2131361858;
        public static final int M = 2131361878;
        public static final int N = 2131361892;
        public static final int O = 2131361894;
        public static final int P = 2131361954;
        public static final int Q = 2131361991;
        public static final int R = 2131362018;
        public static final int S = 2131362092;
        public static final int T = 2131362110;
        public static final int U = 2131362115;
        public static final int V = 2131362174;
        public static final int W = 2131362177;
        public static final int X = 2131362185;
        public static final int Y = 2131362190;
        public static final int Z = 2131362191;
        public static final int a = 2131361807;
        public static final int a0 = 2131362360;
        public static final int b = 2131361808;
        public static final int b0 = 2131362361;
        public static final int c = 2131361809;
        public static final int c0 = 2131362362;
        public static final int d = 2131361810;
        public static final int d0 = 2131362363;
        public static final int e = 2131361811;
        public static final int e0 = 2131362364;
        public static final int f = 2131361812;
        public static final int f0 = 2131362400;
        public static final int g = 2131361813;
        public static final int g0 = 2131362402;
        public static final int h = 2131361814;
        public static final int h0 = 2131362403;
        public static final int i = 2131361815;
        public static final int i0 = 2131362468;
        public static final int j = 2131361816;
        public static final int j0 = 2131362488;
        public static final int k = 2131361817;
        public static final int k0 = 2131362489;
        public static final int l = 2131361818;
        public static final int l0 = 2131362490;
        public static final int m = 2131361819;
        public static final int m0 = 2131362491;
        public static final int n = 2131361820;
        public static final int n0 = 2131362495;
        public static final int o = 2131361821;
        public static final int o0 = 2131362497;
        public static final int p = 2131361822;
        public static final int p0 = 2131362498;
        public static final int q = 2131361823;
        public static final int q0 = 2131362499;
        public static final int r = 2131361824;
        public static final int r0 = 2131362505;
        public static final int s = 2131361825;
        public static final int s0 = 2131362506;
        public static final int t = 2131361826;
        public static final int t0 = 2131362524;
        public static final int u = 2131361827;
        public static final int u0 = 2131362528;
        public static final int v = 2131361828;
        public static final int v0 = 2131362536;
        public static final int w = 2131361829;
        public static final int x = 2131361830;
        public static final int y = 2131361831;
        public static final int z = 2131361832;

        private id() {
        }
    }

    public static final class integer {
        public static final int a = 2131427339;
        public static final int b = 2131427366;

        private integer() {
        }
    }

    public static final class layout {
        public static final int a = 2131558451;
        public static final int b = 2131558597;
        public static final int c = 2131558598;
        public static final int d = 2131558605;
        public static final int e = 2131558606;
        public static final int f = 2131558610;
        public static final int g = 2131558611;

        private layout() {
        }
    }

    public static final class string {
        public static final int a = 2131886179;
        public static final int b = 2131886402;

        private string() {
        }
    }

    public static final class style {
        public static final int a = 2131952070;
        public static final int b = 2131952071;
        public static final int c = 2131952073;
        public static final int d = 2131952076;
        public static final int e = 2131952078;
        public static final int f = 2131952336;
        public static final int g = 2131952337;
        public static final int h = 2131952478;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] a = {16843173, 16843551, 16844359, 2130968627, 2130969120};
        public static final int b = 0;
        public static final int c = 1;
        public static final int d = 2;
        public static final int e = 3;
        public static final int f = 4;
        public static final int[] g = {2130969119, 2130969515};
        public static final int h = 0;
        public static final int i = 1;
        public static final int[] j = {16842931, 2130969129, 2130969130, 2130969131, 2130969176, 2130969185, 2130969186};
        public static final int k = 0;
        public static final int l = 1;
        public static final int m = 2;
        public static final int n = 3;
        public static final int o = 4;
        public static final int p = 5;
        public static final int q = 6;
        public static final int[] r = {2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032};
        public static final int s = 0;
        public static final int t = 1;
        public static final int u = 2;
        public static final int v = 3;
        public static final int w = 4;
        public static final int x = 5;
        public static final int y = 6;
        public static final int[] z = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969024, 2130969033, 2130969034, 2130969035, 2130969666};
        public static final int A = 0;
        public static final int B = 1;
        public static final int C = 2;
        public static final int D = 3;
        public static final int E = 4;
        public static final int F = 5;
        public static final int G = 6;
        public static final int H = 7;
        public static final int I = 8;
        public static final int J = 9;
        public static final int[] K = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int L = 0;
        public static final int M = 1;
        public static final int N = 2;
        public static final int O = 3;
        public static final int P = 4;
        public static final int Q = 5;
        public static final int R = 6;
        public static final int S = 7;
        public static final int T = 8;
        public static final int U = 9;
        public static final int V = 10;
        public static final int W = 11;
        public static final int[] X = {16843173, 16844052};
        public static final int Y = 0;
        public static final int Z = 1;

        private styleable() {
        }
    }
}
