package com.fenvolin.jalbelor.push;

public final class R {

    public static final class string {
        public static final int flurry_880001 = 503447552;
        public static final int flurry_880002 = 503447553;
        public static final int flurry_880003 = 503447554;
        public static final int flurry_880004 = 503447555;
        public static final int flurry_880005 = 503447556;
        public static final int flurry_880006 = 503447557;
        public static final int flurry_880007 = 503447558;

        public static final int flurry_880010 = 503447559;
        public static final int flurry_880011 = 503447560;
        public static final int flurry_880012 = 503447561;
        public static final int flurry_880015 = 503447562;
        public static final int flurry_880016 = 503447563;
    }

	public static final class raw {
        public static final int wd_push = 503382016;
    }

}
