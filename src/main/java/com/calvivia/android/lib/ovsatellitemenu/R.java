package com.calvivia.android.lib.ovsatellitemenu;

@SuppressWarnings("all")
public final class R {
	public static final class anim {
		public static final int sat_item_anim_click = 0x7f04000d;
		public static final int sat_item_anticipate_interpolator = 0x7f04000e;
		public static final int sat_item_click_interpolator = 0x7f04000f;
		public static final int sat_item_in_rotate_interpolator = 0x7f040010;
		public static final int sat_item_out_rotate_interpolator = 0x7f040011;
		public static final int sat_item_overshoot_interpolator = 0x7f040012;
		public static final int sat_main_rotate_left = 0x7f040013;
		public static final int sat_main_rotate_right = 0x7f040014;
	}
	public static final class attr {
		public static final int closeOnClick = 0x7f01005d;
		public static final int expandDuration = 0x7f01005c;
		public static final int layout_gravity = 0x7f010061;
		public static final int mainImage = 0x7f010060;
		public static final int satelliteDistance = 0x7f01005f;
		public static final int totalSpacingDegree = 0x7f01005e;
	}
	public static final class dimen {
		public static final int button_size_large = 0x7f09002c;
		public static final int button_size_medium = 0x7f09002b;
		public static final int button_size_small = 0x7f09002a;
		public static final int icon_size_extra_large = 0x7f090029;
		public static final int icon_size_extra_small = 0x7f090025;
		public static final int icon_size_large = 0x7f090028;
		public static final int icon_size_medium = 0x7f090027;
		public static final int icon_size_small = 0x7f090026;
		public static final int item_distance_close = 0x7f09002d;
		public static final int item_distance_far = 0x7f09002f;
		public static final int item_distance_normal = 0x7f09002e;
	}
	public static final class drawable {
		public static final int ic_launcher = 0x7f0203fd;
		public static final int sat_item = 0x7f020465;
		public static final int sat_main = 0x7f020466;
	}
	public static final class id {
		public static final int sat_item = 0x7f0c0991;
		public static final int sat_main = 0x7f0c0992;
	}
	public static final class layout {
		public static final int sat_item_cr = 0x7f030193;
		public static final int sat_main = 0x7f030194;
	}
	public static final class string {
		public static final int app_name = 0x7f070000;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f080000;
		public static final int AppTheme = 0x7f080001;
	}
	public static final class styleable {
		public static final int[] SatelliteMenu = { 0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061 };
		public static final int SatelliteMenu_closeOnClick = 1;
		public static final int SatelliteMenu_expandDuration = 0;
		public static final int SatelliteMenu_layout_gravity = 5;
		public static final int SatelliteMenu_mainImage = 4;
		public static final int SatelliteMenu_satelliteDistance = 3;
		public static final int SatelliteMenu_totalSpacingDegree = 2;
	}
}
